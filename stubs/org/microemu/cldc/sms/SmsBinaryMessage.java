/*
 * A binary SMS of the SMS stand-in (Connection): its address and bytes.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.BinaryMessage;

class SmsBinaryMessage implements BinaryMessage {

    private String address;

    private byte[] data;

    SmsBinaryMessage(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte[] getPayloadData() {
        return data;
    }

    public void setPayloadData(byte[] data) {
        this.data = data;
    }
}
