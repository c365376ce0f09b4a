package com.ellavik.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A List that keeps a value string for each row, read back for the selected row with selectedValue().
 */
public class LmList extends List {
    private final Vector values = new Vector();

    public LmList(String title, int listType) {
        super(title, listType);
    }

    /**
     * Appends a row showing text and remembers value for it. Returns the row index.
     */
    public int append(String text, String value, Image image) {
        int index = super.append(text, image);
        values.insertElementAt(value, index);
        return index;
    }

    /**
     * A row appended without a value has the value null.
     */
    public int append(String text, Image image) {
        return append(text, null, image);
    }

    /**
     * The value of the selected row, or null when no row is selected.
     */
    public String selectedValue() {
        int index = getSelectedIndex();
        if (index < 0) {
            return null;
        }
        return (String) values.elementAt(index);
    }
}
