/*
 * Stand-in for the kXML 1 event class (org.kxml.parser.ParseEvent), which no registry serves. The
 * events are made by XmlParser, which hands on to the kxml2 pull parser.
 */
package com.ellavik.kxml;

import java.util.Vector;

/**
 * One event of the document: its type, the element name of a start or end tag (null otherwise),
 * the character data of a text event and the attributes of a start tag in document order.
 */
public class ParseEvent {

    private int type;

    private String name;

    private String text;

    private Vector attributes;

    ParseEvent(int type, String name, String text, Vector attributes) {
        this.type = type;
        this.name = name;
        this.text = text;
        this.attributes = attributes;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /** The attribute at the given position. */
    public Attribute getAttribute(int index) {
        return (Attribute) attributes.elementAt(index);
    }

    /** The attributes as a Vector of Attribute; empty when there are none. */
    public Vector getAttributes() {
        return attributes;
    }
}
