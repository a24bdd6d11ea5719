// Stand-in for the payment provider's SDK. No money moves: a payment is reported as done only
// after setPaid(true) (called by tests only); otherwise every payment stays unpaid.
package pay.stub;

public class PayGateway {

	private static boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Returns true if the payment went through, false if it is unpaid. */
	public static boolean pay(String subject, String body, String price) {
		System.out.println("[PAY] " + subject + " / " + price + " : " + (paid ? "paid" : "unpaid"));
		return paid;
	}
}
