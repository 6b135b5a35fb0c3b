/*
 * A sender-address fragment and a verification message template, whose XXXX placeholder marks
 * where the code goes.
 */
package com.garvadex.chemistconnect.constants;

public interface SMSConstants {
	public static final String SENDER_ADDRESS_PART = "CHEMST";

	public static final String CONFIRM_SMSMSG_KEY = "Your verification code is XXXX. Thank you.";
	public static final String CONFIRM_SMSMSGPLACEHOLDER_KEY = "XXXX";
}
