/*
 * Key strings for registration, confirmation, activation, profile-notification and address values.
 * It also gives the expected lengths of the activation code, the confirm code and the confirm
 * email value. A value has to be read back with exactly the key it was saved under.
 */
package com.garvadex.chemistconnect.constants;

public interface ActivationConstants {
	public static final String REGISTER_PHONENUMBER_KEY = "register-phonenumber-key";

	public static final String CONFIRM_NOTREGISERED_KEY = "confirm-notregistered-key";
	public static final int ACTIVATION_CODE_LENGTH = 4;
	/**
	 * Four characters, the same length as the XXXX placeholder in SMSConstants.CONFIRM_SMSMSG_KEY.
	 */
	public static final int CONFIRM_CODE_LENGTH = 4;
	public static final int CONFIRM_EMAIL_LENGTH = 6;

	public static final String CONFIRM_STORE_KEY = "confirm-store-key";
	public static final String CONFIRM_NAME_KEY = "confirm-name-key";
	public static final String CONFIRM_EMAIL_KEY = "confirm-email-key";
	/**
	 * This is the same string as LoginConstants.LOGIN_PASSWORD_KEY, so both constants address one
	 * entry.
	 */
	public static final String CONFIRM_PASSWORD_KEY = "confirm-password-key";
	public static final String CONFIRM_CODE_KEY = "confirm-code-key";

	public static final String ACTIVATION_CODE_KEY = "activation-code-key";

	public static final String PROFILE_NOTIFICATION_KEY = "profile-notification-key";

	public static final String ADDRESS_PINCODE_KEY = "address-pincode-key";
	public static final String ADDRESS_CITY_KEY = "address-city-key";
	public static final String ADDRESS_DISTRICT_KEY = "address2-district-key";
	public static final String ADDRESS_STATE_KEY = "address2-state-key";
	public static final String ADDRESS_LINE1_KEY = "address-line1-key";
	public static final String ADDRESS_LINE2_KEY = "address-line2-key";
	public static final String ADDRESS_LINE3_KEY = "address-line3-key";
	public static final String Video_url = "video_url";

}
