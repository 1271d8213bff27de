/*
 * Shows the drivers nominated for one job in a spinner and sends the chosen driver to the server
 * as the job's assigned driver. On creation, upDateJobDetailUI reads the job number, company,
 * status and notification type from the launching extras, wires the buttons and starts
 * AsyncTaskNominatedDrivers, which fills nominated_driver_list and the spinner. Pressing Accept
 * picks one of four accept tasks by the notification type, and each posts the job fields plus the
 * chosen driver id and shows the server's message. Every task shows a progress dialog before its
 * request and handles the reply on the UI thread. A reply with authorize "0" hands control to
 * SessionExpired instead.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovan.objModel.NominatedDriverBean;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements MoveApplicationToBack so that shared code holding MyApplication.currentActivity can
 * push this task to the background; onResume keeps that reference pointing at this screen.
 */
public class NominatedDriverListActivity extends Activity implements MoveApplicationToBack{

	private Spinner spinner_drivers;
	private Button btnViewAccept, btnViewChatSupport;
	private TextView txtViewHeader, txtViewPleaseSelect, txtSelsectDriver;
	/**
	 * Filled by AsyncTaskNominatedDrivers in the order the server sends the drivers. The Accept
	 * handler indexes it by spinner position, and while it is empty Accept offers to reload it
	 * instead of submitting.
	 */
	private ArrayList<NominatedDriverBean> nominated_driver_list;
	private ImageView imgViewback;
	/**
	 * Snapshot of up to ten running tasks, taken once in onCreate.
	 */
	private List<ActivityManager.RunningTaskInfo> taskList;
	/**
	 * NotiType selects which accept endpoint the Accept button calls and is never left null.
	 * mNotificationSendTime is read by the paging tasks from their background threads.
	 */
	private String strJobNo, mCompany,currentType, NotiType = "", mNotificationSendTime = "";
	String mFilter = "assigned",mFilterScheduleComp = "";
	int[] mFromDate = AppConstants.CAL_FROM_DATE_Array,mToDate = AppConstants.CAL_TO_DATE_Array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nominated_driver_list);

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks the system for at most ten running tasks, most recent first, and keeps them in
		// taskList.
		taskList = am.getRunningTasks(10);
		// All job fields come from the launching intent's extras; upDateJobDetailUI reads them and
		// builds the rest of the screen.
		Bundle b = getIntent().getExtras();
		upDateJobDetailUI(b);
	}

	/**
	 * Copies the job fields out of the bundle into the activity, binds the views and listeners,
	 * and starts the first driver-list request. A fresh empty nominated_driver_list is created
	 * here, so the spinner contents come only from the request started here or from a later retry.
	 */
	public void upDateJobDetailUI(Bundle b){
		// fetching data from previous screen (currentType -- job status).
		this.strJobNo = b.getString("JobNo");
		this.mCompany = b.getString("Company");
		this.currentType = b.getString("JobStatus");
		try {
			NotiType  = b.getString("NotiType");
		} catch (Exception e2) {
			e2.printStackTrace();
			NotiType="";
		}

		// Bundle.getString returns null for an absent key, so NotiType is forced to empty. The
		// Accept handler calls equalsIgnoreCase on it and would otherwise throw; the empty value
		// falls through to the plain accept task.
		if (NotiType == null) {NotiType = "";}

		try {
			// Empty when the extra is absent, as from the job list: the paging requests send it as
			// it is, and a null value would make them fail before anything is sent.
			mNotificationSendTime = b.getString("mNotificationSendTime", "");
		} catch (Exception e2) {}

		imgViewback = (ImageView) findViewById(R.id.nominated_driver_imageView_back);
		txtViewHeader = (TextView) findViewById(R.id.nominated_driver_headerTxt);
		txtViewPleaseSelect = (TextView) findViewById(R.id.nominated_driver_select_text);
		btnViewAccept = (Button) findViewById(R.id.nominated_driver_btnAccept);
		btnViewChatSupport = (Button) findViewById(R.id.nominated_driver_chat_support);
		spinner_drivers = (Spinner) findViewById(R.id.nominated_driver_spinner);

		// Created before the request below is started so that onPostExecute always has a list to
		// append to.
		nominated_driver_list = new ArrayList<NominatedDriverBean>();

		txtViewHeader.setTypeface(AppUtility.APP_LIGHT_TF);
		txtViewPleaseSelect.setTypeface(AppUtility.APP_BOLD_TF);
		btnViewAccept.setTypeface(AppUtility.APP_LIGHT_TF);

		imgViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow and the system back key both end the screen with result code 133,
				// so the caller sees the same result either way.
				setResult(133);
				finish();
			}
		});

		btnViewAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty list means the load failed or returned no drivers, so Accept does not
				// submit but offers to reload.
				if(nominated_driver_list != null && nominated_driver_list.size() > 0){
					int i = spinner_drivers.getSelectedItemPosition();
					// Position 0 is treated as no driver chosen, and nothing is sent.
					if(i == 0){
						AppUtility.showAlertDialog("Please select a driver for the job.", NominatedDriverListActivity.this, true);
					} else {
						// The spinner position is used directly as the list index to fetch the
						// driver id.
						String assignedDriverId = nominated_driver_list.get(i).getDriverId();

						// Matching is case-insensitive. "paging", "driverPaging" and "toj" each
						// pick their own endpoint, and any other value, including the empty
						// default, uses the plain accept-reject request. All four get an empty
						// rejection reason and the logged-in driver's id as JobDrvID.
						if (NotiType.equalsIgnoreCase("paging")) {
							new AsyncTaskPagingAcceptReject(strJobNo,
									currentType, "", PreferenceUtils.getDriverID(NominatedDriverListActivity.this),
									mCompany,assignedDriverId).execute();
						}else if(NotiType.equalsIgnoreCase("driverPaging")){
							new AsyncTaskDriverPagingAcceptReject2 (strJobNo,
									currentType, "", PreferenceUtils.getDriverID(NominatedDriverListActivity.this),
									mCompany,assignedDriverId).execute();

						}else if (NotiType.equalsIgnoreCase("toj")) {
							new AsyncTaskTojAcceptReject(strJobNo,
									currentType, "", PreferenceUtils.getDriverID(NominatedDriverListActivity.this),
									mCompany,assignedDriverId).execute();
						}else {
							new AsyncTaskAcceptReject(strJobNo,
									currentType, "", PreferenceUtils.getDriverID(NominatedDriverListActivity.this),
									mCompany,assignedDriverId).execute();
						}
					}
				} else {
					// The Retry button runs the same connectivity check as the initial load, then
					// starts a new AsyncTaskNominatedDrivers with the stored driver and session
					// ids.
					new  AlertDialog.Builder(NominatedDriverListActivity.this)
					.setTitle("Error")
					.setMessage("Server error!\nPlease try again")
					.setPositiveButton("Retry",  new  DialogInterface.OnClickListener()  {
						public  void  onClick(DialogInterface  dialog,  int  which)  {
							dialog.dismiss();
							if (!AppUtility.isConnectivityAvailable(NominatedDriverListActivity.this)) {
								AppUtility
								.showAlertDialog(
										"Application requires working internet connection.",
										NominatedDriverListActivity.this,
										true);
							} else {			
								String driverId = PreferenceUtils.getDriverID(NominatedDriverListActivity.this);
								String sessionId = PreferenceUtils.getSessionID(NominatedDriverListActivity.this);
								new AsyncTaskNominatedDrivers(driverId, sessionId).execute();
							}
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();

				}
			}
		});

		// Requesting nominated driver list
		if (!AppUtility.isConnectivityAvailable(NominatedDriverListActivity.this)) {
			// Without connectivity only an alert is shown and no request starts. The list stays
			// empty, so Accept later offers the retry.
			AppUtility
			.showAlertDialog(
					"Application requires working internet connection.",
					NominatedDriverListActivity.this,
					true);
		} else {			
			String driverId = PreferenceUtils.getDriverID(NominatedDriverListActivity.this);
			String sessionId = PreferenceUtils.getSessionID(NominatedDriverListActivity.this);
			new AsyncTaskNominatedDrivers(driverId, sessionId).execute();
		}

		// Open chat screen.
		btnViewChatSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates to the job list screen through its static msJobListActivity reference,
				// so that screen must have set it.
				JobListActivity.msJobListActivity.openChatSupport();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the app's current context and activity so that shared code acts
		// on it; onPause clears only the foreground flag.
		MyApplication.currentContext = this;
		MyApplication.currentActivity = this;
		MyApplication.isAppinForground = true;
	}
	
	@Override
	public void setApplicationToBackTray() {
		// Moves the whole task behind other apps without finishing this activity, so it resumes
		// where it was.
		moveTaskToBack(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.isAppinForground = false;
	}
	
	public void onBackPressed() {
		setResult(133);
		finish();
	}
	
	/**
	 * Loads the nominated drivers for the activity's mCompany using the given driver and session
	 * ids. On the UI thread it turns the JSON reply into NominatedDriverBean entries and a spinner
	 * adapter.
	 */
	class AsyncTaskNominatedDrivers extends AsyncTask<Void, Void, Void>{

		private ProgressDialog mProgressDialog;
		/**
		 * Starts empty. If the request throws, it stays empty, and parsing it in onPostExecute
		 * fails into the catch, which only logs.
		 */
		private String mResponseStr="";
		String DriverID;
		String SessionId;

		public AsyncTaskNominatedDrivers(String driverId, String sessionId) {
			super();
			this.DriverID = driverId;
			this.SessionId = sessionId;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(NominatedDriverListActivity.this, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Any exception here is swallowed, which leaves mResponseStr empty for onPostExecute
			// to reject.
			try{
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("DriverID",DriverID));
				nameValuePairs.add(new BasicNameValuePair("SessionId",SessionId));
				nameValuePairs.add(new BasicNameValuePair("company",mCompany));
				mResponseStr = WebRequest.getNominatedDrivers(nameValuePairs);
			} catch(Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before parsing so that a parse error caught below cannot leave the dialog
			// on screen.
			mProgressDialog.dismiss();//dismiss the progressbar
			try{
				// The expected reply has the form
				// {"response":{"authorize":"1","success":"1","nominated_drivers":[{"DrvID":"7","DrvName":"A"}]}},
				// which adds one bean with id "7".
				JSONObject jsonObject = new JSONObject(mResponseStr);
				JSONObject object = jsonObject.getJSONObject("response");
				String authorize = object.getString("authorize");
				// authorize "0" means the session is no longer valid; SessionExpired takes over
				// and nothing else is parsed.
				if(authorize.equalsIgnoreCase("0")){
					new SessionExpired(NominatedDriverListActivity.this);
					return;
				}

				// Only "1" counts as success; any other value shows the server's message in an
				// alert and leaves the list untouched.
				boolean isSuccess = object.getString("success").equalsIgnoreCase("1")? true:false;
				if(!isSuccess){
					String message = object.getString("message");
					AppUtility.showAlertDialog(message, NominatedDriverListActivity.this, false);
				} else {
					JSONArray jsonArray =	object.getJSONArray("nominated_drivers");
					// An empty array sets no adapter and shows no dialog, so the spinner stays
					// empty and Accept takes its retry path.
					if(jsonArray != null && jsonArray.length() > 0){
						for(int i = 0 ; i < jsonArray.length(); i++){
							String strDriverId = jsonArray.getJSONObject(i).getString("DrvID");
							String strDriverName = jsonArray.getJSONObject(i).getString("DrvName");
							NominatedDriverBean bean = new NominatedDriverBean(strDriverId, strDriverName);
							// Entries are appended to the existing list rather than replacing it.
							nominated_driver_list.add(bean);
						}
						if(nominated_driver_list != null && nominated_driver_list.size() > 0){
							// The adapter receives "Select Driver" as its prompt text along with
							// the list, and the Accept handler treats spinner position 0 as that
							// unselected state.
							SpinnerAdapter spadapter = new SpinnerAdapter(NominatedDriverListActivity.this, nominated_driver_list, "Select Driver");
							spinner_drivers.setAdapter(spadapter);
						} else {
							new  AlertDialog.Builder(NominatedDriverListActivity.this)
							.setTitle("Error")
							.setMessage("Server error!\nPlease try again")
							.setPositiveButton("Retry",  new  DialogInterface.OnClickListener()  {
								public  void  onClick(DialogInterface  dialog,  int  which)  {
									dialog.dismiss();
									if (!AppUtility.isConnectivityAvailable(NominatedDriverListActivity.this)) {
										AppUtility
										.showAlertDialog(
												"Application requires working internet connection.",
												NominatedDriverListActivity.this,
												true);
									} else {			
										String driverId = PreferenceUtils.getDriverID(NominatedDriverListActivity.this);
										String sessionId = PreferenceUtils.getSessionID(NominatedDriverListActivity.this);
										new AsyncTaskNominatedDrivers(driverId, sessionId).execute();
									}
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();

						}
					}
				}
			} catch(Exception ex){
				// Parse failures, including the empty response left by a failed request, are only
				// logged here, and no dialog is shown.
				Log.e("", ex.toString());
			}
		}
	}

	/**
	 * Plain accept-reject request, used when NotiType matches none of the paging types. It shadows
	 * the activity's mCompany with its own copy and, unlike the three paging tasks, sends no
	 * NotificationSendTime.
	 */
	class AsyncTaskAcceptReject extends AsyncTask<Void, Void, Void>{

		private ProgressDialog mProgressDialog;
		/**
		 * Held per task, so the values captured when Accept was pressed are the ones sent even if
		 * the activity fields change afterwards.
		 */
		private String mJobDrvID = "", mJobNumber = "", mJobStatus = "", mJobReason = "", mCompany = "", 
				jobAssignedDrvID = "", mResponseStr = "";

		public AsyncTaskAcceptReject( String jobNumber,String jobStatus, String mJobReason,
				String jobDrvID, String company, String jobAssignedDrvID) {
			super();
			this.mJobNumber = jobNumber;
			this.mJobStatus = jobStatus;
			this.mJobReason = mJobReason;
			this.mJobDrvID = jobDrvID;
			this.mCompany = company;
			this.jobAssignedDrvID = jobAssignedDrvID;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(NominatedDriverListActivity.this, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("JobDrvID",mJobDrvID));
				nameValuePairs.add(new BasicNameValuePair("JobNo",mJobNumber));
				nameValuePairs.add(new BasicNameValuePair("JobRejReason",mJobReason));
				nameValuePairs.add(new BasicNameValuePair("JobStatus",mJobStatus));
				nameValuePairs.add(new BasicNameValuePair("company",mCompany));
				nameValuePairs.add(new BasicNameValuePair("JobAssignedDrvID",jobAssignedDrvID));
				// The session id is read from preferences at request time rather than passed in.
				nameValuePairs.add(new BasicNameValuePair("SessionId",PreferenceUtils.getSessionID(NominatedDriverListActivity.this)));
				mResponseStr = WebRequest.jobAcceptReject(nameValuePairs);
			} catch(Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();//dismiss the progressbar
			try{
				JSONObject jsonObject = new JSONObject(mResponseStr);
				String message;
				JSONObject object = jsonObject.getJSONObject("response");
				String authorize = object.getString("authorize");
				if(authorize.equalsIgnoreCase("0")){
					new SessionExpired(NominatedDriverListActivity.this);
					return;
				}
				// success is read twice. "0" shows the message with true as the third argument,
				// and "1" shows it with false. Any other value, such as "2", makes both flags
				// false, and nothing is shown.
				boolean isFailure = object.getString("success").equalsIgnoreCase("0") ? true: false;
				boolean isSuccess =  object.getString("success").equalsIgnoreCase("1") ? true : false;

				if(isFailure){
					message = object.getString("message");
					AppUtility.showAlertDialog(message, NominatedDriverListActivity.this, true);
				}else if(isSuccess) {
					message = object.getString("message");
					AppUtility.showAlertDialog(message, NominatedDriverListActivity.this, false);
				}
			} catch(Exception ex){
				Log.e("", ex.toString());
				// Reached for an unparseable or incomplete reply, including the empty string left
				// by a failed request; it shows the app's generic server error.
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, NominatedDriverListActivity.this, true);
			}
		}
	}


	/**
	 * Variant chosen for NotiType "driverPaging". It adds the activity's mNotificationSendTime to
	 * the request and reports a failure reply with the paging alert.
	 */
	class AsyncTaskDriverPagingAcceptReject2 extends AsyncTask<Void, Void, Void>{

		private ProgressDialog mProgressDialog;
		private String mJobDrvID = "", mJobNumber = "", mJobStatus = "", mJobReason = "", mCompany = "",	jobAssignedDrvID = "", mResponseStr = "";

		public AsyncTaskDriverPagingAcceptReject2( String jobNumber,String jobStatus, String mJobReason,String jobDrvID, String company, String jobAssignedDrvID) {
			super();
			this.mJobNumber = jobNumber;
			this.mJobStatus = jobStatus;
			this.mJobReason = mJobReason;
			this.mJobDrvID = jobDrvID;
			this.mCompany = company;
			this.jobAssignedDrvID = jobAssignedDrvID;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(NominatedDriverListActivity.this, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("JobDrvID",mJobDrvID));
				nameValuePairs.add(new BasicNameValuePair("JobNo",mJobNumber));
				nameValuePairs.add(new BasicNameValuePair("JobRejReason",mJobReason));
				nameValuePairs.add(new BasicNameValuePair("JobStatus",mJobStatus));
				nameValuePairs.add(new BasicNameValuePair("company",mCompany));
				// Read from the activity field on the background thread at the time of sending.
				nameValuePairs.add(new BasicNameValuePair("NotificationSendTime",mNotificationSendTime));
				nameValuePairs.add(new BasicNameValuePair("JobAssignedDrvID",jobAssignedDrvID));
				nameValuePairs.add(new BasicNameValuePair("SessionId",PreferenceUtils.getSessionID(NominatedDriverListActivity.this)));
				mResponseStr = WebRequest.jobDriverPagingAcceptReject(nameValuePairs);
			} catch(Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();//dismiss the progressbar
			try{
				JSONObject jsonObject = new JSONObject(mResponseStr);
				String message;
				JSONObject object = jsonObject.getJSONObject("response");
				String authorize = object.getString("authorize");
				if(authorize.equalsIgnoreCase("0")){
					new SessionExpired(NominatedDriverListActivity.this);
					return;
				}
				boolean isFailure = object.getString("success").equalsIgnoreCase("0") ? true: false;
				boolean isSuccess =  object.getString("success").equalsIgnoreCase("1") ? true : false;

				if(isFailure){
					message = object.getString("message");
					// Failure replies use showAlertPagingDialog, while success still uses the
					// ordinary alert.
					AppUtility.showAlertPagingDialog(message, NominatedDriverListActivity.this, true);
				}else if(isSuccess) {
					message = object.getString("message");
					AppUtility.showAlertDialog(message, NominatedDriverListActivity.this, false);
				}
			} catch(Exception ex){
				Log.e("", ex.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, NominatedDriverListActivity.this, true);
			}
		}
	}

	/**
	 * Variant chosen for NotiType "paging". It uses the same fields and reply handling as the
	 * driver-paging task and posts through WebRequest.jobPagingAcceptReject.
	 */
	class AsyncTaskPagingAcceptReject extends AsyncTask<Void, Void, Void>{

		private ProgressDialog mProgressDialog;
		private String mJobDrvID = "", mJobNumber = "", mJobStatus = "", mJobReason = "", mCompany = "", 
				jobAssignedDrvID = "", mResponseStr = "";

		public AsyncTaskPagingAcceptReject( String jobNumber,String jobStatus, String mJobReason,
				String jobDrvID, String company, String jobAssignedDrvID) {
			super();
			this.mJobNumber = jobNumber;
			this.mJobStatus = jobStatus;
			this.mJobReason = mJobReason;
			this.mJobDrvID = jobDrvID;
			this.mCompany = company;
			this.jobAssignedDrvID = jobAssignedDrvID;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(NominatedDriverListActivity.this, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("JobDrvID",mJobDrvID));
				nameValuePairs.add(new BasicNameValuePair("JobNo",mJobNumber));
				nameValuePairs.add(new BasicNameValuePair("JobRejReason",mJobReason));
				nameValuePairs.add(new BasicNameValuePair("JobStatus",mJobStatus));
				nameValuePairs.add(new BasicNameValuePair("company",mCompany));
				nameValuePairs.add(new BasicNameValuePair("NotificationSendTime",mNotificationSendTime));
				nameValuePairs.add(new BasicNameValuePair("JobAssignedDrvID",jobAssignedDrvID));
				nameValuePairs.add(new BasicNameValuePair("SessionId",PreferenceUtils.getSessionID(NominatedDriverListActivity.this)));
				mResponseStr = WebRequest.jobPagingAcceptReject(nameValuePairs);
			} catch(Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();//dismiss the progressbar
			try{
				JSONObject jsonObject = new JSONObject(mResponseStr);
				String message;
				JSONObject object = jsonObject.getJSONObject("response");
				String authorize = object.getString("authorize");
				if(authorize.equalsIgnoreCase("0")){
					new SessionExpired(NominatedDriverListActivity.this);
					return;
				}
				boolean isFailure = object.getString("success").equalsIgnoreCase("0") ? true: false;
				boolean isSuccess =  object.getString("success").equalsIgnoreCase("1") ? true : false;

				if(isFailure){
					message = object.getString("message");
					AppUtility.showAlertPagingDialog(message, NominatedDriverListActivity.this, true);
				}else if(isSuccess) {
					message = object.getString("message");
					AppUtility.showAlertDialog(message, NominatedDriverListActivity.this, false);
				}
			} catch(Exception ex){
				Log.e("", ex.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, NominatedDriverListActivity.this, true);
			}
		}
	}

	/**
	 * Variant chosen for NotiType "toj". It posts through WebRequest.jobTojAcceptReject with the
	 * same fields as the paging tasks.
	 */
	class AsyncTaskTojAcceptReject extends AsyncTask<Void, Void, Void>{

		private ProgressDialog mProgressDialog;
		private String mJobDrvID = "", mJobNumber = "", mJobStatus = "", mJobReason = "", mCompany = "", 
				jobAssignedDrvID = "", mResponseStr = "";

		public AsyncTaskTojAcceptReject( String jobNumber,String jobStatus, String mJobReason,
				String jobDrvID, String company, String jobAssignedDrvID) {
			super();
			this.mJobNumber = jobNumber;
			this.mJobStatus = jobStatus;
			this.mJobReason = mJobReason;
			this.mJobDrvID = jobDrvID;
			this.mCompany = company;
			this.jobAssignedDrvID = jobAssignedDrvID;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(NominatedDriverListActivity.this, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("JobDrvID",mJobDrvID));
				nameValuePairs.add(new BasicNameValuePair("JobNo",mJobNumber));
				nameValuePairs.add(new BasicNameValuePair("JobRejReason",mJobReason));
				nameValuePairs.add(new BasicNameValuePair("JobStatus",mJobStatus));
				nameValuePairs.add(new BasicNameValuePair("company",mCompany));
				// Null is replaced with an empty string at send time as well, so this request
				// always carries the field.
				nameValuePairs.add(new BasicNameValuePair("NotificationSendTime",mNotificationSendTime == null? "":mNotificationSendTime));
				nameValuePairs.add(new BasicNameValuePair("JobAssignedDrvID",jobAssignedDrvID));
				nameValuePairs.add(new BasicNameValuePair("SessionId",PreferenceUtils.getSessionID(NominatedDriverListActivity.this)));
				mResponseStr = WebRequest.jobTojAcceptReject(nameValuePairs);
			} catch(Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();//dismiss the progressbar
			try{
				JSONObject jsonObject = new JSONObject(mResponseStr);

				String message;
				JSONObject object = jsonObject.getJSONObject("response");
				String authorize = object.getString("authorize");
				if(authorize.equalsIgnoreCase("0")){
					new SessionExpired(NominatedDriverListActivity.this);
					return;
				}
				boolean isFailure = object.getString("success").equalsIgnoreCase("0") ? true: false;
				boolean isSuccess =  object.getString("success").equalsIgnoreCase("1") ? true : false;

				if(isFailure) {
					message = object.getString("message");
					// As in the paging tasks, failure uses the paging alert and success the
					// ordinary one.
					AppUtility.showAlertPagingDialog(message, NominatedDriverListActivity.this, true);
				}else if(isSuccess) {
					message = object.getString("message");
					AppUtility.showAlertDialog(message, NominatedDriverListActivity.this, false);
				}
			} catch(Exception ex){
				Log.e("", ex.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, NominatedDriverListActivity.this, true);
			}
		}
	}

}
