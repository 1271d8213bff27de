/*
 * Creates or refreshes the app's high-importance push channel when constructed, then builds and
 * posts notifications on it. A caller gets a builder from getNotification1 and passes it with an
 * ID to notify, which builds and posts it. The NotificationManager is fetched once on first use
 * and cached.
 */
package com.telnovan.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import com.telnovan.driver.one.R;

/**
 * Class posts push notifications from API 26 on, through a notification channel it creates. The
 * notification matches the one MyFirebaseMessagingService builds below API 26.
 */
public class NotificationHelper {

	private static final String CHANNEL_ID = "push_messages";
	private static final String CHANNEL_NAME = "Messages";

	private Context mContext;
	private NotificationManager mManager;

	public NotificationHelper(Context context) {
		mContext = context;
		// Sound and vibration are set on the channel because from API 26 the channel decides them.
		// Once a channel with this ID exists, the system keeps the importance, sound and vibration
		// it was first created with.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
		channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
		channel.enableVibration(true);
		channel.setVibrationPattern(new long[] { 100, 100, 200, 500 });
		getManager().createNotificationChannel(channel);
	}

	/**
	 * Builds a notification with the given title and text that opens intent when tapped.
	 */
	public Notification.Builder getNotification1(String title, String body, PendingIntent intent) {
		// BigTextStyle shows the whole body when expanded, and setAutoCancel removes the
		// notification once it is tapped.
		return new Notification.Builder(mContext, CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(body)
				.setTicker(body)
				.setStyle(new Notification.BigTextStyle().bigText(body))
				.setSmallIcon(R.drawable.ic_noti)
				.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon))
				.setContentIntent(intent)
				.setAutoCancel(true);
	}

	/**
	 * Posting again with the same id replaces the earlier notification that has that id.
	 */
	public void notify(int id, Notification.Builder notification) {
		getManager().notify(id, notification.build());
	}

	private NotificationManager getManager() {
		if (mManager == null) {
			mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mManager;
	}
}
