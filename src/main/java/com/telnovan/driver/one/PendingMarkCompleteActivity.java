/*
 * Lists the driver's jobs that are pending completion and lets the driver mark one complete, start
 * its trip, or open its details. Each onResume reads the driver and session IDs and, if the device
 * is online, runs GetPendingJobsList. That task's onPostExecute parses the "response" object into
 * mJobList and binds a new GetPendingJobsListAdapter. Row buttons launch AsyncTaskMarkComplete or
 * AsyncTaskStartTrip. Each of these tasks shows a modal progress dialog, posts form pairs through
 * WebRequest in the background, then checks "authorize" before "success" on the main thread. A
 * successful mark-complete leads to FeedbackActivity through showFeedbackDialog.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.objModel.JobListBean;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PendingMarkCompleteActivity extends Activity{
	/**
	 * Filled once in onCreate with at most ten running-task entries.
	 */
	private List<ActivityManager.RunningTaskInfo> taskList;
	/**
	 * Replaced as a whole on each successful fetch; the adapter and every row click listener index
	 * into whichever list is current.
	 */
	private ArrayList<JobListBean> mJobList;
	private ImageView img_back;
	private ListView list_jobs;
	private TextView txt_header;
	/**
	 * mActivity and mContext both refer to this instance; the inner tasks use them for dialogs,
	 * preferences and intents.
	 */
	private Activity mActivity;
	private Context mContext;
	/**
	 * Refreshed from preferences on every onResume; the request tasks read preferences again
	 * themselves when they build their parameters.
	 */
	public String drvId = "";
	public String sessionId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_mark_complete);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		taskList = am.getRunningTasks(10);
		mContext = this;
		mActivity = this;		
		list_jobs = (ListView) findViewById(R.id.pending_mark_complete_list);
		img_back=(ImageView) findViewById(R.id.pending_mark_complete_imageView_back);
		txt_header=(TextView) findViewById(R.id.pending_mark_complete_headerTxt);
		// Fonts must be initialized before APP_LIGHT_TF is read here and before the adapter reads
		// APP_BOLD_TF and APP_LIGHT_TF for its rows.
		AppUtility.initializeAppFont(this);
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
		// Result code 201 is set before super.onBackPressed finishes the activity, so the caller
		// receives it; the header back arrow takes the same path.
		setResult(201);
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		// Registers this screen in the MyApplication statics; onPause clears only the foreground
		// flag, not currentActivity or currentContext.
		MyApplication.currentActivity = this;
		MyApplication.isAppinForground = true;
		MyApplication.currentContext = this;
		drvId = PreferenceUtils.getDriverID(mContext);
		sessionId = PreferenceUtils.getSessionID(mContext);
		
		// Runs on every resume, including a return from FeedbackActivity or JobDetailActivity, so
		// the list is refetched each time. When offline, no request is made and any previous
		// adapter stays in place.
		if (!AppUtility.isConnectivityAvailable(mContext)) {
			AppUtility.showAlertDialog("Application requires working internet connection.",
					this, true);
		} else
			new GetPendingJobsList().execute();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.isAppinForground = false;
	}

	/**
	 * Fetches the pending job list; mResponseStr stays null if the request throws.
	 */
	class GetPendingJobsList extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr;
		@Override
		protected void onPreExecute() {
			// Indeterminate dialog shown before the request; onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("JobDrvID", PreferenceUtils
						.getDriverID(mActivity)));
				param.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mActivity)));
				mResponseStr = WebRequest
						.pendingMarkCompleteJobs(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
				// If the request failed, mResponseStr is null and parsing fails here. The server
				// error message is shown, and the list keeps whatever adapter it had.
				try {
					// Parsing a null or malformed response, or reading a missing key, throws; the
					// catch below then shows the generic server error.
					JSONObject json = new JSONObject(mResponseStr)
							.getJSONObject("response");
					
					// "authorize" is checked first, so an unauthorized response leads to
					// SessionExpired whatever "success" says. A "success" value other than "0" or
					// "1" produces no visible change.
					if (json.getString("authorize").equalsIgnoreCase("0")) {
						// The object is created with the activity, and the local variable is not
						// used again.
						SessionExpired logOutSession = new SessionExpired(
								mActivity);
						
					} else if (json.getString("success").equalsIgnoreCase("0")) {
						AppUtility.showAlertDialog(json.getString("message"),
								mActivity, true);
					} else if (json.getString("success").equalsIgnoreCase("1")) {
						// mJobList must be assigned before setAdapter, because the adapter's
						// getCount and getView read it directly.
						mJobList = getParserModel(json);
						GetPendingJobsListAdapter adapter = new GetPendingJobsListAdapter();
						list_jobs.setAdapter(adapter);
						
					}
				} catch (Exception e) {
					Log.e("", e.toString());
					AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
				}
		}
	}
	
	/**
	 * Builds one JobListBean per "job_listing" entry, passing empty strings for the constructor
	 * slots this screen does not fill. Parsing stops at the first bad entry, and the beans built
	 * so far are returned. For example, with three entries where the second lacks "company", the
	 * list holds one bean. If "job_listing" is missing, the list is empty.
	 */
	public ArrayList<JobListBean> getParserModel(JSONObject jObj) {
		ArrayList<JobListBean> mJobsList = new ArrayList<JobListBean>();
		try {
			JSONArray jArr = jObj.getJSONArray("job_listing");
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject obj = jArr.getJSONObject(i);
				JobListBean object = new JobListBean(
						obj.getString("JobNo"), obj.getString("JobDate"),
						obj.getString("SrvcName"), obj.getString("JobDest"),
						obj.getString("JobTime"), obj.getString("SrvcID"), "",
						obj.getString("company"), obj.getString("jobTimeStatus"), obj.getString("NominatedDriverName"), obj.getString("flagMarkComplete"),"","","","","","");
				mJobsList.add(object);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return mJobsList;
	}
	
	/**
	 * Marks one job complete on the server; the service name is carried only so it can be
	 * forwarded to FeedbackActivity.
	 */
	class AsyncTaskMarkComplete extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";
		private String mJobNo = "";
		private String mCompany = "";
		private String serviceType = "";
		
		/**
		 * The job number and company identify the job in the request; service is kept only for the
		 * feedback screen.
		 */
		public AsyncTaskMarkComplete(String jobNo, String company, String service) {
			mJobNo = jobNo;
			mCompany = company;
			serviceType = service;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("JobDrvID", PreferenceUtils
						.getDriverID(mActivity)));
				// The request carries the driver ID, the job number, the company and the session
				// ID, all as form pairs.
				param.add(new BasicNameValuePair("JobNo", mJobNo));
				param.add(new BasicNameValuePair("company", mCompany));
				param.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mActivity)));
				// Exceptions are swallowed here, leaving mResponseStr null or "". Parsing then fails
				// in onPostExecute, which shows the server error message.
				mResponseStr = WebRequest.feedBackCheck(param);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			try {
				JSONObject json = new JSONObject(mResponseStr)
						.getJSONObject("response");
				// Same branching order as the list fetch: authorization first, then success "0" or
				// "1".
				if (json.getString("authorize").equalsIgnoreCase("0")) {
					SessionExpired logOutSession = new SessionExpired(
							mActivity);
				} else if (json.getString("success").equalsIgnoreCase("0")) {
					AppUtility.showAlertDialog(json.getString("message"),
							mActivity, true);
				} else if (json.getString("success").equalsIgnoreCase("1")) {
					// Only the success case moves on to feedback; a failure leaves the list
					// unchanged.
					showFeedbackDialog(json.getString("message"),
							mActivity, mJobNo, mCompany, serviceType);
				}
			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
			}
		}
	}
	
	/**
	 * Builds a non-cancelable dialog, so only Ok dismisses it. Ok opens FeedbackActivity with the
	 * job number, company and service type. This screen stays in the back stack and refetches its
	 * list when it resumes.
	 */
	public void showFeedbackDialog(String message, Activity activity,String jobNum,String currCompany,String serviceType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Telnovan");
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						Intent intent = new Intent(mContext,
								FeedbackActivity.class);
						intent.putExtra(FeedbackActivity.Key_Job_JobNo, jobNum);
						intent.putExtra(FeedbackActivity.Key_Company, currCompany);
						intent.putExtra(FeedbackActivity.Key_ServiceType, serviceType);
						startActivity(intent);
					}
				});
		AlertDialog dialogAlert = builder.create();
		dialogAlert.show();
	}
	
	/**
	 * Binds rows from mJobList by position, using the row_today_schedule layout.
	 */
	private class GetPendingJobsListAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		public GetPendingJobsListAdapter() {
			mInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mJobList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mJobList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Row IDs are simply list positions.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; fonts and the "Mark
			// Complete" label are set just once, when the row is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_today_schedule,
						arg2, false);
				holder = new ViewHolder();
				holder.txtViewDate = (TextView) convertView
						.findViewById(R.id.row_today_schedule_date);
				holder.txtViewStatus = (TextView) convertView
						.findViewById(R.id.row_today_schedule_departure);
				holder.txtViewAddress = (TextView) convertView
						.findViewById(R.id.row_today_schedule_address);
				holder.txtViewNominatedName = (TextView) convertView
						.findViewById(R.id.row_today_schedule_nominated_name);

				holder.btnViewStarted = (Button) convertView
						.findViewById(R.id.row_today_schedule_markStartBtn);
				holder.btnViewCompleted = (Button) convertView
						.findViewById(R.id.row_today_schedule_markCompleteBtn);
				holder.rlHeader = (RelativeLayout) convertView
						.findViewById(R.id.row_today_schedule_header);
				holder.ll_ViewGo = (LinearLayout) convertView
						.findViewById(R.id.row_today_schedule_imgArrow);
				holder.imgViewStatus = (ImageView) convertView
						.findViewById(R.id.row_today_status);
				holder.cameraImageView = (ImageView) convertView
						.findViewById(R.id.cameraImageView);

				holder.txtViewDate.setTypeface(AppUtility.APP_BOLD_TF);
				holder.txtViewStatus.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.txtViewAddress.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.txtViewNominatedName.setTypeface(AppUtility.APP_BOLD_TF);
				holder.btnViewCompleted.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.btnViewCompleted.setText("Mark Complete");
				holder.btnViewStarted.setTypeface(AppUtility.APP_LIGHT_TF);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions are stored as view tags so each click listener reads the row's current
			// position from the clicked view; recycled rows are re-tagged on every bind.
			holder.rlHeader.setTag(new Integer(position));
			// Visibility is reset on every bind because a recycled row may still carry state from
			// the job it showed before.
			holder.txtViewNominatedName.setVisibility(View.GONE);
			// set text values
			JobListBean bean = mJobList.get(position);

			// The job date and the formatted time are joined with no separator between them.
			String convrtDate = bean.getJobDate()
					+ AppUtility.getTime(bean.getJobTime());
			holder.txtViewDate.setText(convrtDate);
			holder.txtViewStatus.setText(bean.getSrvcName());
			holder.txtViewAddress.setText(bean.getJobDest());
			
			// set button visibility
			holder.btnViewCompleted.setTag(new Integer(position));
			holder.txtViewAddress.setVisibility(View.GONE);
			// Mark Complete is made visible again on each bind, undoing a hide left over from a
			// nominated-driver row that was recycled.
			holder.btnViewCompleted.setVisibility(View.VISIBLE);
			holder.cameraImageView.setVisibility(View.GONE);
			holder.imgViewStatus.setVisibility(View.GONE);
			// A job with jobTimeStatus "0" shows the status icon; all other jobs leave it hidden.
			if (bean.getJobTimeStatus().equalsIgnoreCase("0")) {
				holder.imgViewStatus.setVisibility(View.VISIBLE);
			}
			// Net effect: the address is visible on every row.
			holder.txtViewAddress.setVisibility(View.VISIBLE);
			holder.btnViewStarted.setTag(new Integer(position));
			holder.btnViewStarted.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "He", Toast.LENGTH_SHORT).show();
					Integer pos = (Integer) v.getTag();
					JobListBean object = mJobList.get(pos);
					if (!AppUtility.isConnectivityAvailable(mActivity)) {
						AppUtility.showAlertDialog(
								"Application requires working internet connection.", mActivity,
								true);
					} else {
						// The trip is started with "0.0" for both latitude and longitude; the
						// session and driver IDs come from preferences.
						new AsyncTaskStartTrip(object.getmJobNo(),
								PreferenceUtils.getSessionID(mContext),
								object.getCompany(), PreferenceUtils
										.getDriverID(mActivity), "0.0", "0.0")
								.execute();
					}

				}
			});
			holder.btnViewCompleted.setTag(new Integer(position));
			holder.btnViewCompleted.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer pos = (Integer) v.getTag();
					JobListBean object = mJobList.get(pos);
					if (!AppUtility.isConnectivityAvailable(mActivity)) {
						AppUtility.showAlertDialog(
								"Application requires working internet connection.", mActivity,
								true);
					} else {
						// The service name is passed as the service type that FeedbackActivity
						// later receives.
						new AsyncTaskMarkComplete(object.getmJobNo(),
								object.getCompany(),object.getSrvcName()).execute();
					}

				}
			});

			// A flagMarkComplete value of "0" shows the nominated driver's name and hides Mark
			// Complete for that row.
			if (mJobList.get(position).getIsNominator()
					.equalsIgnoreCase("0")) {
				holder.txtViewNominatedName.setText("Nominated Driver: "
						+ mJobList.get(position).getNominatorName());
				holder.txtViewNominatedName.setVisibility(View.VISIBLE);
				holder.btnViewCompleted.setVisibility(View.GONE);
			}
			// A header tap opens JobDetailActivity in schedule mode with the job number and
			// company. It also passes isNominator true with the name when the flag is "0", and
			// false with an empty name otherwise.
			holder.rlHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer position = (Integer) v.getTag();
					JobListBean obj = mJobList.get(position);
					Intent intent = new Intent(mActivity,
							JobDetailActivity.class);
					intent.putExtra("KEY_SELECTED_MODE",
							JobDetailActivity.SELECTED_MODE_SCHEDULE);
					intent.putExtra("FromWhere", "JobListing");
					intent.putExtra("Activity", "Pending");
					intent.putExtra("KEY_JOB_NO",
							obj.getmJobNo());
					intent.putExtra("KEY_Company",
							obj.getCompany());
					if (obj.getIsNominator().equalsIgnoreCase("0")) {
						intent.putExtra("isNominator", true);
						intent.putExtra("nominatorName",
								obj.getNominatorName());
					} else {
						intent.putExtra("isNominator", false);
						intent.putExtra("nominatorName", "");
					}
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches view lookups for a row, created once per inflated view and reused through its tag.
	 */
	private class ViewHolder {
		private TextView txtViewDate;
		private TextView txtViewStatus;
		private TextView txtViewAddress;
		private TextView txtViewNominatedName;
		private ImageView imgViewStatus;
		private Button btnViewStarted;
		private Button btnViewCompleted;
		private RelativeLayout rlHeader;
		private LinearLayout ll_ViewGo;
		private ImageView cameraImageView;
	}
	
	/**
	 * Sends a start-trip request for one job with the given coordinates. doInBackground reads the
	 * session ID from preferences when the request is sent.
	 */
	class AsyncTaskStartTrip extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mCompany = "";
		private String SessionId = "";
		private String mResponseStr = "";
		private String latitude = "";
		private String longitude = "";

		public AsyncTaskStartTrip(String jobNumber, String sessionId,
				String comapny, String jobDrvID, String lat, String longitude) {
			mJobNumber = jobNumber;
			this.SessionId = sessionId;
			mCompany = comapny;
			mJobDrvID = jobDrvID;
			this.latitude = lat;
			this.longitude = longitude;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		};

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("JobNo", mJobNumber));
				param.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mContext)));
				param.add(new BasicNameValuePair("company", mCompany));
				param.add(new BasicNameValuePair("DriverID", mJobDrvID));
				param.add(new BasicNameValuePair("latitude", latitude));
				param.add(new BasicNameValuePair("longitude", longitude));
				mResponseStr = WebRequest.startTrip(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses only if the dialog exists and is still showing.
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			try {
				JSONObject json = new JSONObject(mResponseStr)
						.getJSONObject("response");
				// Authorization is checked first. A failure message goes through
				// showAlertPagingDialog, and a success message through showAlertDialog with false
				// as its last argument.
				if (json.getString("authorize").equalsIgnoreCase("0")) {
					SessionExpired logOutSession = new SessionExpired(
							(Activity) mContext);

				} else if (json.getString("success").equalsIgnoreCase("0")) {
					AppUtility.showAlertPagingDialog(
							json.getString("message"), (Activity) mContext,
							true);
				} else if (json.getString("success").equalsIgnoreCase("1")) {
					AppUtility.showAlertDialog(json.getString("message"),
							(Activity) mContext, false);
				}
			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
			}

		}

	}

}
