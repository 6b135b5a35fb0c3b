/*
 * File name, with a PNG extension, under which the profile photo is kept.
 */
package com.garvadex.chemistconnect.constants;

public interface ProfileConstants {
	public static final String PHOTO_NAME = "profile_photo.png";
}
