/*
 * Key strings for login values such as the chemist id, previous id, user name, app name,
 * registration id, password and a video address.
 */
package com.garvadex.chemistconnect.constants;

public interface LoginConstants {
	public static final String FORM_LOGGEDIN_KEY = "login-byform-key";
	public static final String LOGIN_CHEMISTID_KEY = "login-chemistid-key";
	public static final String LOGIN_PREVIOUSID_KEY = "login-previouschemistid-key";
	public static final String LOGIN_USERNAME_KEY = "login-username-key";
	/**
	 * Same value as LOGIN_CHEMISTID_KEY, so both name one entry.
	 */
	public static final String LOGIN_CHEMISTID_KEY1 = "login-chemistid-key";
	public static final String LOGIN_APPNAME_KEY = "login-appname-key";
	public static final String LOGIN_GCMREGID_KEY = "login-gcmregid-key";
	public static final String LOGIN_PASSWORD_KEY = "confirm-password-key";
	public static final String LOGIN_VIDEO_URL = "login-video_url";
}
