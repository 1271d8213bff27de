package com.telnovan.driver.one.job;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telnovan.driver.one.FeedbackActivity;
import com.telnovan.driver.one.JobDetailActivity;
import com.telnovan.driver.one.JobListActivity;
import com.telnovan.driver.one.JobListWebService;
import com.telnovan.driver.one.MyApplication;
import com.telnovan.driver.one.R;
import com.telnovan.driver.one.SessionExpired;
import com.telnovan.driver.one.TOJActivity;
import com.telnovan.driver.one.location.LocationFatchClass;
import com.telnovan.objModel.JobDetailBean;
import com.telnovan.objModel.JobListBean;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.MediaFetcherUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for both tab buttons; onClick tells them apart by
 * comparing the view reference.
 */
public class TodayFragment extends Fragment implements OnClickListener {

	private View rootView;
	private FragCommunicater mMoveOn;
	private Activity mActivity;
	/**
	 * Replaced as a whole by onDataCallback. The adapter and every row listener read this field
	 * when they run, so a position always indexes into the list from the latest fetch.
	 */
	private ArrayList<JobListBean> mJobList;
	/**
	 * Stays null until the first camera tap assigns it, because getView and the mark-complete
	 * listener each declare a local of the same name. AsyncTaskJobDetail also reads its job
	 * number, company and type.
	 */
	private JobListBean jobListBean;
	/**
	 * Recreated on each initializeGUI, and null before the first one, which is why
	 * invokeTodayCalenderSort checks it.
	 */
	public JobListWebService mJobWS;
	private ListView mListView;
	public Button btnViewSchedule;
	private Button btnViewCompleted;
	private MediaFetcherUtility mMediaFetcherUtil;
	/**
	 * Static reference set at the end of initializeGUI; the tasks read msTodayFragment.mContext
	 * through it, which resolves to the same static mContext.
	 */
	public static TodayFragment msTodayFragment;
	/**
	 * Holds SCHEDULE or COMPLETED and is compared case-insensitively. It is empty only until
	 * initializeGUI clicks the Scheduled tab; invokeTodayCalenderSort would treat any value other
	 * than SCHEDULE as completed.
	 */
	public String Current_Selected_Mode = "";
	/**
	 * Static and set from getActivity in initializeGUI. It must be an Activity, because the
	 * permission request, SessionExpired and the dialogs all cast it to one.
	 */
	public static Context mContext;
	public String SELECTED_MODE_SCHEDULE = "SCHEDULE";
	public String SELECTED_MODE_COMPLETED = "COMPLETED";
	public static LocationFatchClass mLocationFatchClass;
	private Button job_list_completed_badge;
	private Button btnPaging;
	/**
	 * Holds the most recent mark-complete task, so that AsyncTaskEndTrip can read its serviceType
	 * once the end trip succeeds.
	 */
	public AsyncTaskMarkNoted mAsyncTaskMarkNoted;
	/**
	 * True from the moment the camera is launched until the upload finishes, or until the camera
	 * returns without an upload. While it is true, onResume skips initializeGUI, so the list is not
	 * refetched and the tab is not reset while the photo is being processed.
	 */
	private boolean isReturnFromCamera;
	/**
	 * Request code for the camera intent; onActivityResult acts on no other code.
	 */
	private final int ON_ACT_RESULT_CAMERA = 1;
	private Location startLocation;
	private int isStart = 0;
	/**
	 * Created in onCreateView and used only as the asynchronous fallback when
	 * MyApplication.location is null at a Start tap.
	 */
	private FusedLocationProviderClient mFusedLocationClient;
	/**
	 * Filled by getParserModel from a job-detail response.
	 */
	private JobDetailBean mJobDetailBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Initialize return view
		rootView = inflater.inflate(R.layout.today_layout, container, false);

		// Runs before mFusedLocationClient is assigned, which causes no problem because the client
		// is used only from later row taps.
		initializeGUI(rootView);

		mFusedLocationClient =
				LocationServices.getFusedLocationProviderClient(getActivity());

		return rootView;
	}

	/**
	 * Stores the location straight on the new instance, not in a Bundle of arguments.
	 */
	public static TodayFragment newInstance(Location mLocation) {
		TodayFragment fragment = new TodayFragment();
		fragment.startLocation = mLocation;
		return fragment;
	}

	/**
	 * Clears the shared date-range filter on leaving, so a calendar range picked here does not
	 * carry into the next visit.
	 */
	public void onPause() {
		super.onPause();
		AppConstants.CAL_FROM_DATE_STR = "";
		AppConstants.CAL_TO_DATE_STR = "";
		AppConstants.CAL_FROM_DATE_Array = new int[3];
		AppConstants.CAL_TO_DATE_Array = new int[3];
	}

	@Override
	public void onResume() {
		super.onResume();
		// On every other resume the fragment rebuilds and refetches, so returning from
		// JobDetailActivity, FeedbackActivity or TOJActivity shows fresh data on the Scheduled
		// tab.
		if (!isReturnFromCamera)
			initializeGUI(rootView);
	}

	/**
	 * Initialize GUI
	 */
	private void initializeGUI(View rootView) {
		// Get Static Context

		mActivity = getActivity();
		// Assigned on every initializeGUI run, so static users always see the activity this
		// fragment is currently attached to.
		mContext = getActivity();

		// Empty list placeholder until the web service reports back through onDataCallback.
		mJobList = new ArrayList<JobListBean>();
		// The web service is handed this fragment; onDataCallback, documented as the web service's
		// data callback, receives its job list.
		mJobWS = new JobListWebService(this, "", "", "", "");

		// Initialize List View
		mListView = (ListView) rootView.findViewById(R.id.today_layout_list);

		// Add footer to list view, once: this runs again on every resume and reload
		View footerview = new View(getActivity());
		// Adds 75 pixels of blank space below the last row.
		footerview.setMinimumHeight(75);
		if (mListView.getFooterViewsCount() == 0)
			mListView.addFooterView(footerview);

		// Initialize App Button - For this custom Font are used
		btnViewSchedule = (Button) rootView
				.findViewById(R.id.today_layout_scheduledBtn);
		btnViewCompleted = (Button) rootView
				.findViewById(R.id.today_layout_completedBtn);
		job_list_completed_badge = (Button) rootView
				.findViewById(R.id.job_list_completed_badge);

		// The typefaces are static fields on AppUtility and must already be loaded when this runs.
		btnViewSchedule.setTypeface(AppUtility.APP_LIGHT_TF);
		btnViewCompleted.setTypeface(AppUtility.APP_LIGHT_TF);

		btnViewSchedule.setOnClickListener(this);
		btnViewCompleted.setOnClickListener(this);

		// Selecting the tab by calling onClick directly also issues the first fetch, so every
		// initializeGUI ends on the Scheduled tab with a request in flight.
		onClick(btnViewSchedule);

		msTodayFragment = this;
		// New helper on each rebuild. Because onResume skips initializeGUI while the camera is
		// open, onActivityResult reads the output path from the same instance that supplied it to
		// the camera.
		mMediaFetcherUtil = new MediaFetcherUtility(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must implement FragCommunicater, or this cast throws
		// ClassCastException.
		mMoveOn = (FragCommunicater) getActivity();
	}

	/**
	 * Button click handling
	 */
	@Override
	public void onClick(View v) {

		if (v == btnViewSchedule) {

			// The completed count badge belongs to the Completed tab only; onDataCallback also
			// hides it in this mode.
			job_list_completed_badge.setVisibility(View.GONE);

			// The Scheduled tab always fetches without a date range, because the shared filter is
			// reset before the request. The Completed tab sends whatever range the shared arrays
			// hold.
			AppConstants.CAL_FROM_DATE_STR = "";
			AppConstants.CAL_TO_DATE_STR = "";
			AppConstants.CAL_FROM_DATE_Array = new int[3];
			AppConstants.CAL_TO_DATE_Array = new int[3];

			Current_Selected_Mode = SELECTED_MODE_SCHEDULE;
			btnViewSchedule.setBackgroundResource(R.drawable.tab_left_active);
			btnViewCompleted.setBackgroundResource(R.drawable.tab_right);

			btnViewSchedule.setTextColor(Color.parseColor("#333333"));
			btnViewCompleted.setTextColor(Color.parseColor("#f6f6f6"));
			// Both tabs use the "today-tomorrow" period and differ only in the status string and
			// in whether the range was cleared.
			mJobWS.callWS("today-tomorrow", "scheduled",
					AppConstants.CAL_FROM_DATE_Array,
					AppConstants.CAL_TO_DATE_Array);

		} else if (v == btnViewCompleted) {

			// Unlike the Scheduled branch, the date arrays are left untouched here.
			Current_Selected_Mode = SELECTED_MODE_COMPLETED;
			btnViewSchedule.setBackgroundResource(R.drawable.tab_left);
			btnViewCompleted
					.setBackgroundResource(R.drawable.tab_right_active);

			btnViewSchedule.setTextColor(Color.parseColor("#f6f6f6"));
			btnViewCompleted.setTextColor(Color.parseColor("#333333"));
			mJobWS.callWS("today-tomorrow", "completed",
					AppConstants.CAL_FROM_DATE_Array,
					AppConstants.CAL_TO_DATE_Array);
		}

	}

	/**
	 * Refetches the current tab with whatever date range AppConstants holds at the moment of the
	 * call, keeping the tab selection as it is.
	 */
	public void invokeTodayCalenderSort() {

		String SELECTED_MODE = Current_Selected_Mode;
		String status = "";

		// Maps the mode to the request status: SCHEDULE gives "scheduled" and anything else gives
		// "completed".
		if (SELECTED_MODE.equalsIgnoreCase(SELECTED_MODE_SCHEDULE))
			status = "scheduled";
		else
			status = "completed";

		// mJobWS is null until initializeGUI has run once, so a call before the view exists does
		// nothing.
		if (mJobWS != null) {
			mJobWS.callWS("today-tomorrow", status,
					AppConstants.CAL_FROM_DATE_Array,
					AppConstants.CAL_TO_DATE_Array);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not examined. The captured file was deleted before the camera launched, so
		// a cancelled capture leaves no file, and the exists check below skips the upload.
		if (requestCode == ON_ACT_RESULT_CAMERA) {

			// Set again only when the upload starts, so a cancelled camera, no network or a failed
			// processing leaves later resumes to reload the list.
			isReturnFromCamera = false;

			try {

				Bitmap b = null;
				File file = new File(mMediaFetcherUtil.getCapturedImagePath());

				// Rewrites the photo in place, sampled to about 600 by 600 and at JPEG quality
				// 100. If the file is missing, decodeFile returns null, nothing is written and no
				// exception is raised, so exists then decides.
				compressAndRotateIfNeeded(file, file, 100, 600, 600);

				if (file.exists()) {
					b = mMediaFetcherUtil.getbitmapImage(file.getPath());
					// Despite its name, this encodes the bitmap and starts the job image upload.
					updateProfileView(b);
				}

			} catch (Exception e) {
				Log.e("In onActivityResult", "ON_ACT_RESULT_CAMERA " + e.toString());
			}

		}
	}

	private void updateProfileView(Bitmap b) {

		// Checked before encoding; returning here leaves isReturnFromCamera false, so the next
		// resume reloads the list.
		if (!AppUtility.isConnectivityAvailable(mContext)) {
			AppUtility.showAlertDialog(
					"Application requires working internet connection.",
					getActivity(), true);
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Re-encodes the decoded bitmap in memory as JPEG 100. NO_WRAP yields a single Base64 line
		// without newline characters, which is sent as one form value.
		b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		final String encodedImage = Base64.encodeToString(baos.toByteArray(),
				Base64.NO_WRAP);
		// Set again for the length of the upload, so a resume while the task runs does not rebuild
		// the list under the progress dialog.
		isReturnFromCamera = true;
		new UploadImageToServer(encodedImage).execute();

	}

	/**
	 * Async Task uploading the captured job image
	 */
	private class UploadImageToServer extends AsyncTask<Void, Void, Void> {

		/**
		 * The upload reads the shared jobListBean field when doInBackground runs, not when the
		 * task is created. Only the camera tap sets it, to the tapped row; getView binds each row
		 * through a local of its own.
		 */
		private String encodedImage = "";
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute; the "Loading.." dialog is
		 * indeterminate.
		 */
		private ProgressDialog mProgressDialog;
		/**
		 * Stays empty if the request throws, which sends onPostExecute to the retry dialog.
		 */
		private String mResponseStr = "";

		UploadImageToServer(String encodedImage) {
			this.encodedImage = encodedImage;

		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				List<BasicNameValuePair> mP = new ArrayList<BasicNameValuePair>();

				// Fields come from the shared jobListBean at send time, together with the stored
				// driver and session IDs and the Base64 image under "image".
				mP.add(new BasicNameValuePair("JobNo", jobListBean.getmJobNo()));
				mP.add(new BasicNameValuePair("JobDrvID",
						PreferenceUtils.getDriverID(mContext)));
				mP.add(new BasicNameValuePair("company", jobListBean
						.getCompany()));
				mP.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mContext)));
				mP.add(new BasicNameValuePair("image", encodedImage));

				mResponseStr = WebRequest.getImageUpload(mP);
				System.out.println("Resposss is " + mResponseStr);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// dismiss can throw IllegalArgumentException when the dialog's window is no longer
				// attached, for example after the activity went away, so the failure is only
				// printed.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			// Cleared before the response is parsed, so every outcome, including session expiry
			// and errors, lets the next resume reload the list.
			isReturnFromCamera = false;

			try {
				// A null, empty or literal "null" body skips parsing and goes straight to the
				// retry dialog.
				if ((mResponseStr != null)
						&& (!mResponseStr.equalsIgnoreCase(""))
						&& (!mResponseStr.equalsIgnoreCase("null"))) {

					JSONObject mObjResponse = new JSONObject(mResponseStr)
							.getJSONObject("response");

					// On session expiry the method returns before deleteDirectory, so the captured
					// files stay on disk.
					if (mObjResponse.getString("authorize").equalsIgnoreCase(
							"0")) {

						new SessionExpired((Activity) mContext);

						return;
					}

					if (mMediaFetcherUtil != null) {
						try {
							// Runs for any authorized response, whatever the message says; the
							// "success" field is not read here.
							mMediaFetcherUtil.deleteDirectory();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle(getString(R.string.app_name));

					// The server's "message" text is shown as is, with an Ok button that only
					// closes the dialog.
					builder.setMessage(mObjResponse.getString("message"))
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();

										}
									}).show();

					return;
				} else {
					// Retry checks connectivity again and uploads the same encoded image without
					// re-reading the file.
					AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext);
					mAlert.setTitle("Error")
							.setMessage("Server error!\nPlease try again")
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (!AppUtility
													.isConnectivityAvailable(mContext)) {
												AppUtility.showAlertDialog(
														"Application requires working internet connection.",
														(Activity) mContext, true);
												return;
											}
											// A new task instance is needed because an AsyncTask
											// can be executed only once.
											UploadImageToServer uploadImg = new UploadImageToServer(
													encodedImage);
											uploadImg.execute();
										}
									}).show();
				}

			} catch (Exception e) {
				// Any JSON error, such as a missing "response" or "authorize" key, ends here with
				// the same retry dialog as an empty body.
				Log.e("", e.toString());
				AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext);
				mAlert.setTitle("Error")
						.setMessage("Server error!\nPlease try again")
						.setPositiveButton("Retry",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (!AppUtility
												.isConnectivityAvailable(mContext)) {
											AppUtility.showAlertDialog(
													"Application requires working internet connection.",
													(Activity) mContext, true);
											return;
										}
										UploadImageToServer uploadImg = new UploadImageToServer(
												encodedImage);
										uploadImg.execute();
									}
								}).show();

			}
		}

	}

	/**
	 * Returns true only when coarse location is already granted. Otherwise it starts the system
	 * request and returns false, so the caller's action is skipped and the user has to tap again
	 * after granting.
	 */
	public static boolean checkRequestPermission(int requestCode) {

		if (ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			// mContext is cast to Activity here, which requires it to have been set by
			// initializeGUI.
			ActivityCompat.requestPermissions(((Activity) mContext),
					new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
					requestCode);

			return false;

		} else
			return true;

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		// Code 1 comes from the Start tap and the mark-complete follow-up, and code 2 from the
		// Complete tap. A grant triggers nothing; only a denial or an empty result array shows the
		// toast.
		if (requestCode == 1) {
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(mContext,
						"Please grant the location permissions first",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 2) {
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(mContext,
						"Please grant the location permissions first",
						Toast.LENGTH_SHORT).show();
			}

		} else {

			// Any other request code shows the toast whatever the grant result was.
			Toast.makeText(mContext,
					"Please grant the location permissions first",
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Data call back from web service
	 * 
	 * @param mJobList
	 *            - Job list array
	 */

	public void onDataCallback(ArrayList<JobListBean> mJobList) {

		// The adapter set below reads this field, so assigning it first is what makes the new rows
		// appear.
		this.mJobList = mJobList;

		// Example: in Completed mode with 3 jobs the badge shows "3"; with 0 jobs, or in Scheduled
		// mode, it is hidden.
		if (Current_Selected_Mode.equalsIgnoreCase(SELECTED_MODE_COMPLETED)) {

			if (this.mJobList.size() > 0) {

				job_list_completed_badge.setText("" + this.mJobList.size()
						+ "");
				job_list_completed_badge.setVisibility(View.VISIBLE);

			} else
				job_list_completed_badge.setVisibility(View.GONE);

		} else {
			job_list_completed_badge.setVisibility(View.GONE);

		}

		if (this.mJobList.size() > 0) {
			// A new adapter is set in both branches, so an empty result clears the old rows too.
			// The host must be a JobListActivity for the badge cast to succeed.
			mListView.setAdapter(new BaseItemAdapter());

			((JobListActivity) mActivity).setTodayBadge("" + this.mJobList.size()
					+ "");

		} else {

			mListView.setAdapter(new BaseItemAdapter());

			((JobListActivity) mActivity).setTodayBadge("");
		}

	}

	/*=========================================
	UI For Today Schedule Slide Page
	===========================================*/
	private class ViewHolder {
		/**
		 * Holds the row's child views, found once at inflation, so recycled rows skip the
		 * findViewById calls.
		 */
		private TextView txtViewDate;
		private TextView txtViewStatus, row_today_airport_code;
		private TextView txtViewAddress;
		private TextView txtViewNominatedName, row_today_row_no;
		private ImageView imgViewStatus;
		private ImageView cameraImageView;
		private Button btnViewStarted;
		private Button btnViewCompleted;
		private LinearLayout ll_ViewGo;
		private RelativeLayout rlHeader;
		private Button btnPaging;
		private Button btnSignage, button_job_toj;

	}

	/**
	 * Custom add list view adapter
	 */
	private class BaseItemAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		/**
		 * Uses mActivity, so initializeGUI must have run before any adapter is created.
		 */
		BaseItemAdapter() {
			mInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads the fragment's current list on each call, not a copy made at construction.
			return mJobList.size();
		}

		@Override
		public Object getItem(int position) {
			return mJobList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position serves as the id; no stable ids are kept.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;

			// Views are looked up and given fonts only for a newly inflated row; a recycled row
			// reuses its holder, and everything below is reassigned on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_today_schedule,
						parent, false);

				// Initialize ViewHolder
				holder = new ViewHolder();
				holder.txtViewDate = (TextView) convertView
						.findViewById(R.id.row_today_schedule_date);
				holder.row_today_row_no = (TextView) convertView
						.findViewById(R.id.row_today_row_no);
				holder.button_job_toj = (Button) convertView
						.findViewById(R.id.button_job_toj);

				holder.txtViewStatus = (TextView) convertView
						.findViewById(R.id.row_today_schedule_departure);
				holder.txtViewAddress = (TextView) convertView
						.findViewById(R.id.row_today_schedule_address);
				holder.row_today_airport_code = (TextView) convertView
						.findViewById(R.id.row_today_airport_code);

				holder.txtViewNominatedName = (TextView) convertView
						.findViewById(R.id.row_today_schedule_nominated_name);
				holder.btnViewStarted = (Button) convertView
						.findViewById(R.id.row_today_schedule_markStartBtn);
				holder.btnViewCompleted = (Button) convertView
						.findViewById(R.id.row_today_schedule_markCompleteBtn);

				holder.btnPaging = (Button) convertView
						.findViewById(R.id.row_today_schedule_PagingBtn);
				holder.btnSignage = (Button) convertView
						.findViewById(R.id.row_today_schedule_signageBtn);

				holder.rlHeader = (RelativeLayout) convertView
						.findViewById(R.id.row_today_schedule_header);
				holder.ll_ViewGo = (LinearLayout) convertView
						.findViewById(R.id.row_today_schedule_imgArrow);
				holder.imgViewStatus = (ImageView) convertView
						.findViewById(R.id.row_today_status);
				holder.cameraImageView = (ImageView) convertView
						.findViewById(R.id.cameraImageView);

				// Set custom font for UI Views
				holder.txtViewDate.setTypeface(AppUtility.APP_BOLD_TF);
				holder.txtViewStatus.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.txtViewAddress.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.row_today_airport_code
						.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.txtViewNominatedName.setTypeface(AppUtility.APP_BOLD_TF);
				holder.btnViewStarted.setTypeface(AppUtility.APP_BOLD_TF);
				holder.btnViewCompleted.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.btnPaging.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.btnSignage.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.button_job_toj.setTypeface(AppUtility.APP_LIGHT_TF);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// ------- Header tap
			holder.rlHeader.setTag(position);

			// Reset on each bind, because recycled rows may carry a visible name; only Scheduled
			// rows with IsNominator "0" make it visible again.
			holder.txtViewNominatedName.setVisibility(View.INVISIBLE);
			// The local shadows the fragment's jobListBean field; the camera tap is the only place
			// that writes the field.
			JobListBean jobListBean = mJobList.get(position);

			// The row text is the job date directly followed by the time that AppUtility.getTime
			// formats.
			String time = AppUtility.getTime(jobListBean.getJobTime());
			String date = jobListBean.getJobDate() + time;
			String status = jobListBean.getSrvcName();

			holder.txtViewDate.setText(date);
			holder.txtViewStatus.setText(status);
			holder.txtViewAddress.setText(jobListBean.getJobDest());
			holder.row_today_airport_code.setText(jobListBean.getAirportCode());

			// Start and Complete state is chosen by the first matching pair of jobStarttrip and
			// JobPOB, in order. Here starttrip "0" with POB "2" shows Complete disabled and hides
			// Start.
			if (jobListBean.getJobStarttrip().equalsIgnoreCase("0")
					&& jobListBean.getJobPOB().equalsIgnoreCase("2")) {
				holder.btnViewCompleted.setVisibility(View.VISIBLE);
				holder.btnViewCompleted.setEnabled(false);

				holder.btnViewStarted.setVisibility(View.GONE);
				holder.btnViewStarted.setEnabled(false);
				holder.btnViewStarted.setClickable(false);

			} else if (((jobListBean.getJobStarttrip().equalsIgnoreCase("2")) || jobListBean
					.getJobStarttrip().equalsIgnoreCase("0"))
					&& jobListBean.getJobPOB().equalsIgnoreCase("1")) {
				// starttrip "0" or "2" with POB "1" enables Complete. Because the pair checks come
				// first, starttrip "0" with POB "2" never reaches this branch.
				holder.btnViewStarted.setVisibility(View.GONE);
				holder.btnViewStarted.setEnabled(false);
				holder.btnViewStarted.setClickable(false);
				holder.btnViewCompleted.setVisibility(View.VISIBLE);
				holder.btnViewCompleted.setEnabled(true);

			} else if ((jobListBean.getJobStarttrip().equalsIgnoreCase("0"))) {
				// starttrip "0" with any other POB hides both buttons; Start is left enabled but
				// is not visible.
				holder.btnViewStarted.setVisibility(View.GONE);
				holder.btnViewStarted.setEnabled(true);
				holder.btnViewStarted.setClickable(true);
				holder.btnViewCompleted.setVisibility(View.GONE);
			}

			else if (jobListBean.getJobStarttrip().equalsIgnoreCase("1")) {
				// starttrip "1" shows a tappable Start button.
				holder.btnViewStarted.setVisibility(View.VISIBLE);
				holder.btnViewStarted.setEnabled(true);
				holder.btnViewStarted.setClickable(true);
				holder.btnViewCompleted.setVisibility(View.GONE);

			} else if (jobListBean.getJobStarttrip().equalsIgnoreCase("2")) {
				// starttrip "2" without POB "1" shows Start greyed out and hides Complete.
				holder.btnViewStarted.setVisibility(View.VISIBLE);
				holder.btnViewStarted.setEnabled(false);
				holder.btnViewStarted.setClickable(false);

				holder.btnViewCompleted.setVisibility(View.GONE);
				holder.btnViewCompleted.setEnabled(false);
			}

			// Visibility and enabled state come from two separate flags, so the signage button can
			// be visible but disabled.
			if (jobListBean.getShowSignageButton().equalsIgnoreCase("1")) {

				holder.btnSignage.setVisibility(View.VISIBLE);

			} else
				holder.btnSignage.setVisibility(View.GONE);

			if (jobListBean.getEnableSignageButton().equalsIgnoreCase("1")) {

				holder.btnSignage.setEnabled(true);

			} else
				holder.btnSignage.setEnabled(false);

			// Listeners read the tag when tapped, so the row they act on is the one bound last to
			// this recycled view.
			holder.btnViewStarted.setTag(position);
			holder.btnSignage.setTag(position);

			holder.btnViewStarted.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tag indexes into the list as it is at tap time.
					Integer mCurrentItemSelected = (Integer) v.getTag();

					final JobListBean mJobListBean = mJobList
							.get(mCurrentItemSelected);

					if (!AppUtility.isConnectivityAvailable(mActivity)) {
						AppUtility
								.showAlertDialog(
										"Application requires working internet connection.",
										mActivity, true);
						return;
					} else {

						// Request code 1. Without the permission, the system prompt starts and the
						// toast below is shown as well.
						if (checkRequestPermission(1)) {

							// First tries the last location from the application-wide Google API
							// client. Only when that is null does it ask the fused client
							// asynchronously.
							MyApplication.location = LocationServices.FusedLocationApi
									.getLastLocation(MyApplication.mGoogleApiClient);

							if (MyApplication.location != null) {

								new AsyncTaskStartTrip(
										mJobListBean.getmJobNo(),
										PreferenceUtils
												.getSessionID(msTodayFragment.mContext),
										mJobListBean.getCompany(),
										PreferenceUtils
												.getDriverID(mActivity),
										String
												.valueOf(MyApplication.location
														.getLatitude()),
										String.valueOf(MyApplication.location
												.getLongitude()))
										.execute();

							} else {

								// The listener is registered against the activity, so it is
								// removed if the activity stops before the task completes. A null
								// location shows the toast and no trip is started.
								mFusedLocationClient
										.getLastLocation()
										.addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
											@Override
											public void onSuccess(Location location) {
												// Got last known location. In some rare situations this can be null.

												if (location != null) {

													new AsyncTaskStartTrip(
															mJobListBean.getmJobNo(),
															PreferenceUtils
																	.getSessionID(msTodayFragment.mContext),
															mJobListBean.getCompany(),
															PreferenceUtils
																	.getDriverID(mActivity),
															String
																	.valueOf(location
																			.getLatitude()),
															String.valueOf(location
																	.getLongitude()))
															.execute();

												} else {

													Toast.makeText(mContext,
															"No Location is Found,Please enable Location Services",
															Toast.LENGTH_SHORT)
															.show();

												}

											}
										});

							}

						} else
							Toast.makeText(mContext,
									"No Location is Found,Please enable Location Services",
									Toast.LENGTH_SHORT).show();

					}

					// Set on every tap of a Start button, whichever branch ran above. The header tap
					// passes each job's own JobPOB to JobDetailActivity instead.
					isStart = 1;
				}
			});

			holder.btnSignage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Reads the row from the tag so the job matches the button the user tapped.
					Integer mCurrentItemSelected = (Integer) v.getTag();

					JobListBean bean = mJobList.get(mCurrentItemSelected);

					// Rechecks the enable flag from the data, not only from the button state.
					if (bean.getEnableSignageButton().equalsIgnoreCase("1")) {

						if (!AppUtility.isConnectivityAvailable(mActivity)) {
							AppUtility
									.showAlertDialog(
											"Application requires working internet connection.",
											mActivity, true);
							return;
						} else {

							// The signage request carries the job number and driver ID; the task
							// adds the session ID when it sends.
							new AsyncTaskSignageJob(bean.getmJobNo(),
									PreferenceUtils.getDriverID(mActivity))
									.execute();

						}

					} else {

						Toast.makeText(mContext,
								"You are not allowed to signage the job.",
								Toast.LENGTH_LONG).show();
					}
				}
			});

			// Paging flag: "0" hides the button, "1" shows it enabled, and "2" shows it disabled.
			if (jobListBean.getShowPagingButton().equalsIgnoreCase("0")) {

				holder.btnPaging.setVisibility(View.GONE);
				holder.btnPaging.setEnabled(false);

			} else if (jobListBean.getShowPagingButton().equalsIgnoreCase("1")) {

				holder.btnPaging.setVisibility(View.VISIBLE);
				holder.btnPaging.setEnabled(true);

			} else if (jobListBean.getShowPagingButton().equalsIgnoreCase("2")) {

				holder.btnPaging.setVisibility(View.VISIBLE);
				holder.btnPaging.setEnabled(false);

			}

			holder.btnPaging.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!AppUtility.isConnectivityAvailable(mActivity)) {
						AppUtility
								.showAlertDialog(
										"Application requires working internet connection.",
										mActivity, true);
						return;
					} else {
						// Uses the position captured at bind time rather than the tag; the
						// listener is replaced on each bind, so both refer to the same row.
						new AsyncTaskPagingJob(mJobList.get(position).getmJobNo(),
								PreferenceUtils
										.getSessionID(msTodayFragment.mContext),
								mJobList.get(position).getCompany(), PreferenceUtils
										.getDriverID(mActivity))
								.execute();

					}
				}
			});

			// ----- Tap on Mark Complete button -------
			holder.btnViewCompleted.setTag(position);

			// TOJ flag: "1" shows "TOJ", "2" shows "Req TOJ", and any other value hides the
			// button; the tap handler below ignores "2".
			if (jobListBean.getShowTojButton().equalsIgnoreCase("0")) {

				holder.button_job_toj.setVisibility(View.GONE);

			} else if (jobListBean.getShowTojButton().equalsIgnoreCase("1")) {

				holder.button_job_toj.setVisibility(View.VISIBLE);
				holder.button_job_toj.setText("TOJ");

			} else if (jobListBean.getShowTojButton().equalsIgnoreCase("2")) {

				holder.button_job_toj.setVisibility(View.VISIBLE);
				holder.button_job_toj.setText("Req TOJ");

			} else {

				holder.button_job_toj.setVisibility(View.GONE);

			}

			// The same image view is an info button on the Completed tab and a camera button on
			// the Scheduled tab, and both branches reset its image and listener.
			holder.cameraImageView.setTag(position);

			// Completed rows hide the address, show the job number, and open FeedbackActivity for
			// that job.
			if (Current_Selected_Mode
					.equalsIgnoreCase(SELECTED_MODE_COMPLETED)) {

				holder.txtViewAddress.setVisibility(View.GONE);
				holder.row_today_row_no.setVisibility(View.VISIBLE);
				holder.row_today_row_no.setText("Job Number: "
						+ jobListBean.getmJobNo());

				holder.cameraImageView.setImageResource(R.drawable.info);

				holder.cameraImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						int pos = (Integer) v.getTag();
						JobListBean bean = mJobList.get(pos);

						Intent mIntent = new Intent(mContext,
								FeedbackActivity.class);
						mIntent.putExtra(FeedbackActivity.Key_Job_JobNo,
								bean.getmJobNo());
						mIntent.putExtra(FeedbackActivity.Key_Company,
								bean.getCompany());
						mIntent.putExtra(FeedbackActivity.Key_ServiceType,
								bean.getSrvcName());
						startActivity(mIntent);

					}
				});

			} else {

				// Restores the camera icon and hides the job number that a recycled Completed row
				// may have shown.
				holder.cameraImageView.setImageResource(R.drawable.camera);

				holder.row_today_row_no.setVisibility(View.GONE);

				// jobTimeStatus "0" shows the status icon; any other value hides it.
				if (jobListBean.getJobTimeStatus().equalsIgnoreCase("0")) {
					holder.imgViewStatus.setVisibility(View.VISIBLE);

				} else {
					holder.imgViewStatus.setVisibility(View.GONE);
				}

				holder.txtViewAddress.setVisibility(View.VISIBLE);

				holder.btnViewCompleted.setTag(position);
				holder.btnViewCompleted
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Reads the row from the tag at tap time.
								Integer mCurrentPos = (Integer) v.getTag();

								JobListBean jobListBean = mJobList
										.get(mCurrentPos);

								// The else branch runs only if the list holds a null element; its
								// Retry fetches job details for the job last picked with the
								// camera.
								if (jobListBean != null) {

									if (!AppUtility
											.isConnectivityAvailable(mActivity)) {
										AppUtility
												.showAlertDialog(
														"Application requires working internet connection.",
														mActivity, true);
										return;
									} else {

										// Request code 2, separate from the Start tap's code.
										if (checkRequestPermission(2)) {

											// AsyncTaskMarkNoted fetches the last location again
											// in onPostExecute before ending the trip, so this
											// read is replaced there.
											MyApplication.location = LocationServices.FusedLocationApi
													.getLastLocation(MyApplication.mGoogleApiClient);
											// Kept in a field so that AsyncTaskEndTrip can read
											// this task's serviceType afterwards.
											mAsyncTaskMarkNoted = new AsyncTaskMarkNoted(
													jobListBean.getmJobNo(),
													jobListBean.getCompany(),
													jobListBean.getSrvcName());
											mAsyncTaskMarkNoted.execute();

										} else
											Toast.makeText(mContext,
													"No Location is Found,Please enable Location Services",
													Toast.LENGTH_SHORT).show();

									}

								} else {
									AlertDialog.Builder mAlert = new AlertDialog.Builder(
											mContext);
									mAlert.setTitle("Error")
											.setMessage(
													"Server error!\nPlease try again")
											.setPositiveButton(
													"Retry",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															if (!AppUtility
																	.isConnectivityAvailable(mContext)) {
																AppUtility
																		.showAlertDialog(
																				"Application requires working internet connection.",
																				(Activity) mContext,
																				true);
																return;
															}
															// AsyncTaskJobDetail posts the fields of the shared
															// jobListBean field, which only a camera tap sets.
															new AsyncTaskJobDetail().execute();

														}
													}).show();

								}

							}
						});

				// IsNominator "0" is the case that shows the nominated driver's name.
				if (mJobList.get(position).getIsNominator()
						.equalsIgnoreCase("0")) {
					holder.txtViewNominatedName.setText("Nominated Driver: "
							+ mJobList.get(position).getNominatorName());
					holder.txtViewNominatedName.setVisibility(View.VISIBLE);

				}

				holder.cameraImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						int selectedPos = (Integer) v.getTag();

						// Records the tapped job in the shared field that the upload task reads
						// after the camera returns.
						TodayFragment.this.jobListBean = mJobList.get(selectedPos);

						try {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// The authority string must match a FileProvider declared for the
								// app, or getUriForFile throws and the catch below logs it.
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										FileProvider
												.getUriForFile(
														getActivity(),
														"com.telnovan.driver.one.provider",
														new File(
																mMediaFetcherUtil
																		.getCapturedImagePath())));

							} else
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												mMediaFetcherUtil
														.getCapturedImagePath())));

							// Deletes any earlier capture before launching, so the file exists on
							// return only if the camera wrote a new one.
							File CapturedImgPath = new File(mMediaFetcherUtil
									.getCapturedImagePath());

							if (CapturedImgPath.exists())
								CapturedImgPath.delete();

							// Starting from the fragment routes the result to this fragment's
							// onActivityResult with the same request code.
							startActivityForResult(intent,
									ON_ACT_RESULT_CAMERA);
							// Set only after a successful launch; an exception earlier leaves it
							// false, so resumes keep reloading.
							isReturnFromCamera = true;
						} catch (Exception e) {
							Log.e("In Camera", e.toString());
						}

					}
				});
			}

			holder.button_job_toj.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// "Req TOJ" rows do nothing on tap. Otherwise TOJActivity opens and the host
					// activity finishes, so the job list is not kept underneath.
					if (!mJobList.get(position).getShowTojButton()
							.equalsIgnoreCase("2")) {
						Intent intent = new Intent(getActivity(),
								TOJActivity.class);
						intent.putExtra("jobNo", mJobList.get(position)
								.getmJobNo());
						intent.putExtra("company", mJobList.get(position)
								.getCompany());
						getActivity().startActivity(intent);
						getActivity().finish();
					}

				}
			});
			// ------- Header tap

			holder.rlHeader.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The header's tag holds the row position, set at the start of each bind.
					Integer mCurrentItemSelected = (Integer) v.getTag();

					JobListBean bean = mJobList.get(mCurrentItemSelected);

					Intent intent;
					intent = new Intent(mActivity, JobDetailActivity.class);
					intent.putExtra("KEY_SELECTED_MODE",
							Current_Selected_Mode);
					intent.putExtra("FromWhere",
							"JobListing");
					intent.putExtra("KEY_JOB_NO",
							bean.getmJobNo());
					intent.putExtra("KEY_Company",
							bean.getCompany());
					intent.putExtra("KEY_Service_Type",
							bean.getSrvcName());
					// The "isStart" extra carries the job's JobPOB string, not a started flag.
					intent.putExtra("isStart", bean.getJobPOB());
					// IsNominator "0" maps to isNominator true with the name; any other value
					// sends false and an empty name.
					if (bean.getIsNominator().equalsIgnoreCase("0")) {
						intent.putExtra("isNominator", true);
						intent.putExtra("nominatorName",
								bean.getNominatorName());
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
	 * Alert Dialog for Getting Feedback
	 * 
	 * @param currCompany
	 * @param jobNum
	 * @param message
	 * @param activity
	 */
	public void showFeedbackDialog(String message, Activity activity,
			final String jobNum, final String currCompany,
			final String serviceType) {

		// Not cancelable, so only Ok closes it, and Ok opens FeedbackActivity for the given job,
		// company and service.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		// set title
		alertDialogBuilder.setTitle("Telnovan");

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent mIntent = new Intent(mContext,
								FeedbackActivity.class);
						mIntent.putExtra(FeedbackActivity.Key_Job_JobNo, jobNum);
						mIntent.putExtra(FeedbackActivity.Key_Company,
								currCompany);
						mIntent.putExtra(FeedbackActivity.Key_ServiceType,
								serviceType);
						startActivity(mIntent);

					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * getString throws for any missing required key, which lands in the retry dialog; the last
	 * four keys use optString and default to an empty string.
	 */
	public void getParserModel(String res) {

		try {
			JSONObject mObjResponse = new JSONObject(res)
					.getJSONObject("response");
			JSONObject mJobDetailObj = mObjResponse.getJSONObject("job_detail");

			String JobNo = mJobDetailObj.getString("JobNo");
			String JobDate = mJobDetailObj.getString("JobDate");
			String JobTime = mJobDetailObj.getString("JobTime");
			String JobFlight = mJobDetailObj.getString("JobFlight");
			String JobRem = mJobDetailObj.getString("JobRem");
			String SrvcName = mJobDetailObj.getString("SrvcName");
			String CustName = mJobDetailObj.getString("CustName");
			String CustCont1Mobile = mJobDetailObj.getString("CustCont1Mobile");
			String CustCont2Mobile = mJobDetailObj.getString("CustCont2Mobile");
			String CompanyName = mJobDetailObj.getString("CompanyName");
			String CustSaluatName = mJobDetailObj.getString("CustSaluatName");
			String JobPickUpDest = mJobDetailObj.getString("JobPickUpDest");
			String JobDest = mJobDetailObj.getString("JobDest");
			String SrvcID = mJobDetailObj.getString("SrvcID");
			String jobTimeStatus = mJobDetailObj.getString("jobTimeStatus");
			String vehType = mJobDetailObj.getString("vehType");
			String CustId = mJobDetailObj.getString("CustId");

			String ShowTojButton = mJobDetailObj.getString("ShowTojButton");
			String airport_name = mJobDetailObj.getString("airport_name");
			String airport_code = mJobDetailObj.getString("airport_code");
			String JobETATime = mJobDetailObj.getString("JobETATime");
			String JobETADate = mJobDetailObj.getString("JobETADate");
			String JobATATime = mJobDetailObj.getString("JobATATime");
			String JobATADate = mJobDetailObj.getString("JobATADate");
			String JobPostal = mJobDetailObj.getString("JobPostal");
			String jobStarttrip = mJobDetailObj.getString("jobStarttrip");
			String JobPOB = mJobDetailObj.getString("JobPOB");
			String ShowPagingButton = mJobDetailObj
					.getString("ShowPagingButton");
			String ShowSignageButton = mJobDetailObj
					.optString("ShowSignageButton");
			String EnableSignageButton = mJobDetailObj
					.optString("EnableSignageButton");
			String JobXtrStops = mJobDetailObj.optString("JobXtrStops");
			String JobMeetUpLoc = mJobDetailObj.optString("JobMeetUpLoc");

			// The arguments follow JobDetailBean's constructor order, not the read order above:
			// JobDest, for example, comes before SrvcName.
			mJobDetailBean = new JobDetailBean(JobNo, JobDate, JobTime,
					JobFlight, JobRem, JobDest, SrvcName, CustName,
					CustCont1Mobile, CustCont2Mobile, CompanyName, SrvcID,
					CustSaluatName, JobPickUpDest, jobTimeStatus, vehType,
					CustId, ShowTojButton, airport_name, airport_code,
					JobETATime, JobETADate, JobATATime, JobATADate, JobPostal,
					jobStarttrip, JobPOB, ShowPagingButton, ShowSignageButton,
					EnableSignageButton, JobXtrStops, JobMeetUpLoc);

			new JobDetailActivity().updateFields(mJobDetailBean);

		} catch (Exception e) {

			// Any parse failure offers a Retry that repeats the whole job-detail request.
			AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext);
			mAlert.setTitle("Error")
					.setMessage("Server error!\nPlease try again")
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!AppUtility
											.isConnectivityAvailable(mContext)) {
										AppUtility
												.showAlertDialog(
														"Application requires working internet connection.",
														(Activity) mContext,
														true);
										return;
									}
									new AsyncTaskJobDetail().execute();

								}
							}).show();

		}

	}

	/**
	 * Fetches one job's details for the shared jobListBean, the job last picked with the camera,
	 * and hands the body to getParserModel.
	 */
	class AsyncTaskJobDetail extends AsyncTask<Void, Void, Void> {

		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> mP = new ArrayList<BasicNameValuePair>();
				mP.add(new BasicNameValuePair("JobNo", jobListBean.getmJobNo()));
				mP.add(new BasicNameValuePair("DriverID", PreferenceUtils
						.getDriverID(mContext)));
				mP.add(new BasicNameValuePair("company", jobListBean
						.getCompany()));
				mP.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mContext)));
				mP.add(new BasicNameValuePair("type", jobListBean.getJobtype()));
				PreferenceUtils.setAssignPush(mContext, "");
				System.out.println("Resposss is " + mResponseStr);
				// The request is built from jobListBean's job number, company and job type
				// together with the stored driver and session IDs.
				mResponseStr = WebRequest.getJobDetail(mP);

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
			try {
				// A null, empty or literal "null" body falls through to the retry dialog below.
				if ((mResponseStr != null)
						&& (!mResponseStr.equalsIgnoreCase(""))
						&& (!mResponseStr.equalsIgnoreCase("null"))) {

					JSONObject object = new JSONObject(mResponseStr);
					JSONObject mObjResponse = object.getJSONObject("response");

					if (mObjResponse.getString("authorize").equalsIgnoreCase(
							"0")) {

						new SessionExpired((Activity) mContext);

						return;
					}

					// getParserModel parses the whole body again and shows its own retry dialog if
					// a field is missing.
					getParserModel(mResponseStr);

					return;
				}

			} catch (Exception e) {
				Log.e("", e.toString());
			}

			// Reached only when no return above ran: a bad body or an exception during parsing.
			AlertDialog.Builder mAlert = new AlertDialog.Builder(mContext);
			mAlert.setTitle("Error")
					.setMessage("Server error!\nPlease try again")
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!AppUtility
											.isConnectivityAvailable(mContext)) {
										AppUtility
												.showAlertDialog(
														"Application requires working internet connection.",
														(Activity) mContext,
														true);
										return;
									}
									new AsyncTaskJobDetail().execute();
								}
							}).show();

		}

	}

	/**
	 * Decodes the image, sampled down toward reqWidth by rqHeight, rotates it upright from its
	 * EXIF tag and writes it to result as JPEG. A 0 for either size skips sampling.
	 */
	public static void compressAndRotateIfNeeded(File imageFile, File result,
			int quality, int reqWidth, int rqHeight) throws IOException {
		String originalImagePath = imageFile.getAbsolutePath();
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();

		// Sampling needs both targets; with either one 0, the image is decoded at full size.
		if (rqHeight != 0 && reqWidth != 0) {
			bmOptions.inJustDecodeBounds = true;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
			// calculateInSampleSize can pick a factor first.
			BitmapFactory.decodeFile(originalImagePath, bmOptions);
			bmOptions.inSampleSize = calculateInSampleSize(bmOptions, reqWidth,
					rqHeight);
			bmOptions.inJustDecodeBounds = false;
		}

		Bitmap bitmap = BitmapFactory
				.decodeFile(originalImagePath, bmOptions);

		// null when the file is missing or cannot be decoded; nothing is written and no exception
		// is thrown.
		if (bitmap == null) {
			Log.d("compress", "bitmap is null");
		} else {
			// EXIF is read from the source before result is opened for writing. When both are the
			// same file, opening the stream truncates it, and compress writes no EXIF tag, so a
			// later read would see none.
			int orientation = getCameraPhotoOrientation(imageFile);
			Matrix matrix = new Matrix();
			// Rotates about the centre; with the matrix, createBitmap sizes the output to the
			// rotated bounds, so a 1000x750 image turned 90 degrees comes out 750x1000.
			matrix.postRotate(orientation, bitmap.getWidth() / 2f,
					bitmap.getHeight() / 2f);
			// After a full decode, outWidth and outHeight give the decoded, already sampled size,
			// so the whole bitmap is covered.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmOptions.outWidth,
					bmOptions.outHeight, matrix, true);

			FileOutputStream fos = new FileOutputStream(result.getAbsoluteFile());
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			fos.close();
		}
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions at or above the target.
	 * Example: 4000x3000 with a 600x600 target gives halves 2000 and 1500; factor 2 gives 1000 and
	 * 750, still large enough, so 4 is tried, where 750 falls below 600 for the height; the result
	 * is 4 and the decode is 1000x750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within the target in both dimensions keep a factor of 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Maps the EXIF orientation to degrees; only the three plain rotations count, and normal,
	 * mirrored, transposed or missing tags give 0.
	 */
	private static int getCameraPhotoOrientation(File imageFile)
			throws IOException {
		int rotate = 0;

		ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
		int orientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);

		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
		}
		return rotate;
	}

	/**
	 * Asks the server, through feedBackCheck, whether the job may be completed, and on success
	 * ends the trip with the current location.
	 */
	class AsyncTaskMarkNoted extends AsyncTask<Void, Void, Void> {

		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;
		private String mJobNo = "";
		private String mCompany = "";
		private String serviceType = "";

		AsyncTaskMarkNoted(String mJobNo, String mCompany, String serviceType) {
			this.mJobNo = mJobNo;
			this.mCompany = mCompany;
			this.serviceType = serviceType;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				List<BasicNameValuePair> mP = new ArrayList<BasicNameValuePair>();

				mP.add(new BasicNameValuePair("JobDrvID", PreferenceUtils
						.getDriverID(mActivity)));
				mP.add(new BasicNameValuePair("JobNo", mJobNo));
				mP.add(new BasicNameValuePair("company", mCompany));
				mP.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mActivity)));

				// If this call fails, mResponseStr is empty or null, the JSON parse in onPostExecute
				// throws, and the failure is logged and shown as a server error.
				mResponseStr = WebRequest.feedBackCheck(mP);

			} catch (Exception ex) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismissed unconditionally, unlike the other tasks, which check for null and
			// isShowing first.
			mProgressDialog.dismiss();

			try {
				JSONObject mObjResponse = new JSONObject(mResponseStr)
						.getJSONObject("response");

				if (mObjResponse.getString("authorize").equalsIgnoreCase("0")) {

					new SessionExpired(mActivity);

					return;
				}

				// success "0" shows the server's message; "1" goes on to end the trip; any other
				// value does nothing.
				if (mObjResponse.getString("success").equalsIgnoreCase("0")) {

					AppUtility.showAlertDialog(
							mObjResponse.getString("message"), mActivity, true);

				} else if (mObjResponse.getString("success").equalsIgnoreCase(
						"1")) {

					// Request code 1. Unlike the Start tap there is no fused-client fallback, so a
					// null last location only shows the toast and the trip is not ended.
					if (checkRequestPermission(1)) {

						MyApplication.location = LocationServices.FusedLocationApi
								.getLastLocation(MyApplication.mGoogleApiClient);

						if (MyApplication.location != null) {

							// The job number and company come from this task's fields, so the end
							// trip targets the same job that passed the check.
							new AsyncTaskEndTrip(
									mJobNo,
									PreferenceUtils
											.getSessionID(msTodayFragment.mContext),
									mCompany,
									PreferenceUtils.getDriverID(mActivity),
									String.valueOf(MyApplication.location
											.getLatitude()),
									String.valueOf(MyApplication.location
											.getLongitude())).execute();

						} else
							Toast.makeText(mContext,
									"No Location is Found,Please enable Location Services",
									Toast.LENGTH_SHORT).show();

					} else
						Toast.makeText(mContext,
								"No Location is Found,Please enable Location Services",
								Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
			}

		}

	}

	/**
	 * Sends a signage request for one job; on success it shows the message without reloading the
	 * list.
	 */
	class AsyncTaskSignageJob extends AsyncTask<Void, Void, Void> {

		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;

		public AsyncTaskSignageJob(String mJobNumber, String mJobDrvID) {
			this.mJobNumber = mJobNumber;
			this.mJobDrvID = mJobDrvID;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> mP = new ArrayList<BasicNameValuePair>();
				mP.add(new BasicNameValuePair("JobNo", mJobNumber));
				mP.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mContext)));
				mP.add(new BasicNameValuePair("DriverID", mJobDrvID));
				// Any exception leaves mResponseStr empty, and the JSON parse in onPostExecute
				// then fails into the server-error dialog.
				mResponseStr = WebRequest.signageJob(mP);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			try {

				JSONObject object = new JSONObject(mResponseStr);
				JSONObject mObjResponse = object.getJSONObject("response");

				if (mObjResponse.getString("authorize").equalsIgnoreCase("0")) {

					new SessionExpired((Activity) mContext);

					return;
				}

				if (mObjResponse.getString("success").equalsIgnoreCase("0")) {

					// A refusal uses showAlertPagingDialog, while success uses the plain alert
					// with its last argument false.
					AppUtility.showAlertPagingDialog(
							mObjResponse.getString("message"),
							(Activity) mContext, true);

				} else if (mObjResponse.getString("success").equalsIgnoreCase(
						"1")) {

					AppUtility.showAlertDialog(
							mObjResponse.getString("message"),
							(Activity) mContext, false);
				}

			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, (Activity) mContext, true);
			}

		}
	}

	/**
	 * Sends a paging request for one job and reloads the list on success.
	 */
	class AsyncTaskPagingJob extends AsyncTask<Void, Void, Void> {

		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mCompany = "";
		private String SessionId = "";
		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;

		public AsyncTaskPagingJob(String mJobNumber, String sessionId,
				String mCompany, String mJobDrvID) {
			this.mJobNumber = mJobNumber;
			SessionId = sessionId;
			this.mCompany = mCompany;
			this.mJobDrvID = mJobDrvID;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> mP = new ArrayList<BasicNameValuePair>();
				mP.add(new BasicNameValuePair("JobNo", mJobNumber));
				// The session ID is read from PreferenceUtils at send time.
				mP.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mContext)));
				mP.add(new BasicNameValuePair("company", mCompany));
				mP.add(new BasicNameValuePair("JobDrvID", mJobDrvID));

				mResponseStr = WebRequest.driverPagingJob(mP);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			try {

				JSONObject object = new JSONObject(mResponseStr);
				JSONObject mObjResponse = object.getJSONObject("response");

				if (mObjResponse.getString("authorize").equalsIgnoreCase("0")) {

					new SessionExpired((Activity) mContext);

					return;
				}

				if (mObjResponse.getString("success").equalsIgnoreCase("0")) {

					AppUtility.showAlertPagingDialog(
							mObjResponse.getString("message"),
							(Activity) mContext, true);

				} else if (mObjResponse.getString("success").equalsIgnoreCase(
						"1")) {

					AppUtility.showAlertDialog(
							mObjResponse.getString("message"),
							(Activity) mContext, false);
					// Reloading through initializeGUI also switches back to the Scheduled tab and
					// refetches.
					initializeGUI(rootView);
				}

			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, (Activity) mContext, true);
			}

		}
	}

	/**
	 * Starts a trip for one job at the given coordinates and reloads the list on success.
	 */
	class AsyncTaskStartTrip extends AsyncTask<Void, Void, Void> {

		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mCompany = "";
		private String SessionId = "";
		private String latitude = "";
		private String longitude = "";
		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;

		public AsyncTaskStartTrip(String mJobNumber, String sessionId,
				String mCompany, String mJobDrvID, String latitude,
				String longitude) {
			this.mJobNumber = mJobNumber;
			SessionId = sessionId;
			this.mCompany = mCompany;
			this.mJobDrvID = mJobDrvID;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> mP = new ArrayList<BasicNameValuePair>();
				mP.add(new BasicNameValuePair("JobNo", mJobNumber));
				mP.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mContext)));
				mP.add(new BasicNameValuePair("company", mCompany));
				mP.add(new BasicNameValuePair("DriverID", mJobDrvID));
				// Coordinates are sent as the decimal strings that String.valueOf produced from
				// the Location's doubles.
				mP.add(new BasicNameValuePair("latitude", latitude));
				mP.add(new BasicNameValuePair("longitude", longitude));

				mResponseStr = WebRequest.startTrip(mP);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			try {

				JSONObject object = new JSONObject(mResponseStr);
				JSONObject mObjResponse = object.getJSONObject("response");

				if (mObjResponse.getString("authorize").equalsIgnoreCase("0")) {
					new SessionExpired((Activity) mContext);

					return;
				}

				if (mObjResponse.getString("success").equalsIgnoreCase("0")) {

					AppUtility.showAlertPagingDialog(
							mObjResponse.getString("message"),
							(Activity) mContext, true);

				} else if (mObjResponse.getString("success").equalsIgnoreCase(
						"1")) {
					AppUtility.showAlertDialog(
							mObjResponse.getString("message"),
							(Activity) mContext, false);
					// Reloads, so the row shows the server's new jobStarttrip and JobPOB values.
					initializeGUI(rootView);
				}

			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, (Activity) mContext, true);
			}

		}
	}

	/**
	 * Ends a trip for one job at the given coordinates; started only by AsyncTaskMarkNoted after
	 * the server allows completion.
	 */
	class AsyncTaskEndTrip extends AsyncTask<Void, Void, Void> {

		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mCompany = "";
		private String SessionId = "";
		private String latitude = "";
		private String longitude = "";
		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;

		public AsyncTaskEndTrip(String mJobNumber, String sessionId,
				String mCompany, String mJobDrvID, String latitude,
				String longitude) {
			this.mJobNumber = mJobNumber;
			SessionId = sessionId;
			this.mCompany = mCompany;
			this.mJobDrvID = mJobDrvID;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",
					true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> mP = new ArrayList<BasicNameValuePair>();
				mP.add(new BasicNameValuePair("JobNo", mJobNumber));
				mP.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(mContext)));
				mP.add(new BasicNameValuePair("company", mCompany));
				mP.add(new BasicNameValuePair("DriverID", mJobDrvID));
				mP.add(new BasicNameValuePair("latitude", latitude));
				mP.add(new BasicNameValuePair("longitude", longitude));

				// Sent to the stopTrip endpoint with the same fields as the start-trip request.
				mResponseStr = WebRequest.stopTrip(mP);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			try {

				JSONObject object = new JSONObject(mResponseStr);
				JSONObject mObjResponse = object.getJSONObject("response");

				if (mObjResponse.getString("authorize").equalsIgnoreCase("0")) {
					new SessionExpired((Activity) mContext);

					return;
				}

				if (mObjResponse.getString("success").equalsIgnoreCase("0")) {

					AppUtility.showAlertPagingDialog(
							mObjResponse.getString("message"),
							(Activity) mContext, true);

				} else if (mObjResponse.getString("success").equalsIgnoreCase(
						"1")) {

					// The service name is the one the mark-complete task that started this end trip
					// stored for mJobNumber.
					AppUtility.showEndTripAlertDialog(
							mObjResponse.getString("message"),
							(Activity) mContext, false, mJobNumber, mCompany,
							mAsyncTaskMarkNoted.serviceType);

					// Runs right after showing the end-trip dialog, so the list refreshes behind
					// it.
					initializeGUI(rootView);

				}

			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, (Activity) mContext, true);
			}

		}
	}

}
