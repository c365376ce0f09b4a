package com.ellavik.conf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One currency of the conversion table (a ci entry): ci1 the ISO 4217 code, ci2 the display
 * symbol, ci3 the number of decimals and ci4 the conversion rate relative to the euro base (the
 * euro entry holds the base value, for example EUR 100 and INR 6150 mean 61.50 INR per euro).
 */
public class Currency {

    private String currency;

    private String symbol;

    private int decimals;

    private String rate;

    public Currency(String currency, String symbol, int decimals, String rate) {
        this.currency = currency;
        this.symbol = symbol;
        this.decimals = decimals;
        this.rate = rate;
    }

    /** The ISO 4217 code (ci1). */
    public String getCurrency() {
        return currency;
    }

    /** The display symbol (ci2). */
    public String getSymbol() {
        return symbol;
    }

    /** The number of decimals (ci3). */
    public int getDecimals() {
        return decimals;
    }

    /** The conversion rate relative to the euro base (ci4), as text. */
    public String getRate() {
        return rate;
    }

    public static Currency fromDataStream(DataInputStream dis) throws IOException {
        String currency = StreamText.read(dis);
        String symbol = StreamText.read(dis);
        int decimals = dis.readInt();
        String rate = StreamText.read(dis);
        return new Currency(currency, symbol, decimals, rate);
    }

    public void toDataStream(DataOutputStream dos) throws IOException {
        StreamText.write(dos, currency);
        StreamText.write(dos, symbol);
        dos.writeInt(decimals);
        StreamText.write(dos, rate);
    }
}
