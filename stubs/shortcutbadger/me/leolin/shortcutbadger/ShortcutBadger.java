/*
 * Stand-in for ShortcutBadger 1.0.x, whose with(Context).count(n) / remove() API no registry serves.
 * It tells the launcher the count the way the default launchers listen for it: the
 * android.intent.action.BADGE_COUNT_UPDATE broadcast with the app's package and launcher activity.
 */
package me.leolin.shortcutbadger;

import android.content.Context;
import android.content.Intent;

public final class ShortcutBadger {

	public static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	public static final String EXTRA_COUNT = "badge_count";
	public static final String EXTRA_PACKAGE = "badge_count_package_name";
	public static final String EXTRA_CLASS = "badge_count_class_name";

	private final Context mContext;

	private ShortcutBadger(Context context) {
		mContext = context;
	}

	public static ShortcutBadger with(Context context) {
		return new ShortcutBadger(context);
	}

	public void count(int badgeCount) {
		Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		Intent intent = new Intent(INTENT_ACTION);
		intent.putExtra(EXTRA_COUNT, badgeCount);
		intent.putExtra(EXTRA_PACKAGE, mContext.getPackageName());
		if (launch != null && launch.getComponent() != null) {
			intent.putExtra(EXTRA_CLASS, launch.getComponent().getClassName());
		}
		mContext.sendBroadcast(intent);
	}

	public void remove() {
		count(0);
	}
}
