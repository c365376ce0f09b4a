package com.ellavik.ui;

/**
 * An lcdui item that carries an id string, so form handlers can find their fields by id.
 */
public interface LmItem {

    String getIdString();

    void setIdString(String id);
}
