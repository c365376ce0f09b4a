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

    public void setSCode(String sCode) {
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

    public void setKword(String kword) {
        this.kword = kword;
    }

    /** The price of all messages sent to this short code: price times count. */
    public int getTotalPrice() {
        return Integer.parseInt(price) * Integer.parseInt(count);
    }

    public static ShortCode fromDataStream(DataInputStream dis) throws IOException {
        ShortCode shortCode = new ShortCode();
        shortCode.sCode = StreamText.read(dis);
        shortCode.count = StreamText.read(dis);
        shortCode.price = StreamText.read(dis);
        shortCode.kword = StreamText.read(dis);
        return shortCode;
    }

    public void toDataStream(DataOutputStream dos) throws IOException {
        StreamText.write(dos, sCode);
        StreamText.write(dos, count);
        StreamText.write(dos, price);
        StreamText.write(dos, kword);
    }
}
