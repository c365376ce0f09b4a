package com.ellavik.i18n;

import com.ellavik.adapter.DeviceAdapterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Message texts by key. The table is read once from the resource /messages_<lang>.txt (the device
 * language), else /messages_en.txt: UTF-8 "key=text" lines, '#' starts a comment line and "\n" in a
 * text stands for a line break. Loaded by initLocalizationSupport or on the first getMessage.
 */
public final class I18nSupport {
    private static final String DEFAULT_LANG = "en";
    private static Hashtable messages;

    private I18nSupport() {
    }

    /**
     * Loads the message table for the device language; later calls do nothing.
     */
    public static synchronized void initLocalizationSupport() {
        if (messages != null) {
            return;
        }
        String lang = DeviceAdapterFactory.getDeviceCapabilityDetector().getLanguage();
        Hashtable table = null;
        if (lang != null && !lang.equals(DEFAULT_LANG)) {
            table = load("/messages_" + lang + ".txt");
        }
        if (table == null) {
            table = load("/messages_" + DEFAULT_LANG + ".txt");
        }
        if (table == null) {
            table = new Hashtable();
        }
        messages = table;
    }

    /**
     * The text for key; the key itself when there is no such message.
     */
    public static String getMessage(String key) {
        return getMessage(key, null, null);
    }

    /**
     * The text for key with {0}, {1}, ... replaced by args in order (a null arg gives "").
     * When there is no such message the fallback is used, or the key when fallback is null.
     */
    public static String getMessage(String key, String[] args, String fallback) {
        String text = (String) table().get(key);
        if (text == null) {
            text = (fallback != null) ? fallback : key;
        }
        if (args == null) {
            return text;
        }
        return substitute(text, args);
    }

    private static synchronized Hashtable table() {
        if (messages == null) {
            initLocalizationSupport();
        }
        return messages;
    }

    private static String substitute(String text, String[] args) {
        StringBuffer out = new StringBuffer();
        int pos = 0;
        while (pos < text.length()) {
            char ch = text.charAt(pos);
            int close = (ch == '{') ? text.indexOf('}', pos) : -1;
            int index = -1;
            if (close > pos + 1) {
                try {
                    index = Integer.parseInt(text.substring(pos + 1, close));
                } catch (NumberFormatException e) {
                    index = -1;
                }
            }
            if (index >= 0 && index < args.length) {
                if (args[index] != null) {
                    out.append(args[index]);
                }
                pos = close + 1;
            } else {
                out.append(ch);
                pos++;
            }
        }
        return out.toString();
    }

    /**
     * Reads one message resource; null when it is missing or unreadable.
     */
    private static Hashtable load(String name) {
        InputStream in = I18nSupport.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        StringBuffer content = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            char[] buf = new char[512];
            int n;
            while ((n = reader.read(buf, 0, buf.length)) > 0) {
                content.append(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        Hashtable table = new Hashtable();
        String all = content.toString();
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            parseLine(all.substring(start, end), table);
            start = end + 1;
        }
        return table;
    }

    private static void parseLine(String line, Hashtable table) {
        if (line.length() == 0 || line.charAt(0) == '#') {
            return;
        }
        int eq = line.indexOf('=');
        if (eq <= 0) {
            return;
        }
        String key = line.substring(0, eq).trim();
        String value = line.substring(eq + 1);
        StringBuffer text = new StringBuffer();
        int from = 0;
        int esc;
        while ((esc = value.indexOf("\\n", from)) >= 0) {
            text.append(value.substring(from, esc)).append('\n');
            from = esc + 2;
        }
        text.append(value.substring(from));
        table.put(key, text.toString());
    }
}
