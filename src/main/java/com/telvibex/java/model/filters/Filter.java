/*
 * One Gson-filled filter step. It is Serializable so a collection's filters can be passed on
 * together with it.
 */
package com.telvibex.java.model.filters;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One step of a collection's photo filter. type is "grayscale", "brightness" or "custom"; the
 * value holds what the type needs (see FilterValue).
 */
public class Filter implements Serializable {

    @SerializedName("type")
    private String type;
    /**
     * Holds only what the type uses; the other fields of FilterValue stay null or 0.
     */
    @SerializedName("value")
    private FilterValue value;

    public String getType() {
        return type;
    }

    public FilterValue getValue() {
        return value;
    }
}
