// Stand-in for the phone network behind "sms://" connections. It shadows the no-op class of the same
// name in microemu-jsr-120 2.0.3, whose open() returns null; MicroEmulator's Connector finds it by
// this name. Nothing is sent anywhere: each sent text message is kept in lastAddress/lastText and,
// when the system property "sms.outbox" names a file, appended to it as one UTF-8 line
// "number<TAB>text".
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * A client connection "sms://number" that sends text messages.
 */
public class Connection implements MessageConnection, ConnectionImplementation {

	/** Number of the last message sent, null before any. */
	public static String lastAddress;

	/** Text of the last message sent, null before any. */
	public static String lastText;

	private String address;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		Connection c = new Connection();
		c.address = name.startsWith("sms://") ? name.substring("sms://".length()) : name;
		return c;
	}

	/**
	 * Returns a text message addressed to this connection's number; other types give null.
	 */
	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, final String to) {
		if (!TEXT_MESSAGE.equals(type)) {
			return null;
		}
		return new TextMessage() {
			private String addr = to;
			private String text;

			public String getAddress() {
				return addr;
			}

			public void setAddress(String a) {
				addr = a;
			}

			public Date getTimestamp() {
				return null;
			}

			public String getPayloadText() {
				return text;
			}

			public void setPayloadText(String t) {
				text = t;
			}
		};
	}

	public int numberOfSegments(Message msg) {
		return 1;
	}

	/**
	 * Records the message as sent.
	 */
	public void send(Message msg) throws IOException {
		String number = msg.getAddress();
		String text = ((TextMessage) msg).getPayloadText();
		synchronized (Connection.class) {
			String outbox = System.getProperty("sms.outbox");
			if (outbox != null) {
				Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
				try {
					w.write(number + "\t" + text + "\n");
				} finally {
					w.close();
				}
			}
			lastAddress = number;
			lastText = text;
		}
	}

	/**
	 * Nothing is ever received.
	 */
	public Message receive() throws IOException {
		throw new IOException("no incoming messages");
	}

	public void setMessageListener(MessageListener l) {
	}

	public void close() {
	}
}
