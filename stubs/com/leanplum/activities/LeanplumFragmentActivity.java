// Stand-in for the Leanplum SDK's LeanplumFragmentActivity (an A/B-testing service that can't be
// reached here): a plain support-v4 FragmentActivity, the base of every screen.
package com.leanplum.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Adds no lifecycle hooks; the SDK's class reports pause and resume to Leanplum.
 */
public class LeanplumFragmentActivity extends FragmentActivity {
}
