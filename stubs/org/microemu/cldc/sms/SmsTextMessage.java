package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/** Stand-in for the phone's SMS: the text message that Connection.newMessage hands out. */
public class SmsTextMessage implements TextMessage {
    private String address, text;
    private final Date timestamp = new Date();

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }
}
