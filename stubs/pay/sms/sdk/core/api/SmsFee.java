// Stand-in for the SMS billing SDK: a plain computation from the arguments.
package pay.sms.sdk.core.api;

/** Works out the messages a purchase of a given fee needs. */
public final class SmsFee {

	/** No free message; unit price 2; paid content is p1..p4 joined. */
	public static SmsFeeInfo create(String p1, String p2, String p3, String p4, String fee) {
		return new SmsFeeInfo(p1 + p2 + p3 + p4, Integer.parseInt(fee) / 2);
	}
}
