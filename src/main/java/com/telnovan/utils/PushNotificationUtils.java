package com.telnovan.utils;

/**
 * Class holds the push registration id that the sign-in request sends as the device token.
 */
public class PushNotificationUtils {

	public static String registrationId = "";
}
