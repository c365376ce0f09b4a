package com.ellavik.conf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One premium-SMS short code of a price category: the number to send to, how many messages are
 * sent to it, the price of one message and the keyword of the message text.
 */
public class ShortCode {

    private String sCode;

    private String count;

    private String price;

    private String kword;

    public ShortCode() {
    }

    /** The number the messages are sent to. */
    public String getSCode() {
        return sCode;
    }

    public void setShrtCode(String sCode) {
        this.sCode = sCode;
    }

    /** The number of messages sent to this short code. */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /** The price of one message. */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getKword() {
        return kword;
    }

    public void setKWord(String kword) {
        this.kword = kword;
    }

    /** The price of all messages sent to this short code: price times count. */
    public int getTotalPrice() {
        return Integer.parseInt(price) * Integer.parseInt(count);
    }

    public static ShortCode fromDataStream(DataInputStream dis) throws IOException {
        ShortCode shortCode = new ShortCode();
        shortCode.sCode = readString(dis);
        shortCode.count = readString(dis);
        shortCode.price = readString(dis);
        shortCode.kword = readString(dis);
        return shortCode;
    }

    public void toDataStream(DataOutputStream dos) throws IOException {
        writeString(dos, sCode);
        writeString(dos, count);
        writeString(dos, price);
        writeString(dos, kword);
    }

    /** A presence flag, then the text when it is not null. */
    private static void writeString(DataOutputStream dos, String value) throws IOException {
        dos.writeBoolean(value != null);
        if (value != null) {
            dos.writeUTF(value);
        }
    }

    private static String readString(DataInputStream dis) throws IOException {
        return dis.readBoolean() ? dis.readUTF() : null;
    }
}
