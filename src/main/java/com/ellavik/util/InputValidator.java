package com.ellavik.util;

/**
 * Checks the user's input on the credit card form: the card number and the e-mail address.
 */
public class InputValidator {

    /**
     * A card number is 13 to 16 digits and passes the Luhn check.
     */
    public static boolean isValidCCNum(String number) {
        if (number == null || number.length() < 13 || number.length() > 16) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * An e-mail address has no white space, exactly one '@' after a non-empty local part, and a
     * domain with a '.' that is neither its first nor its last character.
     */
    public static boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        }
        for (int i = 0; i < email.length(); i++) {
            if (email.charAt(i) <= ' ') {
                return false;
            }
        }
        int at = email.indexOf('@');
        if (at <= 0 || email.indexOf('@', at + 1) >= 0) {
            return false;
        }
        String domain = email.substring(at + 1);
        int dot = domain.indexOf('.', 1);
        return dot > 0 && dot < domain.length() - 1;
    }
}
