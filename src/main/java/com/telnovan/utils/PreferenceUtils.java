/*
 * Stores each signed-in driver value as text in one private preferences file, one key per value.
 * Every getter reads through getValue and every setter writes through setValue, so the file name,
 * the "" default and the synchronous commit apply to all of them.
 */
package com.telnovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class keeps the signed-in driver's values in the app's shared preferences. Every getter returns
 * an empty string when nothing is stored.
 */
public class PreferenceUtils {

	/**
	 * Renaming the file or any key leaves values saved under the old names unreadable by this
	 * class.
	 */
	private static final String PREF_NAME = "DriverPreferences";
	private static final String KEY_DRIVER_ID = "DriverID";
	private static final String KEY_DRIVER_NAME = "DriverName";
	private static final String KEY_SESSION_ID = "SessionID";
	private static final String KEY_DRIVER_TYPE = "DriverType";
	private static final String KEY_FCM_TOKEN = "FCMToken";
	private static final String KEY_BADGE_COUNT = "BadgeCount";
	private static final String KEY_ASSIGN_PUSH = "AssignPush";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Because the default is "", callers check for "" rather than null; after ProfileActivity's
	 * sign-out, getDriverID returns "".
	 */
	private static String getValue(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	private static void setValue(Context context, String key, String value) {
		// commit writes to disk before returning, so a getter called right afterwards sees the new
		// value; the cost is blocking the calling thread.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getDriverID(Context context) {
		return getValue(context, KEY_DRIVER_ID);
	}

	public static void setDriverID(Context context, String driverID) {
		setValue(context, KEY_DRIVER_ID, driverID);
	}

	public static void setDriverName(Context context, String driverName) {
		setValue(context, KEY_DRIVER_NAME, driverName);
	}

	public static String getSessionID(Context context) {
		return getValue(context, KEY_SESSION_ID);
	}

	public static void setSessionID(Context context, String sessionID) {
		setValue(context, KEY_SESSION_ID, sessionID);
	}

	public static String getDriverType(Context context) {
		return getValue(context, KEY_DRIVER_TYPE);
	}

	public static void setDriverType(Context context, String driverType) {
		setValue(context, KEY_DRIVER_TYPE, driverType);
	}

	public static String getFCMToken(Context context) {
		return getValue(context, KEY_FCM_TOKEN);
	}

	public static void setFCMToken(Context context, String token) {
		setValue(context, KEY_FCM_TOKEN, token);
	}

	/**
	 * The badge count is stored as text, for example "0" after sign-out.
	 */
	public static void setBadgeCount(Context context, String badgeCount) {
		setValue(context, KEY_BADGE_COUNT, badgeCount);
	}

	public static String getAssignPush(Context context) {
		return getValue(context, KEY_ASSIGN_PUSH);
	}

	public static void setAssignPush(Context context, String assignPush) {
		setValue(context, KEY_ASSIGN_PUSH, assignPush);
	}
}
