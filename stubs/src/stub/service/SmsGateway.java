// Stand-in for the SMS gateway the app's web service sends check codes through:
// prints each message on the service's console and keeps the last one per phone.
package stub.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SmsGateway {

	private static final Map<String, String> LAST = new ConcurrentHashMap<String, String>();

	private SmsGateway() {
	}

	static void send(String phone, String text) {
		LAST.put(phone, text);
		System.out.println("[SMS] " + phone + ": " + text);
	}

	/** The last text sent to this phone, or null. */
	public static String lastMessage(String phone) {
		return LAST.get(phone);
	}
}
