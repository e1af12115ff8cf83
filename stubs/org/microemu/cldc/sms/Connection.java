package org.microemu.cldc.sms;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Stand-in for the phone's SMS ("sms://" connections in the emulator): send prints the message and
 * delivers it to the stand-in game server's SMS gateway, <hall.server>/sms?from=&to=&text=.
 */
@SuppressWarnings("deprecation")
public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection {
    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.number = name.startsWith("sms://") ? name.substring(6) : name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, "sms://" + number);
    }

    public Message newMessage(String type, String address) {
        // Only text messages are accepted here; unlike this stub, WMA's newMessage also accepts
        // its binary message type.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        SmsTextMessage m = new SmsTextMessage();
        m.setAddress(address);
        return m;
    }

    /**
     * This stub always gives one segment, whatever the length of the text; WMA's numberOfSegments
     * counts the segments the message would need.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("receiving SMS is not supported");
    }

    public void send(Message message) throws IOException {
        String text = ((TextMessage) message).getPayloadText();
        System.out.println("SMS to " + number + ": " + text);
        String base = System.getProperty("hall.server", "http://127.0.0.1:8080/hall");
        if (base.indexOf('?') >= 0) {
            base = base.substring(0, base.indexOf('?'));
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        URL url = new URL(base + "/sms?from=" + URLEncoder.encode(System.getProperty("sms.from", "13800000000"), "UTF-8")
                + "&to=" + URLEncoder.encode(number, "UTF-8") + "&text=" + URLEncoder.encode(text == null ? "" : text, "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) url.openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(5000);
        int status = http.getResponseCode();
        http.disconnect();
        if (status != 200) {
            throw new IOException("SMS gateway answered " + status);
        }
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("receiving SMS is not supported");
    }

    public void close() {
    }
}
