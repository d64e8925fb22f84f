/*
 * Holds the success flag and message shared by the replies that extend it; message is an Object,
 * so Gson gives it whatever shape the JSON has.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseApiResponse implements Serializable{

    @SerializedName("success")
    private boolean successs;

    @SerializedName("message")
    private Object errorMessage;

    public boolean isSuccesss() {
        return successs;
    }

    public Object getErrorMessage() {
        return errorMessage;
    }
}
