/*
 * Reads the thanks array into a list of Thank objects, which the setter can replace after parsing.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Thank;

import java.util.List;

public class ThanksResponse extends BaseApiResponse {

    @SerializedName("thanks")
    List<Thank> thanks;

    public List<Thank> getThanks() {
        return thanks;
    }

    public void setThanks(List<Thank> thanks) {
        this.thanks = thanks;
    }
}
