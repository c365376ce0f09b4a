/*
 * Stand-in for the kXML 1 attribute class (org.kxml.Attribute), which no registry serves. The
 * attributes are made by XmlParser, which hands on to the kxml2 pull parser.
 */
package com.ellavik.kxml;

/**
 * One attribute of a start tag: its name and value.
 */
public class Attribute {

    private String name;

    private String value;

    Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
