package com.ellavik.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * The Alert used by the licence screens; it adds nothing to Alert.
 */
public class LmAlert extends Alert {

    public LmAlert(String title, String text, Image image, AlertType type) {
        super(title, text, image, type);
    }
}
