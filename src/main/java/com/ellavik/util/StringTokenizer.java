package com.ellavik.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a string into tokens at any of the given delimiter characters, like
 * java.util.StringTokenizer, which CLDC lacks. Delimiters are not returned and empty tokens are
 * skipped.
 */
public class StringTokenizer implements Enumeration {

    private String str;

    private String delims;

    private int position;

    public StringTokenizer(String str, String delims) {
        this.str = str;
        this.delims = delims;
    }

    public boolean hasMoreTokens() {
        skipDelimiters();
        return position < str.length();
    }

    /**
     * Returns the next token; throws NoSuchElementException when there is none.
     */
    public String nextToken() {
        skipDelimiters();
        if (position >= str.length()) {
            throw new NoSuchElementException();
        }
        int start = position;
        while (position < str.length() && delims.indexOf(str.charAt(position)) < 0) {
            position++;
        }
        return str.substring(start, position);
    }

    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    public Object nextElement() {
        return nextToken();
    }

    private void skipDelimiters() {
        while (position < str.length() && delims.indexOf(str.charAt(position)) >= 0) {
            position++;
        }
    }
}
