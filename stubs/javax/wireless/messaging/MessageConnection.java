// Stand-in for the phone's SMS API (JSR 120, javax.wireless.messaging): interface only.
// MicroEmulator has no "sms:" connection, so Connector.open("sms://...") throws.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that sends messages. */
public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
