/*
 * A text SMS of the SMS stand-in (Connection): its address and text.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.TextMessage;

class SmsTextMessage implements TextMessage {

    private String address;

    private String text;

    SmsTextMessage(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String data) {
        text = data;
    }
}
