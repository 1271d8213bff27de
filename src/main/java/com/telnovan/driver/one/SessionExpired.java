/*
 * Shows a session-expired dialog as soon as it is constructed. Pressing Ok stops location updates,
 * clears the stored driver ID, name and badge count, removes the launcher badge through
 * ShortcutBadger, and starts LoginActivity in a new task.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.telnovan.utils.PreferenceUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SessionExpired {

	
	private Activity mCurrentActivity;

	public SessionExpired(Activity pcurrentActivity) {
		mCurrentActivity = pcurrentActivity;
		
		showLogOutSuccessfullDialog("Your session is expired, Please login again to continue.");
	}

	private void showLogOutSuccessfullDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setTitle("Telnovan");
		// The dialog cannot be cancelled, so Back does not close it; Ok is the only way out.
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						((MyApplication) mCurrentActivity
								.getApplication()).stopLocationUpdates();
						
						PreferenceUtils.setDriverID(mCurrentActivity, "");
						PreferenceUtils.setDriverName(mCurrentActivity, "");
						PreferenceUtils.setBadgeCount(mCurrentActivity, "" + 0);
						ShortcutBadger.with(mCurrentActivity).remove();
						
						Intent logoutIntent = new Intent(
								mCurrentActivity.getApplicationContext(),
								LoginActivity.class);
						// CLEAR_TASK together with NEW_TASK removes every activity in the task, so
						// pressing Back on the login screen cannot return to the screen whose
						// session expired.
						logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mCurrentActivity.startActivity(logoutIntent);
					}
				});
		builder.create().show();
	}

}
