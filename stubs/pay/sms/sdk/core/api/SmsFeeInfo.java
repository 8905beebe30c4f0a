// Stand-in for the SMS billing SDK: the result of SmsFee.create.
package pay.sms.sdk.core.api;

/** Where and what to send for one purchase. */
public final class SmsFeeInfo {

	private final String content;
	private final int count;

	SmsFeeInfo(String content, int count) {
		this.content = content;
		this.count = count;
	}

	public String freeAddress() {
		return null;
	}

	public String freeContent() {
		return null;
	}

	public String paidAddress() {
		return "10660001";
	}

	public String paidContent() {
		return content;
	}

	public int unitPrice() {
		return 2;
	}

	public int count() {
		return count;
	}

	public String notice() {
		return "每条2元，共" + count + "条";
	}
}
