package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The tests' own "sms:" connection: MicroEmulator's Connector opens
 * org.microemu.cldc.&lt;scheme&gt;.Connection and calls open(name). A send counts, and is paid only
 * while a test switches paid on; otherwise it throws, as a phone whose send fails.
 */
public final class Connection implements ClosedConnection, MessageConnection {
	public static boolean paid;

	public static int sends;

	public javax.microedition.io.Connection open(String name) {
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setAddress(String address) {
			}

			public void setPayloadText(String text) {
			}
		};
	}

	public void send(Message message) throws IOException {
		sends++;
		if (!paid)
			throw new IOException("unpaid");
	}

	public void close() {
	}
}
