/*
 * Receives screen-off broadcasts and, when one of this app's activities is on top, moves its task
 * to the background and clears the foreground flag. Visibility is judged from the most recent
 * running task through ActivityManager. The activity that is moved is the one held in
 * MyApplication.currentActivity, which each screen sets in onResume.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

public class ScreenReceiver extends BroadcastReceiver {

	Activity currentActivity;
	/**
	 * Set on every broadcast so that getCurrentActivity can reach the ActivityManager; it must be
	 * assigned before that method runs.
	 */
	Context context;

	@Override
	public void onReceive(Context context, final Intent intent) {
		// We listen for screen changes
		this.context = context;
		// Broadcasts with any other action, or with no action, are ignored.
		if (intent.getAction()!= null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			if (isApplicationVisible(context)) {
				// Class name of the top activity. The "com.telnovan" prefix check below relies on it
				// being fully qualified.
				final String topActivityName = getCurrentActivity();

				if (topActivityName != null && topActivityName.startsWith("com.telnovan")) {

					// Send the app to the background when the screen turns off
					currentActivity = MyApplication.currentActivity;
					if(currentActivity!=null){
						// The task move and the flag update are posted to that activity's UI
						// thread.
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								currentActivity.moveTaskToBack(true);
								MyApplication.isAppinForground = false;
							}
						});
						
					}
					
				}
			}
		}
	}

	// Determines whether the top activity of the most recent task belongs to this app
	public static boolean isApplicationVisible(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested; a null manager or an empty list counts as not
		// visible.
		List<ActivityManager.RunningTaskInfo> mTaskInfo = mActivityManager != null ? mActivityManager
				.getRunningTasks(1) : null;
				if (mTaskInfo != null && !mTaskInfo.isEmpty()) {
					// Check the top activity of the most recent task
					ComponentName topActivity = mTaskInfo.get(0).topActivity;
					return topActivity.getPackageName().equals(context.getPackageName());
				}
				return false;
	}

	public String getCurrentActivity(){
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> mTaskInfo = mActivityManager != null ? mActivityManager
				.getRunningTasks(1) : null;

				if (mTaskInfo != null) {
					return mTaskInfo.get(0).topActivity.getClassName();
				} else {
					return "";
				}
	}


	class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Context... params) {
			final Context context = params[0].getApplicationContext();
			return isAppOnForeground(context);
		}

		private boolean isAppOnForeground(Context context) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager != null ?
					activityManager.getRunningAppProcesses() : null;
					if (appProcesses == null) {
						return false;
					}
					final String packageName = context.getPackageName();
					for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
						// A process matches only at foreground importance and only when its name
						// equals the package name exactly.
						if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
							return true;
						}
					}
					return false;
		}
	}
}
