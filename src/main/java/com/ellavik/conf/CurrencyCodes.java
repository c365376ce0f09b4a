package com.ellavik.conf;

/**
 * Maps an ISO 4217 currency code to the currency id sent in the 8-bit field of the SMS payment
 * payload. The ids are the server's table, which the code does not show: the few entries below
 * must be checked against it. An unknown code maps to 0.
 */
public class CurrencyCodes {

    private static final String[] CODES = { "EUR", "USD", "GBP", "INR" };

    private static final int[] IDS = { 1, 2, 3, 4 };

    public static int getCurrencyId(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return IDS[i];
            }
        }
        return 0;
    }
}
