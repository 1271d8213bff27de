/*
 * Screen that loads the driver's notifications from the server each time it resumes and shows them
 * through NotificationAdapter. onResume records this instance in MyApplication's shared fields and
 * in the static mNotificationListActivity, reads the driver and session IDs from preferences, and
 * starts GetNotificationList when online. That task parses the reply, keeps only items whose type
 * is not empty or "0", sets the launcher badge to the kept count and attaches a new adapter. The
 * adapter's dialogs call onResume again, so each completed action reloads the whole list.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationList extends Activity {

	private Context mContext;

	/**
	 * Both IDs are refreshed on every resume, before GetNotificationList reads them on its
	 * background thread.
	 */
	public String drvId = "", sessionId = "";

	ArrayList<NotificatioItem> notificationItemList;
	ListView list_notifications;

	private ImageView img_back;
	private TextView txt_header;
	private List<ActivityManager.RunningTaskInfo> taskList;
	/**
	 * Set on each resume to the current instance and cleared on pause.
	 */
	public static NotificationList mNotificationListActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list);
		
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		taskList = am.getRunningTasks(10);


		mContext = this;
		
		list_notifications = (ListView) findViewById(R.id.notification_list);
		img_back = (ImageView) findViewById(R.id.notification_imageView_back);
		txt_header = (TextView) findViewById(R.id.notification_headerTxt);
		

		AppUtility.initializeAppFont(NotificationList.this);
		
		txt_header.setTypeface(AppUtility.APP_LIGHT_TF);
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		
		
		
	}
	
	@Override
	public void onBackPressed() {
		// Result code 201 is returned to the launching activity whether the user leaves by the
		// back key or by the back image.
		setResult(201);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.isAppinForground = false;
		// Cleared on pause, so the static reference is non-null only while this screen is in the
		// foreground.
		mNotificationListActivity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		MyApplication.currentActivity = this;
		MyApplication.isAppinForground = true;
		MyApplication.currentContext = this;
		mNotificationListActivity = NotificationList.this;

		drvId = PreferenceUtils.getDriverID(mContext);
		sessionId = PreferenceUtils.getSessionID(mContext);

		// When offline only an alert is shown; any adapter set by an earlier load stays on screen.
		if (!AppUtility.isConnectivityAvailable(mContext)) {
			AppUtility.showAlertDialog("Application requires working internet connection.", NotificationList.this, true);
		} else {
			
			GetNotificationList mTaskNotificatioList = new GetNotificationList();
			mTaskNotificatioList.execute();
		}
	}
	
	
	/**
	 * An empty or "0" count removes the badge and stores "0"; otherwise the number is shown and
	 * stored as given. For example, "5" shows a badge of 5 and stores "5". A non-numeric string
	 * makes parseInt throw.
	 */
	public void setNotificationBadge(String strCount) {
		if (strCount.equalsIgnoreCase("") || strCount.equalsIgnoreCase("0")) {
			ShortcutBadger.with(getApplicationContext()).remove(); // for
																	// remove
																	// badge
			PreferenceUtils.setBadgeCount(getApplicationContext(), "0");
		} else {
			ShortcutBadger.with(getApplicationContext()).count(Integer.parseInt(strCount));
			PreferenceUtils.setBadgeCount(getApplicationContext(), strCount);
		}

	}
	
	// For Get Notification List
	class GetNotificationList extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";

		@Override
		protected void onPreExecute() {
			MyApplication.isNotificationListLoading = true;

			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				List<BasicNameValuePair> mNameValuePairs = new ArrayList<BasicNameValuePair>();
				mNameValuePairs.add(new BasicNameValuePair("JobDrvID", drvId));
				mNameValuePairs.add(new BasicNameValuePair("SessionId", sessionId));
				mResponseStr = WebRequest.getNotificationList(mNameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The loading flag is lowered before parsing so that it is cleared even when the reply
			// is malformed.
			MyApplication.isNotificationListLoading = false;

			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				JSONObject jsonObject = new JSONObject(mResponseStr);
				JSONObject jsonObject_response = jsonObject.getJSONObject("response");

				// Check if session expired
				if (jsonObject_response.getString("authorize").equalsIgnoreCase("0")) {
					new SessionExpired(NotificationList.this);
					return;
				}

				if (jsonObject_response.getString("success").equalsIgnoreCase("0")) {
					String strMessage = jsonObject_response.getString("message");
					// Only the exact update-required message, compared ignoring case, opens the
					// update dialog with latest_url; any other failure message appears in a plain
					// alert.
					if (strMessage.equalsIgnoreCase("You will need to update your app to new version to use it. Please install the new version by clicking \"Update\" button.")) {
						String url = jsonObject_response.getString("latest_url");
						AppUtility.showBuildUpdateDialog(jsonObject_response.getString("message"), NotificationList.this, url);
					} else {
						AppUtility.showAlertDialog(jsonObject_response.getString("message"), NotificationList.this, true);
					}

				} else if (jsonObject_response.getString("success").equalsIgnoreCase("1")) {
					JSONArray mJsonArray = jsonObject_response.getJSONArray("notification_listing");

					// getJSONArray throws rather than returning null when the key is missing, so a
					// missing array reaches the catch block.
					if (mJsonArray != null) {
						notificationItemList = new ArrayList<NotificatioItem>();
						for (int i = 0; i < mJsonArray.length(); i++) {
							JSONObject mJsonObject = mJsonArray.getJSONObject(i);

							NotificatioItem mNotificatioItem = new NotificatioItem();

							mNotificatioItem.setMsg(mJsonObject.getString("AppMessage"));
							mNotificatioItem.setType(mJsonObject.getString("AppNotificationStatus"));
							mNotificatioItem.setTimeStamp(mJsonObject.getString("AppCreated"));
							mNotificatioItem.setJobNo(mJsonObject.getString("AppJobNo"));
							mNotificatioItem.setCompanyName(mJsonObject.getString("Company"));
							mNotificatioItem.setNotificationSendTime(mJsonObject.getString("NotificationSendTime"));

							// Items with an empty type or a type of "0" are dropped; they affect
							// neither the list nor the badge count.
							if (mNotificatioItem.getType() == null) {
								continue;
							} else if (mNotificatioItem.getType().equalsIgnoreCase("")) {
								continue;
							} else if (mNotificatioItem.getType().equalsIgnoreCase("0")) {
								continue;
							} else {


									// The noted/read flag is read only for the three cancel types,
									// matching the only branches in the adapter that use it.
									if (mNotificatioItem.getType().equalsIgnoreCase("cancelJob") || mNotificatioItem.getType().equalsIgnoreCase("systemCancel") || mNotificatioItem.getType().equalsIgnoreCase("systemCancelNominated")) {
										mNotificatioItem.setIsNotedOrRead(mJsonObject.getString("AppCheckNotedRead"));
									}
									notificationItemList.add(mNotificatioItem);

							}
						}

						// For Setting Notification Count
						setNotificationBadge("" + notificationItemList.size());

						// A fresh adapter and list are created on each load, replacing the
						// previous ones.
						NotificationAdapter mNotificationAdapter = new NotificationAdapter(mContext, notificationItemList, NotificationList.this);
						list_notifications.setAdapter(mNotificationAdapter);

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure, including a missing key in a single item, discards the whole load
				// and shows the server error alert.
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, NotificationList.this, true);
			}
		}
	}
}
