/*
 * Shows the driver's notifications as list rows and turns a tap on a row's action label into
 * either opening the job detail screen or a server call. getView binds a recycled row for each
 * position, picks the action label's colour and text from the notification type (and, for cancel
 * types, from the noted/read flag), and stores the position in the label's tag so the click
 * handler can find the item. Clicks start either AsyncTaskAcknowledgeJob or AsyncTaskMarkNoted.
 * Both set MyApplication.isNotificationListLoading while a progress dialog shows, and their OK
 * button calls the owning NotificationList's onResume, which reloads the list and builds a new
 * adapter.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<NotificatioItem> list_notification;
	/**
	 * Keys for extras on the JobDetailActivity intent built in the click handler; they are public
	 * so code outside the adapter can use the same names.
	 */
	public static final String KEY_JOB_NO = "KEY_JOB_NO";
	public static final String KEY_Company ="KEY_Company";
	public static final String KEY_SELECTED_MODE = "KEY_SELECTED_MODE";

	/**
	 * The owning screen. It is used as the parent for dialogs and is sent onResume after an action
	 * so that the list reloads from the server.
	 */
	private NotificationList mActivity;
	
	public NotificationAdapter(Context context, ArrayList<NotificatioItem> list_notification,
			NotificationList mActivity) {
		super();
		this.list_notification = list_notification;
		this.mContext = context;
		this.mActivity = mActivity;
		// Inflater is fetched once here and reused for every row that getView has to create.
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list_notification.size();
	}

	@Override
	public Object getItem(int position) {
		return list_notification.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so ids change whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById and
		// typeface work runs only when a row is first inflated.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.layout_notification_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.txt_msg = (TextView) convertView.findViewById(R.id.lyt_txt_msg);
			viewHolder.txt_timestamp = (TextView) convertView.findViewById(R.id.lyt_txt_timestamp);
			viewHolder.txt_action = (TextView) convertView.findViewById(R.id.lyt_txt_action);

			viewHolder.txt_msg.setTypeface(AppUtility.APP_LIGHT_TF);
			viewHolder.txt_timestamp.setTypeface(AppUtility.APP_LIGHT_TF);
			viewHolder.txt_action.setTypeface(AppUtility.APP_LIGHT_TF);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position must be written on every bind because a recycled row's label still holds
		// the position of the item it showed before; onClick reads this tag to find the item.
		viewHolder.txt_action.setTag(position);
		viewHolder.txt_msg.setText(list_notification.get(position).getMsg());
		viewHolder.txt_timestamp.setText(list_notification.get(position).getTimeStamp());

		String strNotificationType = list_notification.get(position).getType();

		if (strNotificationType != null) {


			// Types are matched case-insensitively. For example, "assignJob" gets a green label
			// reading "Action", "assignNominated" a green "Note", and "amendJobNominated" a blue
			// "Note".
			if (strNotificationType.equalsIgnoreCase("assignJob")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#00FF00"));
				viewHolder.txt_action.setText("Action");

			} else if (strNotificationType.equalsIgnoreCase("toj")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#900c34"));
				viewHolder.txt_action.setText("Action");

			} else if (strNotificationType.equalsIgnoreCase("paging")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#00FF00"));
				viewHolder.txt_action.setText("Action");

			} else if (strNotificationType.equalsIgnoreCase("driverPaging")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#E7E794"));
				viewHolder.txt_action.setText("Action");

			} else if (strNotificationType.equalsIgnoreCase("assignNominated")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#00FF00"));
				viewHolder.txt_action.setText("Note");

			} else if (strNotificationType.equalsIgnoreCase("amendJob")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#FFFF00"));
				viewHolder.txt_action.setText("Action");

			} else if (strNotificationType.equalsIgnoreCase("amendJobNominated")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#0000FF"));
				viewHolder.txt_action.setText("Note");

			}  else if (strNotificationType.equalsIgnoreCase("systemCancel")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#FF0000"));

				// For cancel types the text depends on the flag that NotificationList stores only
				// for these types: "1" shows "Noted" and "2" shows "Mark Read". Any other value
				// leaves the text as it was.
				if (list_notification.get(position).getIsNotedOrRead().equalsIgnoreCase("1")) {
					viewHolder.txt_action.setText("Noted");
				} else if (list_notification.get(position).getIsNotedOrRead().equalsIgnoreCase("2")) {
					viewHolder.txt_action.setText("Mark Read");
				}

			} else if (strNotificationType.equalsIgnoreCase("systemCancelNominated")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#FF0000"));

				if (list_notification.get(position).getIsNotedOrRead().equalsIgnoreCase("1")) {
					viewHolder.txt_action.setText("Noted");
				} else if (list_notification.get(position).getIsNotedOrRead().equalsIgnoreCase("2")) {
					viewHolder.txt_action.setText("Mark Read");
				}

			} else if (strNotificationType.equalsIgnoreCase("cancelJob")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#D8D8D8"));

				if (list_notification.get(position).getIsNotedOrRead().equalsIgnoreCase("1")) {
					viewHolder.txt_action.setText("Noted");
				} else if (list_notification.get(position).getIsNotedOrRead().equalsIgnoreCase("2")) {
					viewHolder.txt_action.setText("Mark Read");
				}

			}  else if (strNotificationType.equalsIgnoreCase("cronFirstReminder")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#FF0000"));
				viewHolder.txt_action.setText("Mark Read");

			} else if (strNotificationType.equalsIgnoreCase("cronSecondReminder")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#FF0000"));
				viewHolder.txt_action.setText("Mark Read");

			} else if (strNotificationType.equalsIgnoreCase("arrivalFirstRemind")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#FF0000"));
				viewHolder.txt_action.setText("Mark Read");

			} else if (strNotificationType.equalsIgnoreCase("arrivalSecondRemind")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#FF0000"));
				viewHolder.txt_action.setText("Mark Read");

			}
			else if (strNotificationType.equalsIgnoreCase("cronResponseReminder")) {
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#FF0000"));
				viewHolder.txt_action.setText("Action");
			}
			else {
				// Unknown types get a fully transparent background (alpha 00) but still read
				// "Action".
				viewHolder.txt_action.setBackgroundColor(Color.parseColor("#00000000"));
				viewHolder.txt_action.setText("Action");

			}


		}

		// A new listener replaces the previous one on every bind, so a recycled row never keeps a
		// handler for its old item.
		viewHolder.txt_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int mPosition = (Integer) v.getTag();
				NotificatioItem mNotificatioItem = list_notification.get(mPosition);
				String strNotificationType = mNotificatioItem.getType();

				// A null or empty type makes the tap do nothing.
				if (strNotificationType == null) {
					return;
				} else if (strNotificationType.equalsIgnoreCase("")) {
					return;
				} else {
					// These types open the job detail screen in "Assigned" mode. The intent
					// carries the job number, the notification type, the send time and the
					// company, and isNominator is always false here.
					if (strNotificationType.equalsIgnoreCase("assignJob")
							|| strNotificationType.equalsIgnoreCase("amendJob")

							|| strNotificationType.equalsIgnoreCase("cronResponseReminder")

							|| strNotificationType.equalsIgnoreCase("paging")
							|| strNotificationType.equalsIgnoreCase("driverPaging")
							|| strNotificationType.equalsIgnoreCase("toj")) {
						Intent mIntent = new Intent(mContext, JobDetailActivity.class);
						mIntent.putExtra(KEY_SELECTED_MODE, "Assigned");
						mIntent.putExtra("FromWhere", "NotificationListing");
						mIntent.putExtra(KEY_JOB_NO, mNotificatioItem.getJobNo());
						mIntent.putExtra("pntype", strNotificationType);
						mIntent.putExtra("NotificationSendTime", list_notification.get(position).getNotificationSendTime());
						mIntent.putExtra(KEY_Company,mNotificatioItem.getCompanyName());

						mIntent.putExtra("isNominator", false);
						mIntent.putExtra("nominatorName", "");
						mContext.startActivity(mIntent);
					} else if (strNotificationType.equalsIgnoreCase("cronFirstReminder")) {

						// Each server action runs only when connectivity is available; when
						// offline the tap is silently ignored.
						if (AppUtility.isConnectivityAvailable(mContext)) {

							// The type sent to the server can differ from the notification type:
							// "cronFirstReminder" is acknowledged as "cronJobReminder1", and the
							// second reminder as "cronJobReminder2".
							new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(), "cronJobReminder1").execute();
						}
					} else if (strNotificationType.equalsIgnoreCase("cronSecondReminder")) {

						if (AppUtility.isConnectivityAvailable(mContext)) {

							new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(), "cronJobReminder2").execute();
						}

					} else if (strNotificationType.equalsIgnoreCase("arrivalFirstRemind")) {

						if (AppUtility.isConnectivityAvailable(mContext)) {

							new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(), "arrivalFirstRemind").execute();
						}

					} else if (strNotificationType.equalsIgnoreCase("arrivalSecondRemind")) {

						if (AppUtility.isConnectivityAvailable(mContext)) {

							new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(), "arrivalSecondRemind").execute();
						}

					} else if (strNotificationType.equalsIgnoreCase("systemCancel")) {
						// A noted flag of "1" posts a noted call with cancel type "system_cancel";
						// "2" acknowledges through the cron service instead.
						if (list_notification.get(mPosition).getIsNotedOrRead().equalsIgnoreCase("1")) {
							if (AppUtility.isConnectivityAvailable(mContext)) {
								new AsyncTaskMarkNoted(mNotificatioItem.getCompanyName(), mNotificatioItem.getJobNo(),"system_cancel").execute();
							}
						}
						else if (list_notification.get(mPosition).getIsNotedOrRead().equalsIgnoreCase("2")) {
							if (AppUtility.isConnectivityAvailable(mContext)) {
								new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(),"systemCancel").execute();
							}
						}
					} else if (strNotificationType.equalsIgnoreCase("systemCancelNominated")) {
						if (list_notification.get(mPosition).getIsNotedOrRead().equalsIgnoreCase("1")) {
							if (AppUtility.isConnectivityAvailable(mContext)) {
								new AsyncTaskMarkNoted(mNotificatioItem.getCompanyName(), mNotificatioItem.getJobNo(),"system_cancel").execute();
							}
						}
						else if (list_notification.get(mPosition).getIsNotedOrRead().equalsIgnoreCase("2")) {
							if (AppUtility.isConnectivityAvailable(mContext)) {
								new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(),"systemCancelNominated").execute();
							}
						}
					} else if (strNotificationType.equalsIgnoreCase("cancelJob")) {
						if (list_notification.get(mPosition).getIsNotedOrRead().equalsIgnoreCase("1")) {
							if (AppUtility.isConnectivityAvailable(mContext)) {
								// Customer cancellations use cancel type "reservation_cancel",
								// while both system-cancel types use "system_cancel".
								new AsyncTaskMarkNoted(mNotificatioItem.getCompanyName(), mNotificatioItem.getJobNo(),"reservation_cancel").execute();
							}
						}
						else if (list_notification.get(mPosition).getIsNotedOrRead().equalsIgnoreCase("2")) {
							if (AppUtility.isConnectivityAvailable(mContext)) {
								new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(), "cancelJob").execute();
							}
						}
					}

					else if (strNotificationType.equalsIgnoreCase("assignNominated")) {
						if (AppUtility.isConnectivityAvailable(mContext)) {

							new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(), "assignNominated").execute();
						}

					} else if (strNotificationType.equalsIgnoreCase("amendJobNominated")) {
						if (AppUtility.isConnectivityAvailable(mContext)) {

							new AsyncTaskAcknowledgeJob(mNotificatioItem.getJobNo(), "amendJobNominated").execute();
						}

					}

				}
			}
		});

		return convertView;
	}

	/**
	 * Holds a row's three text views so that rebinding avoids repeated lookups.
	 */
	class ViewHolder {
		TextView txt_msg;
		TextView txt_timestamp;
		TextView txt_action;
	}

	/**
	 * Posts notification_type, JobNo and the stored driver ID to WebRequest.cronService, then
	 * shows the server's message. The caller chooses the notification_type string, so one task
	 * serves every reminder and cancel type.
	 */
	class AsyncTaskAcknowledgeJob extends AsyncTask<Void, Void, Void> {
		ProgressDialog mProgressDialog;
		private String mResponseStr = "";
		private String mJobNo = "";
		private String notiType = ""; 

		AsyncTaskAcknowledgeJob(String jobNo, String notificationType) {
			this.mJobNo = jobNo;
			this.notiType = notificationType;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading flag is raised before the dialog opens and lowered in onPostExecute,
			// whatever the outcome.
			MyApplication.isNotificationListLoading = true;
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				String strDriverID = PreferenceUtils.getDriverID(mContext);
				List<BasicNameValuePair> mNameValuePairs = new ArrayList<BasicNameValuePair>();
				mNameValuePairs.add(new BasicNameValuePair("notification_type", notiType));
				mNameValuePairs.add(new BasicNameValuePair("JobNo", mJobNo));
				mNameValuePairs.add(new BasicNameValuePair("DriverID", strDriverID));

				// If the request fails, mResponseStr is null or "". The JSON parse in onPostExecute
				// then fails and the server error message is shown.
				mResponseStr = WebRequest.cronService(mNameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			MyApplication.isNotificationListLoading = false;

			// Any parse failure, including a missing "response" object or an empty reply, falls
			// through to the server error alert in the catch block.
			try {
				JSONObject jsonObject = new JSONObject(mResponseStr);
				JSONObject jsonObject_response = jsonObject.getJSONObject("response");

				// optString returns an empty string rather than null for a missing key, so this
				// test passes. If "success" is missing, getString then throws and the catch shows
				// the server error.
				if (jsonObject_response.optString("success") != null) {
					// On "0", a dialog appears only for the exact update-required message,
					// compared ignoring case; any other failure message shows nothing.
					if (jsonObject_response.getString("success").equalsIgnoreCase("0")) {

						String  appMessage = jsonObject_response.getString("message");
						if (appMessage.equalsIgnoreCase("You will need to update your app to new version to use it. Please install the new version by clicking \"Update\" button.")) {

							String  latest_url = jsonObject_response.getString("latest_url");
							// The update dialog receives the server's message and its latest_url.
							AppUtility.showBuildUpdateDialog(jsonObject_response.getString("message"), mActivity,latest_url);
						}
					} else if (jsonObject_response.getString("success").equalsIgnoreCase("1")) {

						// On "1" the server message is shown in a dialog that cannot be cancelled.
						// Tapping OK reloads the list through the activity's onResume, so the
						// acknowledged item's new state is fetched again.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("Cabora");
						builder.setMessage(jsonObject_response.getString("message")).setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										mActivity.runOnUiThread(new Runnable() {
											public void run() {
												mActivity.onResume();

											}
										});
										dialog.dismiss();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					} 
				}
			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
			}

		}
	}

	/**
	 * Posts company, driver ID, cancel type, job number and session ID to WebRequest.noted,
	 * marking a cancelled job as noted. The reply is checked for authorization before its message
	 * is shown.
	 */
	class AsyncTaskMarkNoted extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";
		private String company = "";
		private String JobCancelType = "";
		private String JobNo = "";

		public AsyncTaskMarkNoted( String company,String jobNo, String jobCancelType) {

			this.company = company;
			this.JobCancelType = jobCancelType;
			this.JobNo = jobNo;



		}

		@Override
		protected void onPreExecute() {
			MyApplication.isNotificationListLoading = true;
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..", true);

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<BasicNameValuePair> mNameValuePairs = new ArrayList<BasicNameValuePair>();
				mNameValuePairs.add(new BasicNameValuePair("company", company));
				mNameValuePairs.add(new BasicNameValuePair("JobDrvID", PreferenceUtils.getDriverID(mContext)));
				mNameValuePairs.add(new BasicNameValuePair("JobCancelType", JobCancelType));
				mNameValuePairs.add(new BasicNameValuePair("JobNo", JobNo));
				// The session ID is read from preferences at send time, not from the activity's
				// copy.
				mNameValuePairs.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mContext)));

				mResponseStr = WebRequest.noted(mNameValuePairs);

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// mProgressDialog is always set by onPreExecute before this runs, which is why no null
			// check is made here.
			mProgressDialog.dismiss();
			MyApplication.isNotificationListLoading = false;
			try {
				JSONObject jsonObject = new JSONObject(mResponseStr);
				JSONObject mJsonObject_response = jsonObject.getJSONObject("response");

				// authorize is checked before anything else. A missing key throws and shows the
				// server error message.
				if (mJsonObject_response.getString("authorize").equalsIgnoreCase("0")) {
					new SessionExpired(mActivity);
					return;

				}
				else {

					showAlertDialog(mJsonObject_response.getString("message") , mActivity);
				}
			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
			}

		}

		/**
		 * The OK button reloads the list through the activity's onResume so that the noted item is
		 * fetched again from the server.
		 */
		public void showAlertDialog(String Message, Activity activity) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setTitle("Cabora");
			alertDialog.setMessage(Message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mActivity.onResume();
						}
					});
				}
			});
			AlertDialog alertDialogShow = alertDialog.create();
			alertDialogShow.show();
		}
	}
}
