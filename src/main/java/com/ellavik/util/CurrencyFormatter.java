package com.ellavik.util;

import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.conf.LmAppConfigIntf;
import com.ellavik.main.LmController;

/**
 * Formats prices for display and for the payment gateway. Prices are integer strings in minor
 * units (for example 199 is 1.99). A base price is in euros and is converted to the currency in
 * use with the rates of the configuration; other prices are already in that currency. The text
 * is the currency symbol, a space and the amount with the country's decimal separator.
 */
public class CurrencyFormatter {

    public CurrencyFormatter() {
    }

    /**
     * Converts a base price to the currency in use and formats it. A non-null currencyText
     * replaces the symbol and a non-null separator replaces the country's separator.
     */
    public String formatCurrency(String price, String currencyText, String separator) {
        LmAppConfigIntf config = getConfig();
        return format(convertCurrency(price), config.getCurrency(), currencyText, separator,
                config.getCountry());
    }

    /**
     * Converts a base price to the currency in use and returns it as a plain number with a '.'
     * separator, for the payment gateway.
     */
    public String formatCurrency(String price) {
        return toDecimal(convertCurrency(price), getConfig().getCurrency().getDecimals(), ".");
    }

    /**
     * Returns an amount that is already in the currency in use as a plain number with a '.'
     * separator, for the payment gateway.
     */
    public String formatCurrWithOutConv(String amount) {
        return toDecimal(Long.parseLong(amount), getConfig().getCurrency().getDecimals(), ".");
    }

    /**
     * Converts a base price to minor units of the currency in use.
     */
    public long convertCurrency(String price) {
        LmAppConfigIntf config = getConfig();
        return convert(Long.parseLong(price), config.getEuroCurrency(), config.getCurrency());
    }

    /**
     * Formats an amount that is already in the currency in use. A non-null currencyText replaces
     * the symbol.
     */
    public String formatCurrWithOutConv(String amount, String currencyText) {
        LmAppConfigIntf config = getConfig();
        return format(Long.parseLong(amount), config.getCurrency(), currencyText, null,
                config.getCountry());
    }

    /**
     * Formats an amount given as its whole and decimal parts in the given currency, the decimal
     * part padded to the currency's decimals.
     */
    public String formatCurrencyValue(int major, int minor, String separator, Currency currency) {
        StringBuffer text = new StringBuffer(label(currency, null));
        text.append(' ');
        text.append(major);
        if (currency.getDecimals() > 0) {
            text.append(separator == null ? "." : separator);
            text.append(pad(String.valueOf(minor), currency.getDecimals()));
        }
        return text.toString();
    }

    private static LmAppConfigIntf getConfig() {
        return LmController.getLicenseManager().getAppConfig();
    }

    /**
     * Converts minor units of the euro to minor units of the target currency: the amount times
     * the ratio of the two rates, adjusted for the decimals of both, rounded half up.
     */
    private static long convert(long amount, Currency euro, Currency target) {
        long[] euroRate = parseRate(euro.getRate());
        long[] targetRate = parseRate(target.getRate());
        long numerator = amount * targetRate[0] * power(target.getDecimals() + (int) euroRate[1]);
        long denominator = euroRate[0] * power(euro.getDecimals() + (int) targetRate[1]);
        return (numerator + denominator / 2) / denominator;
    }

    /**
     * Splits a decimal rate such as "61.50" into its digits without the point (6150) and the
     * number of digits after the point (2).
     */
    private static long[] parseRate(String rate) {
        int point = rate.indexOf('.');
        if (point < 0) {
            return new long[] { Long.parseLong(rate), 0 };
        }
        String digits = rate.substring(0, point) + rate.substring(point + 1);
        return new long[] { Long.parseLong(digits), rate.length() - point - 1 };
    }

    private static long power(int exponent) {
        long result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= 10;
        }
        return result;
    }

    private static String format(long amount, Currency currency, String currencyText,
            String separator, Country country) {
        if (separator == null) {
            separator = country.getSeparator();
        }
        if (separator == null) {
            separator = ".";
        }
        return label(currency, currencyText) + " "
                + toDecimal(amount, currency.getDecimals(), separator);
    }

    /** The override when given, else the currency's symbol, else its code. */
    private static String label(Currency currency, String currencyText) {
        if (currencyText != null) {
            return currencyText;
        }
        return currency.getSymbol() != null ? currency.getSymbol() : currency.getCurrency();
    }

    private static String toDecimal(long amount, int decimals, String separator) {
        if (decimals <= 0) {
            return String.valueOf(amount);
        }
        long divisor = power(decimals);
        return (amount / divisor) + separator + pad(String.valueOf(amount % divisor), decimals);
    }

    private static String pad(String digits, int length) {
        StringBuffer padded = new StringBuffer();
        for (int i = digits.length(); i < length; i++) {
            padded.append('0');
        }
        return padded.append(digits).toString();
    }
}
