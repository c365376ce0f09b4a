package com.ellavik.conf;

/**
 * Maps a two-letter language code to the language id sent to the update server (the LID
 * parameter). The ids are the server's table, which the code does not show: the few entries
 * below must be checked against it. An unknown language maps to the id of English, the default
 * language of the device adapters.
 */
public class LanguageCodes {

    private static final String[] LANGUAGES = { "en", "fr", "de", "es", "it", "pt" };

    private static final String[] IDS = { "1", "2", "3", "4", "5", "6" };

    public static String getLanguageId(String language) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                return IDS[i];
            }
        }
        return IDS[0];
    }
}
