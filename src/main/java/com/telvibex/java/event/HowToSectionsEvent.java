/*
 * Event carrying a list of how-to sections; the reference is kept exactly as passed in.
 */
package com.telvibex.java.event;

import com.telvibex.java.model.HowToSection;

import java.util.List;

public class HowToSectionsEvent {
    private List<HowToSection> sections;

    public HowToSectionsEvent(List<HowToSection> sections) {
        this.sections = sections;
    }

    public List<HowToSection> getSections() {
        return sections;
    }
}
