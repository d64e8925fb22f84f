// Stand-in for the Leanplum SDK's StartCallback (an A/B-testing service that can't be reached
// here): the handler Leanplum.start answers.
package com.leanplum.callbacks;

public abstract class StartCallback {

    public abstract void onResponse(boolean success);
}
