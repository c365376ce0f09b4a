/*
 * Adds an id string to StringItem, set and read through LmItem so handlers can find the item; both
 * constructors leave it null until setIdString is called.
 */
package com.ellavik.ui;

import javax.microedition.lcdui.StringItem;

/**
 * A StringItem with an id string.
 */
public class LmStringItem extends StringItem implements LmItem {
    private String idString;

    public LmStringItem(String label, String text) {
        super(label, text);
    }

    /**
     * appearanceMode is passed to StringItem unchanged, for example PLAIN, HYPERLINK or BUTTON.
     */
    public LmStringItem(String label, String text, int appearanceMode) {
        super(label, text, appearanceMode);
    }

    public void setIdString(String id) {
        idString = id;
    }

    public String getIdString() {
        return idString;
    }
}
