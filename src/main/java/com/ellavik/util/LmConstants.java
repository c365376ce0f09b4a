package com.ellavik.util;

/**
 * Constants of the licence manager's screens.
 */
public class LmConstants {

    /** The resource paths of the payment images shown at the top of the credit card form. */
    public static final String[] PAY_IMG = { "/cards.png" };
}
