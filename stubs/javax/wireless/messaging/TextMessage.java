// Stand-in for the phone's SMS API (JSR 120, javax.wireless.messaging): interface only.
package javax.wireless.messaging;

/** A text message. */
public interface TextMessage extends Message {

	void setAddress(String address);

	void setPayloadText(String text);
}
