package com.ellavik.ui;

import javax.microedition.lcdui.Form;

/**
 * A Form with an id string that command handlers use to tell the licence screens apart.
 */
public class LmForm extends Form {
    private String idString;

    public LmForm(String title) {
        super(title);
    }

    public void setIdString(String id) {
        idString = id;
    }

    public String getIdString() {
        return idString;
    }
}
