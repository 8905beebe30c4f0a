// Stand-in for the phone's SMS API (JSR 120, javax.wireless.messaging): interface only.
package javax.wireless.messaging;

/** A message sent through a MessageConnection. */
public interface Message {
}
