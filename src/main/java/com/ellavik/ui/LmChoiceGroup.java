/*
 * Adds an id string to a ChoiceGroup whose elements are text only, so form handlers can find the
 * group through LmItem.
 */
package com.ellavik.ui;

import javax.microedition.lcdui.ChoiceGroup;

/**
 * A ChoiceGroup of text-only elements with an id string.
 */
public class LmChoiceGroup extends ChoiceGroup implements LmItem {
    /**
     * Stays null until setIdString is called.
     */
    private String idString;

    public LmChoiceGroup(String label, int choiceType, String[] elements) {
        // The null image array leaves every element without an image.
        super(label, choiceType, elements, null);
    }

    public void setIdString(String id) {
        idString = id;
    }

    public String getIdString() {
        return idString;
    }
}
