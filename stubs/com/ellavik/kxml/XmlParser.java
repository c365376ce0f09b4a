/*
 * Stand-in for the kXML 1 parser API (org.kxml.parser.XmlParser), which no registry serves. It
 * hands on to the kxml2 pull parser (org.kxml2.io.KXmlParser) and reports kXML 1's event types
 * and its peek, read and skip behaviour.
 */
package com.ellavik.kxml;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML document as a series of kXML 1 events: END_DOCUMENT 8, END_TAG 16, START_TAG 64,
 * TEXT 128 and WHITESPACE 256 (character data made only of white space). Character data is one
 * event with its entities resolved and is not trimmed; an empty element gives a start and an end
 * tag. Comments, processing instructions and the doctype are dropped by kxml2. A document that
 * ends inside an element throws IOException; once the end of the document is reached, every
 * further peek or read returns END_DOCUMENT.
 */
public class XmlParser {

    private static final int END_DOCUMENT = 8;

    private static final int END_TAG = 16;

    private static final int START_TAG = 64;

    private static final int TEXT = 128;

    private static final int WHITESPACE = 256;

    private KXmlParser parser;

    private ParseEvent next;

    public XmlParser(Reader reader) throws IOException {
        parser = new KXmlParser();
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Returns the next event without consuming it.
     */
    public ParseEvent peek() throws IOException {
        if (next == null) {
            next = parseNext();
        }
        return next;
    }

    /**
     * Returns the next event and consumes it; END_DOCUMENT is never consumed.
     */
    public ParseEvent read() throws IOException {
        ParseEvent event = peek();
        if (event.getType() != END_DOCUMENT) {
            next = null;
        }
        return event;
    }

    /**
     * Consumes the white space events that come next.
     */
    public void skip() throws IOException {
        while (peek().getType() == WHITESPACE) {
            read();
        }
    }

    private ParseEvent parseNext() throws IOException {
        try {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                Vector attributes = new Vector();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    attributes.addElement(new Attribute(parser.getAttributeName(i),
                            parser.getAttributeValue(i)));
                }
                return new ParseEvent(START_TAG, parser.getName(), null, attributes);
            }
            if (type == XmlPullParser.END_TAG) {
                return new ParseEvent(END_TAG, parser.getName(), null, new Vector());
            }
            if (type == XmlPullParser.TEXT) {
                return new ParseEvent(parser.isWhitespace() ? WHITESPACE : TEXT, null,
                        parser.getText(), new Vector());
            }
            if (parser.getDepth() > 0) {
                throw new IOException("unexpected end of document");
            }
            return new ParseEvent(END_DOCUMENT, null, null, new Vector());
        } catch (XmlPullParserException e) {
            throw new IOException(e.toString());
        }
    }
}
