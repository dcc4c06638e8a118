package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {
    private String phoneUrl;
    private String messageText;
    private SendListener listener;

    public final void send(SendListener listener, String phoneNumber, String text) {
        this.listener = listener;
        this.phoneUrl = new StringBuffer().append("sms://").append(phoneNumber).toString();
        this.messageText = text;
        Thread t;
        (t = new Thread() {
            public final void run() {
                // doSend, and with it the listener callbacks, runs on this new thread rather than
                // on the caller's.
                SmsSender.sendInBackground(SmsSender.this);
            }
        }).start();
    }

    private void doSend() {
        MessageConnection mc = null;
        try {
            // Throws when the messaging API is missing, which takes the same onSendFailed path as a
            // failed send.
            Class.forName("javax.wireless.messaging.Message");
            TextMessage message;
            (message = (TextMessage)(mc = (MessageConnection)Connector.open(this.phoneUrl)).newMessage("text"))
                    .setPayloadText(this.messageText);
            mc.send(message);
            // The connection is closed before the listener hears of success.
            mc.close();
            // onSent signals success and onSendFailed signals failure. With no listener, the result is
            // dropped.
            if (this.listener != null) {
                this.listener.onSent();
                return;
            }
        } catch (Exception ex) {
            // mc is still null if the failure came before Connector.open returned, so only an
            // opened connection is closed. Any error on close is ignored.
            if (mc != null) {
                try {
                    mc.close();
                } catch (Exception e) {
                }
            }
            if (this.listener != null) {
                this.listener.onSendFailed();
                return;
            }
        }
    }

    public static void sendInBackground(SmsSender sender) {
        sender.doSend();
    }
}
