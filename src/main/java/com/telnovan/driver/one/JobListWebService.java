/*
 * Fetches the driver's job list for one of three job fragments and hands the parsed jobs back to
 * that fragment. A fragment creates the service and then calls callWS with a filter and two
 * {month, day, year} arrays; callWS stores them as strings and starts AsyncTaskGetJobList. When
 * the reply arrives, onPostExecute handles session expiry and the app-version check.
 * getParserModel turns the job_listing array into JobListBean objects and pushes badge counts into
 * JobListActivity. sendData passes the list to the fragment's onDataCallback and resets the shared
 * calendar range in AppConstants.
 */
package com.telnovan.driver.one;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.telnovan.driver.one.job.AssignedFragment;
import com.telnovan.driver.one.job.CancelledFragment;
import com.telnovan.driver.one.job.TodayFragment;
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

public class JobListWebService {
	/**
	 * Request parameters read by the task; callWS overwrites each of them before every request, so
	 * the constructor's values only seed the object.
	 */
	private String mFilter;
	private String mFromDate;
	private String mToDate;
	private Fragment mCurrentFrag;
	private String mFilterScheduleComp;
	/**
	 * Latest task started by callWS; each online call replaces it, it is public, and nothing shown
	 * clears it after completion.
	 */
	public AsyncTaskGetJobList mAsyncTaskGetJobList;

	public JobListWebService(Fragment mCurrentFrag, String mFilter,
			String mFilterScheduleComp, String FromDate, String ToDate) {
		this.mCurrentFrag = mCurrentFrag;
		this.mFilter = mFilter;
		this.mFilterScheduleComp = mFilterScheduleComp;
		mFromDate = FromDate;
		mToDate = ToDate;
	}

	/**
	 * Dates arrive as {month, day, year}, and getDateFormate turns each into "year-MM-dd", or into
	 * "" when the year is 0, so an unset range sends empty fromDate and toDate. When offline, only
	 * an alert is shown and no task starts.
	 */
	public void callWS(String mFilter, String mFilterScheduleComp,
			int[] FromDate, int[] ToDate) {
		this.mFilter = mFilter;
		this.mFilterScheduleComp = mFilterScheduleComp;
		mFromDate = getDateFormate(FromDate);
		mToDate = getDateFormate(ToDate);
		
		if (!AppUtility.isConnectivityAvailable(mCurrentFrag.getActivity())) {
			AppUtility
					.showAlertDialog(
							"Application requires working internet connection.",
							mCurrentFrag.getActivity(), true);

		} else {
			mAsyncTaskGetJobList = new AsyncTaskGetJobList();
			mAsyncTaskGetJobList.execute();
		}
	}

	/**
	 * Reads month, day and year from indexes 0, 1 and 2 and pads only month and day: {3, 7, 5}
	 * gives "5-03-07", while {12, 25, 5} keeps "12" and "25". A year of 0, as in a fresh new
	 * int[3], gives "0-00-00", which the startsWith test turns into "".
	 */
	private String getDateFormate(int[] input) {
		int month = input[0];
		int day = input[1];
		int year = input[2];
		String dateFormat = year + "-" + (month > 9 ? "" + month : "0" + month) + "-"
				+ (day > 9 ? "" + day : "0" + day);
		if (dateFormat.startsWith("0")) {
			dateFormat = "";
		}
		return dateFormat;
	}

	/**
	 * Runs one job-list request. All UI work goes through the fragment's activity and is skipped
	 * when getActivity() returns null because the fragment is no longer attached.
	 */
	class AsyncTaskGetJobList extends AsyncTask<Void, Void, Void> {
		private String mResponseStr = "";
		public ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// When the activity is gone no dialog is created and mProgressDialog stays null;
			// onPostExecute checks for that before dismissing.
			if (mCurrentFrag.getActivity() != null) {
			mCurrentFrag.getActivity().runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							mProgressDialog = ProgressDialog.show(
									mCurrentFrag.getActivity(), "", "Loading..",
									true);
						}
					});
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Any exception here leaves mResponseStr empty, and a failed request gives null.
				// Parsing then fails, and the user is shown the server-error message.
				String DriverId = PreferenceUtils
						.getDriverID(mCurrentFrag.getActivity());
				// Built from the fields set by callWS and from values read from preferences;
				// app_version is always the literal "android" and curr_build carries
				// AppConstants.BUILD_VERSION.
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("JobDrvID", DriverId));
				nameValuePairs.add(new BasicNameValuePair("filter", mFilter));
				nameValuePairs.add(new BasicNameValuePair("filterScheduleComp",
						mFilterScheduleComp));
				nameValuePairs.add(new BasicNameValuePair("fromDate", mFromDate));
				nameValuePairs.add(new BasicNameValuePair("toDate", mToDate));
				nameValuePairs.add(new BasicNameValuePair("SessionId",
						PreferenceUtils.getSessionID(mCurrentFrag.getActivity())));
				nameValuePairs.add(new BasicNameValuePair("app_version",
						"android"));
				nameValuePairs.add(new BasicNameValuePair("curr_build",
						AppConstants.BUILD_VERSION));

				mResponseStr = WebRequest.getDriverJobList(nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mCurrentFrag.getActivity() != null) {
			mCurrentFrag.getActivity().runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					});
			}
			
			try {
				// Decision order: authorize "0" ends in SessionExpired with nothing delivered;
				// success "0" goes through the version check below; any other success value
				// delivers the list straight away.
				JSONObject jsonObj = new JSONObject(mResponseStr);
				JSONObject mFinalJsonObj = jsonObj.getJSONObject("response");
				String authorise = mFinalJsonObj.getString("authorize");
				if (authorise.equalsIgnoreCase("0")) {
					new SessionExpired(mCurrentFrag.getActivity());
				} else if (mFinalJsonObj.getString("success")
						.equalsIgnoreCase("0")) {

					// A missing or empty latest_version stays 0. A latest_version or build version
					// that is not numeric throws here and falls to the catch.
					float latestVersion=0;
					if(!mFinalJsonObj.optString("latest_version").equalsIgnoreCase(""))
					{
						latestVersion = Float.parseFloat(mFinalJsonObj.optString("latest_version"));
					}
					
				   float myVersion=0;
				   if(AppConstants.BUILD_VERSION!=null)
				   {
				    myVersion = Float.parseFloat(AppConstants.BUILD_VERSION);
				   }

					// The versions are compared only when both are non-zero. With latest 2.1 and
					// local 2.0 the update dialog opens with latest_url; with latest 2.0 and local
					// 2.0 or higher the list is delivered. Otherwise the update dialog opens only
					// when the message equals the fixed update text, and any other message leaves
					// the fragment without data.
					if (latestVersion != 0 && myVersion != 0) {
						
						if (latestVersion <= myVersion) {
							sendData(getParserModel(mResponseStr));
						} else {
							AppUtility.showBuildUpdateDialog(
									mFinalJsonObj.getString("message"),
									mCurrentFrag.getActivity(),
									mFinalJsonObj.getString("latest_url"));
						}

					} else {
						if (mFinalJsonObj
								.getString("message")
								.equalsIgnoreCase(
										"You will need to update your app to new version to use it. Please install the new version by clicking \"Update\" button.")) {
							AppUtility.showBuildUpdateDialog(
									mFinalJsonObj.getString("message"),
									mCurrentFrag.getActivity(),
									mFinalJsonObj.getString("latest_url"));
						}
					}
				} else {
										
					// getParserModel parses the same mResponseStr again to build the list and the
					// badge counts.
					sendData(getParserModel(mResponseStr));
				}

			} catch (Exception e) {
				e.printStackTrace();
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mCurrentFrag.getActivity(), true);
			}
		}

	}

	/**
	 * A missing required key stops the loop. Items parsed before it are still returned, the
	 * badge updates are skipped and the user is shown the server-error message. The cast to
	 * JobListActivity fails the same way when the fragment is hosted elsewhere.
	 */
	private ArrayList<JobListBean> getParserModel(String responseStr) {
		ArrayList<JobListBean> listItems = new ArrayList<JobListBean>();
		JobListBean jobListBean;
		try {
			JSONObject jsonObj = new JSONObject(responseStr);
			JSONObject mFinalJsonObj = jsonObj.getJSONObject("response");
			JSONArray jobListingDetails = mFinalJsonObj
					.getJSONArray("job_listing");

			for (int i = 0; i < jobListingDetails.length(); i++) {
				JSONObject mItemsObjet = jobListingDetails.getJSONObject(i);

				// The two signage flags use optString and become "" when absent; every other key
				// uses getString and must be present. The seventh constructor argument is always
				// "".
				jobListBean = new JobListBean(mItemsObjet.getString("JobNo"),
						mItemsObjet.getString("JobDate"),
						mItemsObjet.getString("SrvcName"),
						mItemsObjet.getString("JobDest"),
						mItemsObjet.getString("JobTime"),
						mItemsObjet.getString("SrvcID"), "",
						mItemsObjet.getString("company"),
						mItemsObjet.getString("jobTimeStatus"),
						mItemsObjet.getString("NominatedDriverName"),
						mItemsObjet.getString("flagMarkComplete"),
						mItemsObjet.getString("JobCancelType"),
						mItemsObjet.getString("ShowTojButton"),
						mItemsObjet.getString("jobtype"),
						mItemsObjet.getString("jobStarttrip"),
						mItemsObjet.getString("JobPOB"),
						mItemsObjet.getString("ShowPagingButton"),
						mItemsObjet.optString("showSignageButton"),
						mItemsObjet.optString("enableSignageButton"),
						mItemsObjet.getString("AirportCode"));
				listItems.add(jobListBean);
			}

			// Badge count
			JobListActivity activityObj = (JobListActivity) mCurrentFrag
					.getActivity();
			activityObj.setAssignedBadge(mFinalJsonObj
					.getString("AssignedJobCount"));
			activityObj.setCancelledBadge(mFinalJsonObj
					.getString("CancelJobCount"));
			activityObj.setNotificationBadge(mFinalJsonObj
					.getString("notificationCount"));
			activityObj.setMessageBadge(mFinalJsonObj.getString("chatCount"));
			activityObj.setUnCompltedJobsBadge(mFinalJsonObj.getString("job_not_completed_scheduled_job"));

		} catch (Exception e) {
			e.printStackTrace();
			AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mCurrentFrag.getActivity(), true);
		}

		return listItems;

	}

	/**
	 * Dispatches on the fragment's concrete type, and a fragment of any other type receives
	 * nothing. After delivery it resets the AppConstants calendar range to empty strings and fresh
	 * zero arrays, which getDateFormate formats as "". TodayFragment keeps the range while its
	 * mode is SELECTED_MODE_COMPLETED.
	 */
	private void sendData(ArrayList<JobListBean> listItems) {
		if (mCurrentFrag instanceof TodayFragment) {
			((TodayFragment) mCurrentFrag).onDataCallback(listItems);
			if(!((TodayFragment) mCurrentFrag).Current_Selected_Mode.equalsIgnoreCase(((TodayFragment) mCurrentFrag).SELECTED_MODE_COMPLETED)){
				AppConstants.CAL_FROM_DATE_STR ="";
				AppConstants.CAL_TO_DATE_STR= "";
				AppConstants.CAL_FROM_DATE_Array = new int[3];
				AppConstants.CAL_TO_DATE_Array = new int[3];
			}
			
		} else if (mCurrentFrag instanceof AssignedFragment) {
			((AssignedFragment) mCurrentFrag).onDataCallback(listItems);
			AppConstants.CAL_FROM_DATE_STR ="";
			AppConstants.CAL_TO_DATE_STR= "";
			AppConstants.CAL_FROM_DATE_Array = new int[3];
			AppConstants.CAL_TO_DATE_Array = new int[3];
		}else if (mCurrentFrag instanceof CancelledFragment) {
			((CancelledFragment) mCurrentFrag).onDataCallback(listItems);
			AppConstants.CAL_FROM_DATE_STR ="";
			AppConstants.CAL_TO_DATE_STR= "";
			AppConstants.CAL_FROM_DATE_Array = new int[3];
			AppConstants.CAL_TO_DATE_Array = new int[3];
		}
	}

}
