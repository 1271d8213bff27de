/*
 * Lets a driver type a reason for rejecting a job and sends it to the server with the status
 * "Rejected". onCreate reads the job number, company, notification type and send time from the
 * launching intent. The submit button checks that the reason is not empty and calls
 * invokeAcceptRejectWS, which picks one of two AsyncTasks by notification type. Each task shows a
 * progress dialog, posts form fields through WebRequest on a background thread, then reads the
 * "response" object on the UI thread: authorize "0" opens SessionExpired, success "0" shows the
 * server message, and success "1" shows it in the reject dialog. onResume and onPause write this
 * screen into the shared MyApplication fields that ScreenReceiver reads.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RejectjobActivity extends Activity implements MoveApplicationToBack {

	// UI Variables
	private ImageView btnViewBack;
	private Button btnViewSubmit;
	/**
	 * Intent extra keys; the caller must put the job number and company under these names before
	 * starting this screen.
	 */
	public static String Key_Job_JobNo = "Key_Job_JobNo";
	public static String Key_Company = "Key_Company";

	// Class Variables
	private Context mContext;
	/**
	 * Same object as this, set in onCreate; both inner tasks pass it as the activity that owns
	 * their dialogs and any SessionExpired prompt.
	 */
	private RejectjobActivity mRejectjobActivity;
	private String mJobNo = "";
	private String mCompany = "";
	/**
	 * Notification type from the intent; "toj" in any case sends the request to the TOJ endpoint,
	 * and anything else, including a missing extra, sends it to the standard one.
	 */
	private String mNotType = "";
	/**
	 * Read only by the TOJ task, which sends it as NotificationSendTime; it is "" when the intent
	 * has no such extra.
	 */
	private String mNotificationSendTime = "";

	private EditText edtTextReject;
	
	private Button btnViewChatSupport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reject_layout);

		// Fetch intent values
		mJobNo = getIntent().getStringExtra(Key_Job_JobNo);
		mCompany = getIntent().getStringExtra(Key_Company);

		try {
			mNotType = getIntent().getStringExtra("mNotType");
		} catch (Exception e) {

		}
		// Set to "" so the equalsIgnoreCase call in invokeAcceptRejectWS always has a non-null
		// receiver.
		if (mNotType == null) {
			mNotType = "";
		} 

		try {
			mNotificationSendTime = getIntent().getStringExtra("mNotificationSendTime");
		} catch (Exception e) {

		}
		// Same step, so the TOJ request always carries a non-null NotificationSendTime value.
		if (mNotificationSendTime == null) {
			mNotificationSendTime = "";
		} 

		// instantiate reference to this class
		mRejectjobActivity = this;
		edtTextReject = (EditText) findViewById(R.id.reject_editText);
		btnViewBack = (ImageView) findViewById(R.id.reject_backBtn);
		btnViewSubmit = (Button) findViewById(R.id.reject_btnViewSubmit);

		btnViewChatSupport = (Button) findViewById(R.id.job_list_chat_support);

		
		// Both tasks read mContext for the progress dialog and for the stored driver and session
		// IDs.
		mContext = this;
		
		
		btnViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnViewSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = edtTextReject.getEditableText().toString();
				// Only an exactly empty field is refused; a reason made only of spaces passes and
				// is sent as typed.
				if (reason.equalsIgnoreCase("")) {
					AppUtility.showAlertDialog("Please enter message.",
							RejectjobActivity.this, true);
				} else {

					// This screen always sends the status "Rejected", so the success path in both
					// tasks takes the showAlertDialogForReject branch.
					invokeAcceptRejectWS(mJobNo, "Rejected", reason, mCompany);
				}
			}
		});

		btnViewChatSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat support is opened through the static JobListActivity instance, not through
				// this screen.
				JobListActivity.msJobListActivity.openChatSupport();
			}
		});
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();		
		
		mContext = this;
		// Code outside this screen, such as ScreenReceiver, uses these shared fields to act on the
		// front activity; each resume overwrites the values the previous screen set.
		MyApplication.currentContext = this;
		MyApplication.currentActivity =  this;
		MyApplication.isAppinForground = true;
	}
	
	
	
	/*Override Abstract Methods*/
	@Override
	public void setApplicationToBackTray() {
		this.moveTaskToBack(true);
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the flag is cleared; currentActivity still points at this screen after it pauses.
		MyApplication.isAppinForground = false;
	}
	
	
	

	/**
	 * Without connectivity nothing is sent and an alert is shown instead. The driver ID is read
	 * from preferences at call time; the other values are copied into the task's own fields, so
	 * later edits on the screen do not change a request that has already started.
	 */
	public void invokeAcceptRejectWS(String pJobNumber, String pJobStatus,
			String pJobReason, String pCompany) {
		if (AppUtility.isConnectivityAvailable(mRejectjobActivity)) {
			// Example: an intent with mNotType "TOJ" selects AsyncTaskTojAcceptReject, while ""
			// selects AsyncTaskAcceptReject.
			if(mNotType.equalsIgnoreCase("toj")){
				new AsyncTaskTojAcceptReject(pJobNumber, pJobStatus, pJobReason,
						PreferenceUtils.getDriverID(mContext), pCompany)
						.execute();
			} else {
				new AsyncTaskAcceptReject(pJobNumber, pJobStatus, pJobReason,
						PreferenceUtils.getDriverID(mContext), pCompany)
						.execute();
			}
		} else {
			AppUtility
					.showAlertDialog(
							"Application requires working internet connection.",
							mRejectjobActivity, true);
		}
	}

	
	/*
	 * AsyncTask to invoke the TOJ accept/reject job web service
	 */
	class AsyncTaskTojAcceptReject extends AsyncTask<Void, Void, Void> {
		/**
		 * Created in onPreExecute and dismissed at the start of onPostExecute, so the dialog stays
		 * up for the whole request.
		 */
		private ProgressDialog mProgressDialog;
		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mJobStatus = "";
		private String mJobReason = "";
		private String mCompany = "";
		/**
		 * Stays "" if the request throws; the empty string then fails JSON parsing in
		 * onPostExecute, and the generic server error is shown.
		 */
		private String mResponseStr = "";

		public AsyncTaskTojAcceptReject(String pJobNumber, String pJobStatus,
				String pJobReason, String pJobDrvID, String pCompany) {
			this.mJobNumber = pJobNumber;
			this.mJobStatus = pJobStatus;
			this.mJobReason = pJobReason;
			this.mJobDrvID = pJobDrvID;
			this.mCompany = pCompany;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and builds the same fields as the standard task, plus the
			// NotificationSendTime pair.
			try {
				List<BasicNameValuePair> params_arr = new ArrayList<BasicNameValuePair>();

				params_arr
						.add(new BasicNameValuePair("JobDrvID",
								mJobDrvID));
				params_arr.add(new BasicNameValuePair("JobNo",
						mJobNumber));
				params_arr.add(new BasicNameValuePair("JobRejReason",
						mJobReason));
				params_arr
						.add(new BasicNameValuePair("JobStatus", mJobStatus));
				params_arr.add(new BasicNameValuePair("company",
						mCompany));
				params_arr.add(new BasicNameValuePair("NotificationSendTime",
						mNotificationSendTime));
				// The session ID is read at send time; the server answers with authorize "0" when
				// it does not accept it.
				params_arr.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mContext))); 
				mResponseStr = WebRequest.jobTojAcceptReject(params_arr);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before parsing, so it closes even when parsing fails below.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			try {
				// Expected shape: {"response": {"authorize": ..., "success": ..., "message":
				// ...}}. A non-JSON body or a missing key throws and goes to the catch.
				JSONObject mResponseJson = new JSONObject(mResponseStr)
						.getJSONObject("response");

				// authorize is checked first; when it is "0", success and message are never read.
				if(mResponseJson.getString("authorize").equalsIgnoreCase("0")){
					new SessionExpired(mRejectjobActivity);
				}else{

					// A success value other than "0" or "1" shows nothing at all.
					if (mResponseJson.getString("success")
							.equalsIgnoreCase("0")) {
						AppUtility.showAlertDialog(
								mResponseJson.getString("message"),
								mRejectjobActivity, true);
					} else if (mResponseJson.getString("success")
							.equalsIgnoreCase("1")) {
						if (mJobStatus != null
								&& mJobStatus.equalsIgnoreCase("Rejected")) {
							AppUtility
									.showAlertDialogForReject(
											mResponseJson
													.getString("message"),
											mRejectjobActivity, false);
						} else {
							AppUtility.showAlertDialog(
									mResponseJson.getString("message"),
									mRejectjobActivity, false);
						}

					}
				}

			} catch (Exception ex) {
				Log.e("", ex.toString());
				// Every failure here, including the empty response left by a failed request, ends
				// in this one generic message.
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mRejectjobActivity, true);
			}
		}
	}
	
	
	/*
	 * AsyncTask to invoke the accept/reject job web service
	 */
	class AsyncTaskAcceptReject extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mJobStatus = "";
		private String mJobReason = "";
		private String mCompany = "";
		/**
		 * Same "" fallback as the TOJ task when the request throws.
		 */
		private String mResponseStr = "";

		public AsyncTaskAcceptReject(String pJobNumber, String pJobStatus,
				String pJobReason, String pJobDrvID, String pCompany) {
			this.mJobNumber = pJobNumber;
			this.mJobStatus = pJobStatus;
			this.mJobReason = pJobReason;
			this.mJobDrvID = pJobDrvID;
			this.mCompany = pCompany;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Builds the same fields as the TOJ task without NotificationSendTime and posts them
			// to the standard accept/reject endpoint.
			try {
				List<BasicNameValuePair> params_arr = new ArrayList<BasicNameValuePair>();

				params_arr
						.add(new BasicNameValuePair("JobDrvID",
								mJobDrvID));
				params_arr.add(new BasicNameValuePair("JobNo",
						mJobNumber));
				params_arr.add(new BasicNameValuePair("JobRejReason",
						mJobReason));
				params_arr
						.add(new BasicNameValuePair("JobStatus", mJobStatus));
				params_arr.add(new BasicNameValuePair("company",
						mCompany));
				 
				params_arr.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mContext))); 
				mResponseStr = WebRequest.jobAcceptReject(params_arr);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			try {
				// The response is parsed and branched in the same way as in the TOJ task.
				JSONObject mResponseJson = new JSONObject(mResponseStr)
						.getJSONObject("response");

				if(mResponseJson.getString("authorize").equalsIgnoreCase("0")){
					new SessionExpired(mRejectjobActivity);
				}else{

					if (mResponseJson.getString("success")
							.equalsIgnoreCase("0")) {
						AppUtility.showAlertDialog(
								mResponseJson.getString("message"),
								mRejectjobActivity, true);
					} else if (mResponseJson.getString("success")
							.equalsIgnoreCase("1")) {
						if (mJobStatus != null
								&& mJobStatus.equalsIgnoreCase("Rejected")) {
							AppUtility
									.showAlertDialogForReject(
											mResponseJson
													.getString("message"),
											mRejectjobActivity, false);
						} else {
							AppUtility.showAlertDialog(
									mResponseJson.getString("message"),
									mRejectjobActivity, false);
						}
					}

				}
			} catch (Exception ex) {
				Log.e("", ex.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mRejectjobActivity, true);
			}
		}
	}
	

}
