/*
 * The Gson-filled parameters of a Filter. Only the fields matching the filter's type are present;
 * a missing key leaves 0 or null.
 */
package com.telvibex.java.model.filters;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * attribute is the input level that a "brightness" filter maps to the middle of the tone curve.
 * r, g and b are the control points of a "custom" tone curve per channel, each an [x, y] pair
 * from 0 to 1.
 */
public class FilterValue implements Serializable {

    @SerializedName("attribute")
    private float attribute;
    /**
     * The outer list holds the points in order and each inner list is one point, index 0 x and
     * index 1 y. For example, [[0,0],[0.5,0.6],[1,1]] lifts the mid-tones of that channel.
     */
    @SerializedName("r")
    private List<List<Float>> r;
    @SerializedName("g")
    private List<List<Float>> g;
    @SerializedName("b")
    private List<List<Float>> b;

    public float getAttribute() {
        return attribute;
    }

    public List<List<Float>> getR() {
        return r;
    }

    public List<List<Float>> getG() {
        return g;
    }

    public List<List<Float>> getB() {
        return b;
    }
}
