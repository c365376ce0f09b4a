package com.ellavik.conf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One country of the configuration (a c entry): c1 the international dialling code, c2 the
 * comma-separated MCC list, c3 the ISO 3166 country code, c4 the ISO 4217 currency code, c5 the
 * decimal separator and c6 a further value that is kept but not used.
 */
public class Country {

    private int dialCode;

    private String mccList;

    private String countryCode;

    private String currency;

    private String separator;

    private String extra;

    public Country(int dialCode, String mccList, String countryCode, String currency,
            String separator, String extra) {
        this.dialCode = dialCode;
        this.mccList = mccList;
        this.countryCode = countryCode;
        this.currency = currency;
        this.separator = separator;
        this.extra = extra;
    }

    /** The ISO 3166 alpha-2 code (c3). */
    public String getCountryCode() {
        return countryCode;
    }

    /** The ISO 4217 code of the country's currency (c4). */
    public String getCountryCurrency() {
        return currency;
    }

    /** The decimal separator (c5). */
    public String getSeparator() {
        return separator;
    }

    public static Country fromDataStream(DataInputStream dis) throws IOException {
        int dialCode = dis.readInt();
        String mccList = StreamText.read(dis);
        String countryCode = StreamText.read(dis);
        String currency = StreamText.read(dis);
        String separator = StreamText.read(dis);
        String extra = StreamText.read(dis);
        return new Country(dialCode, mccList, countryCode, currency, separator, extra);
    }

    public void toDataStream(DataOutputStream dos) throws IOException {
        dos.writeInt(dialCode);
        StreamText.write(dos, mccList);
        StreamText.write(dos, countryCode);
        StreamText.write(dos, currency);
        StreamText.write(dos, separator);
        StreamText.write(dos, extra);
    }
}
