package com.ellavik.ui;

import javax.microedition.lcdui.TextField;

/**
 * A TextField with an id string, so the form handlers can find the field they read.
 */
public class LmTextField extends TextField implements LmItem {
    private String idString;

    public LmTextField(String label, String text, int maxSize, int constraints) {
        super(label, text, maxSize, constraints);
    }

    public void setIdString(String id) {
        idString = id;
    }

    public String getIdString() {
        return idString;
    }
}
