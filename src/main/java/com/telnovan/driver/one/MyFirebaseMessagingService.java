/*
 * Turns Firebase data messages into launcher badge updates and system notifications, and can also
 * show an in-app dialog. onMessageReceived converts the data map to JSON and passes it to
 * handleMessage, which acts only when a driver id is stored. handleMessage stores the message,
 * type and badge in fields, updates the badge, wakes the screen and posts a notification that
 * opens JobListActivity with chat or build extras. showPushNotificationMessage is a separate
 * public entry point: it builds a dialog whose button action depends on the message type and on
 * which activity tops the task, as reported by getCurrentActivity. The fields notiMsg, chat_url
 * and wakeLock carry state from one call to the next, so a chat dialog shows the message last
 * stored by handleMessage.
 */
package com.telnovan.driver.one;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.ContextThemeWrapper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.telnovan.utils.NotificationHelper;
import com.telnovan.utils.PreferenceUtils;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    /**
     * Filled on first use by getNotificationManager and reused after that.
     */
    NotificationManager notificationManager;
    Context mContext;
    int icon = 0;
    long notificationTime = 0;
    /**
     * Written both by the dialog setup and by handleMessage, and read only when the Chat Now
     * button is clicked, so a later message can change the URL that the button opens.
     */
    private String chat_url;
    private String updated_build_url;
    /**
     * At most one dialog is kept; each new call dismisses the one still showing.
     */
    AlertDialog pushNoteDialog;
    /**
     * Kept in a field because the click listeners run later and build their intents from it.
     */
    Context currentCtx;
    /**
     * Set by handleMessage and read again by the chat dialog.
     */
    String notiMsg;
    String notiType;
    String badgeCount;
    PowerManager powerManager;
    /**
     * Created once and reused by every later message.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public void onMessageReceived (RemoteMessage remoteMessage)
    {
        // handleMessage builds its notification intent from mContext, so this must be set before
        // it runs.
        mContext = this;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0)
        {
            // The data map holds string values, so the optString reads later return those strings
            // unchanged.
            handleMessage(this, new JSONObject(remoteMessage.getData()));
        }

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
    }

    /**
     * Shows the push message in a dialog whose button depends on the message type.
     */
    public void showPushNotificationMessage(String aMsg, String type, JSONObject data, Context context)
    {
        this.currentCtx = context;

        // Dismissing first keeps two push dialogs from stacking on screen.
        if (pushNoteDialog != null && pushNoteDialog.isShowing())
        {
            pushNoteDialog.dismiss();
        }

        // The wrapper applies the Holo Light theme no matter what theme the passed context has.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(currentCtx, android.R.style.Theme_Holo_Light));
        builder.setTitle("Telnovan");

        builder.setMessage(aMsg);

        // Not cancelable, so the only way to close the dialog is its single button.
        builder.setCancelable(false);

        if (type.equalsIgnoreCase("updateBuild"))
        {
            // optString gives an empty string for a missing key, so a message without build_url
            // takes the no-URL branch below.
            updated_build_url = data.optString("build_url");

            builder.setPositiveButton("Update", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();

                    // When NotificationList is on top with a live instance, a URL opens in a
                    // viewer unless the list is loading, and an empty URL refreshes the list. When
                    // another activity is on top, NotificationList is opened.
                    if ((MyFirebaseMessagingService.this.getCurrentActivity() != null && MyFirebaseMessagingService.this.getCurrentActivity().equalsIgnoreCase("com.telnovan.main.NotificationList")))
                    {
                        if (NotificationList.mNotificationListActivity != null)
                        {

                            if (updated_build_url != null && !updated_build_url.equalsIgnoreCase(""))
                            {

                                if (!MyApplication.isNotificationListLoading)
                                {

                                    // NEW_TASK is needed because mContext is the service, not an
                                    // activity.
                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updated_build_url));
                                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(launchIntent);

                                    dialog.dismiss();
                                }

                            }
                            else
                            {
                                if ((MyFirebaseMessagingService.this.getCurrentActivity() != null && MyFirebaseMessagingService.this.getCurrentActivity().equalsIgnoreCase("com.telnovan.main.NotificationList")))
                                {
                                    if (NotificationList.mNotificationListActivity != null)
                                    {
                                        // onResume is run on the UI thread so the list reloads its
                                        // data there.
                                        NotificationList.mNotificationListActivity.runOnUiThread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                NotificationList.mNotificationListActivity.onResume();
                                            }
                                        });
                                    }
                                }
                                else
                                {

                                    Intent intent = new Intent(currentCtx, NotificationList.class);
                                    // Started from the app's current activity with request code
                                    // 201, the same code every branch here uses.
                                    MyApplication.currentActivity.startActivityForResult(intent, 201);
                                }
                            }
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(currentCtx, NotificationList.class);
                        MyApplication.currentActivity.startActivityForResult(intent, 201);
                    }
                }
            });
        }

        else if (type.equalsIgnoreCase("chat"))
        {
            // Stored in the field that the Chat Now listener reads when it is clicked.
            chat_url = data.optString("chat_url");

            // Replaces aMsg with notiMsg, so the text shown is whatever handleMessage stored last.
            builder.setMessage(notiMsg);

            builder.setPositiveButton("Chat Now", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();

                    // Only requires that some activity is on top; it does not check which one.
                    if (MyFirebaseMessagingService.this.getCurrentActivity() != null)
                    {
                        Intent intent = new Intent(currentCtx, TelnovanWebViewActivity.class);
                        // The web view receives the stored driver id and the chat URL captured
                        // above.
                        intent.putExtra(TelnovanWebViewActivity.Key_Driver_ID, PreferenceUtils.getDriverID(currentCtx));
                        intent.putExtra("chat_url", chat_url);
                        MyApplication.currentActivity.startActivityForResult(intent, 201);
                    }

                }
            });
        }
        else
        {
            // Any other type gets an Ok button. It refreshes NotificationList when that activity
            // is on top and not loading, and opens it otherwise.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();

                    if ((MyFirebaseMessagingService.this.getCurrentActivity() != null && MyFirebaseMessagingService.this.getCurrentActivity().equalsIgnoreCase("com.telnovan.main.NotificationList")))
                    {
                        if (!MyApplication.isNotificationListLoading)
                        {
                            if (NotificationList.mNotificationListActivity != null)
                            {
                                NotificationList.mNotificationListActivity.runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        NotificationList.mNotificationListActivity.onResume();
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(mContext, NotificationList.class);
                        MyApplication.currentActivity.startActivityForResult(intent, 201);
                    }
                }
            });
        }

        // create is called before show, so the field refers to the dialog that is showing, and the
        // next call can dismiss it.
        pushNoteDialog = builder.create();
        pushNoteDialog.show();

    }

    /**
     * Updates the badge and posts a notification for a data payload.
     */
    private void handleMessage(Context context, JSONObject data)
    {
        // With a null or empty driver id the whole method does nothing: no badge change, no wake
        // and no notification.
        String driverId = PreferenceUtils.getDriverID(context);

        powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);

        if (powerManager != null && wakeLock == null)
        {
            // One screen-waking lock is built and kept in the field, so a lock held from an
            // earlier message is still released through it.
            wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "Telnovan : PowerManager");
        }

        if (driverId != null && !driverId.equalsIgnoreCase(""))

        {
            try
            {

                // optString returns an empty string rather than null for a missing key, so this
                // test passes for every message.
                if (data.optString("message") != null)
                {

                    notiMsg = data.optString("message");
                    notiType = data.optString("type");

                    // Reset on each message so a badge value from an earlier message is never
                    // applied again.
                    badgeCount = null;
                    if (data.has("badge"))
                    {
                        badgeCount = data.optString("badge");
                    }

                    System.out.println("Notification msg is " + notiMsg);

                    // A message without "badge" leaves the badge as it is. A non-numeric value
                    // makes parseInt throw, and the catch below then skips the notification.
                    if (badgeCount != null && !badgeCount.equalsIgnoreCase("null"))
                    {
                        // A badge of "0" removes the launcher badge. Any other number, such as
                        // "5", shows 5 and stores "5".
                        if (badgeCount.equalsIgnoreCase("0"))
                        {

                            ShortcutBadger.with(getApplicationContext()).remove();

                            PreferenceUtils.setBadgeCount(getApplicationContext(), "0");
                        }
                        else
                        {
                            ShortcutBadger.with(getApplicationContext()).count(Integer.parseInt(badgeCount));

                            PreferenceUtils.setBadgeCount(getApplicationContext(), badgeCount);
                        }
                    }

                    icon = R.drawable.app_icon;
                    notificationTime = System.currentTimeMillis();
                    Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    RingtoneManager.getRingtone(getApplicationContext(), defaultSound);

                    // A message with a missing or empty type updates only the badge and posts no
                    // notification.
                    if (notiType != null && !notiType.equalsIgnoreCase(""))
                    {

                        if (wakeLock != null)
                        {

                            if (!wakeLock.isHeld())
                            {

                                // The timeout is 10 * 60 * 1000 = 600000 ms, ten minutes at most.
                                // The release posted below usually frees the lock as soon as the
                                // main thread runs it.
                                wakeLock.acquire(10 * 60 * 1000);

                                if (wakeLock.isHeld())
                                {
                                    new Handler(Looper.getMainLooper()).post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The lock is checked again because it may already
                                            // have timed out, and releasing a lock that is no
                                            // longer held can throw.
                                            if (wakeLock.isHeld()) wakeLock.release();
                                        }
                                    });
                                }

                            }
                        }

                        // The extra fromNotification tells JobListActivity that it was opened from
                        // a notification.
                        Intent resultIntent = new Intent(mContext, JobListActivity.class);
                        resultIntent.putExtra("fromNotification", true);

                        if (notiType != null && notiType.equalsIgnoreCase("chat"))
                        {
                            chat_url = data.optString("chat_url");
                            resultIntent.putExtra("chat_url", chat_url);
                        }

                        if (notiType != null && notiType.equalsIgnoreCase("updateBuild"))
                        {
                            resultIntent.putExtra("build_url", data.optString("build_url"));
                        }

                        // The random factor is an int from 0 to 99, and the product is cut to its
                        // low 32 bits. A factor of 0 gives id 0, so two such messages reuse id 0
                        // and the later notification replaces the earlier one.
                        int notificationId = (int) (System.currentTimeMillis() * ((int) (Math.random() * (100))));

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MyFirebaseMessagingService.this);
                        stackBuilder.addNextIntent(resultIntent);
                        // The id doubles as the request code. FLAG_UPDATE_CURRENT gives a matching
                        // pending intent the new extras.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

                        // N_MR1 is API 25, so API 26 and above, where Android requires
                        // notification channels, go through NotificationHelper; older versions
                        // build with NotificationCompat.
                        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
                        {

                            NotificationHelper notificationHelper = new NotificationHelper(MyFirebaseMessagingService.this);
                            Notification.Builder builder = notificationHelper.getNotification1("Telnovan", notiMsg, resultPendingIntent);

                            // When the helper returns null, no notification is posted.
                            if (builder != null)
                            {
                                notificationHelper.notify(notificationId, builder);
                            }

                        }
                        else
                        {
                            // The vibrate array follows Android's off/on format: wait 100 ms,
                            // vibrate 100, pause 200, vibrate 500.
                            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this).setContentText(notiMsg).setTicker(notiMsg).setStyle(new NotificationCompat.BigTextStyle().bigText(notiMsg)).setPriority(Notification.PRIORITY_HIGH).setContentIntent(resultPendingIntent).setAutoCancel(true).setSmallIcon(R.drawable.ic_noti).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), icon)).setContentTitle("Telnovan").setSound(defaultSound).setDefaults(Notification.DEFAULT_SOUND).setVibrate(new long[]
                                    { 100, 100, 200, 500 }
                                    );

                            getNotificationManager().notify(notificationId, notiBuilder.build());
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Any failure in the steps above, not only a bad badge number, is printed, and the
                // rest of the notification work is skipped.
                ex.printStackTrace();
            }
        }
    }

    private NotificationManager getNotificationManager()
    {
        if (notificationManager == null)
        {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public String getCurrentActivity()
    {
        // getRunningTasks(1) returns the most recent task first, and its top activity's full class
        // name is compared by callers with fully qualified names.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentActivity = cn.getClassName();
        return currentActivity;
    }

    public static boolean isApplicationVisible(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        // Returns true only when the top activity belongs to this package and
        // MyApplication.isAppinForground is set. An empty task list or another app on top gives
        // false.
        if (taskInfo.isEmpty() == false)
        {
            if (taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()))
            {
                return MyApplication.isAppinForground;
            }
        }
        return false;
    }

}
