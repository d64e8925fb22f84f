/*
 * Reads the sections array into a list of HowToSection objects, which the setter can replace after
 * parsing; null if the key is absent.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.HowToSection;

import java.util.List;

public class HowToSectionsResponse extends BaseApiResponse {

    @SerializedName("sections")
    List<HowToSection> sections;

    public List<HowToSection> getSections() {
        return sections;
    }

    public void setSections(List<HowToSection> sections) {
        this.sections = sections;
    }
}
