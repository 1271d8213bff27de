/*
 * Shows the driver's cancelled jobs in a list and lets the driver acknowledge each one. When the
 * view is created, a JobListWebService bound to this fragment starts a "cancelled" fetch for the
 * date arrays in AppConstants. onDataCallback takes a job list, stores it and installs a fresh
 * adapter. Tapping a row opens JobDetailActivity with the job's fields as extras. Tapping the
 * row's button sends the job to WebRequest.noted on a background task, and dismissing the server's
 * reply calls invokeCancelledCalenderSort, which repeats the fetch. The public static
 * msCancelledFragment is set to the latest instance created.
 */
package com.telnovan.driver.one.job;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovan.driver.one.JobDetailActivity;
import com.telnovan.driver.one.JobListActivity;
import com.telnovan.driver.one.JobListWebService;
import com.telnovan.driver.one.R;
import com.telnovan.driver.one.SessionExpired;
import com.telnovan.objModel.JobListBean;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CancelledFragment extends Fragment
{
	private ListView mListView;
	/**
	 * Backing data for the adapter. onDataCallback replaces it whole, and the click listeners
	 * index into it using the position stored in the clicked view's tag.
	 */
	private ArrayList<JobListBean> mJobList;
	private Activity mActivity;
	/**
	 * Set to this instance in initializeGUI, right after the first fetch is started.
	 */
	public static CancelledFragment msCancelledFragment;
	/**
	 * Created in initializeGUI; invokeCancelledCalenderSort does nothing while this is still null.
	 */
	public JobListWebService mJobWS;
	/**
	 * Assigned in onActivityCreated by casting the host activity, so a host that does not
	 * implement FragCommunicater causes a ClassCastException.
	 */
	private FragCommunicater mMoveOn;
	public Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View lView = inflater.inflate(R.layout.cancel_layout, container, false);
		initializeGUI(lView);
		return lView;
	}

	/**
	 * Runs from onCreateView, when the fragment is attached, so mActivity and mContext both hold
	 * the host activity from here on.
	 */
	private void initializeGUI(View pView)
	{
		mActivity = getActivity();
		mContext = getActivity();
		mJobList = new ArrayList<JobListBean>();
		mListView = (ListView) pView.findViewById(R.id.today_layout_list);
		// A blank footer at least 75 pixels tall leaves empty space below the last row.
		View lFooterView = new View(getActivity());
		lFooterView.setMinimumHeight(75);
		mListView.addFooterView(lFooterView);

		// The fetch starts here, inside onCreateView, which is before onActivityCreated has
		// assigned mMoveOn.
		mJobWS = new JobListWebService(this, "", "", "", "");
		mJobWS.callWS("cancelled", "", AppConstants.CAL_FROM_DATE_Array, AppConstants.CAL_TO_DATE_Array);
		msCancelledFragment = this;
	}

	/**
	 * Re-runs the same cancelled-jobs fetch with the current AppConstants date arrays; the Ok
	 * button of the acknowledgement dialog calls it.
	 */
	public void invokeCancelledCalenderSort()
	{
		if (mJobWS != null)
			mJobWS.callWS("cancelled", "", AppConstants.CAL_FROM_DATE_Array, AppConstants.CAL_TO_DATE_Array);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mMoveOn = (FragCommunicater) getActivity();
	}

	/**
	 * Both branches set a new adapter, so an empty result still clears any rows shown before.
	 */
	public void onDataCallback(ArrayList<JobListBean> listJobs)
	{
		this.mJobList = listJobs;
		if (mJobList.size() > 0)
		{
			mListView.setAdapter(new BaseItemAdapter());
			JobListActivity lActivity = (JobListActivity) getActivity();
		}

		else
		{
			mListView.setAdapter(new BaseItemAdapter());
			JobListActivity lActivity = (JobListActivity) getActivity();
		}
	}

	/**
	 * Reads mJobList on every call, so it always reflects the list most recently stored; each
	 * item's id is simply its position.
	 */
	private class BaseItemAdapter extends BaseAdapter
	{
		LayoutInflater mInflater = null;

		public BaseItemAdapter()
		{
			// Needs mActivity, so the adapter can only be built after initializeGUI has run.
			mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return mJobList.size();
		}

		@Override
		public Object getItem(int pArg0)
		{
			return mJobList.get(pArg0);
		}

		@Override
		public long getItemId(int pArg0)
		{
			return pArg0;
		}

		/**
		 * Looks up and styles the row's views into a ViewHolder only when no recycled view is
		 * passed in. Text, tags, listeners and visibility are rebound on every call.
		 */
		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParent)
		{
			ViewHolder lHolder;
			if (pConvertView == null)
			{
				pConvertView = mInflater.inflate(R.layout.row_cancelled, pParent, false);
				lHolder = new ViewHolder();
				lHolder.lytCancel = (LinearLayout) pConvertView.findViewById(R.id.row_cancelled_schedule_baseLinear);
				lHolder.txtViewDate = (TextView) pConvertView.findViewById(R.id.row_cancelled_schedule_date);
				lHolder.txtViewStatus = (TextView) pConvertView.findViewById(R.id.row_cancelled_schedule_departure);
				lHolder.txtViewAddress = (TextView) pConvertView.findViewById(R.id.row_cancelled_schedule_address);
				lHolder.txtViewJobNo = (TextView) pConvertView.findViewById(R.id.row_cancelled_schedule_job_no);
				lHolder.btnViewCompleted = (Button) pConvertView.findViewById(R.id.row_cancelled_schedule_markCompleteBtn);
				lHolder.llVIewHeader = (RelativeLayout) pConvertView.findViewById(R.id.row_cancelled_schedule_header);
				lHolder.txtViewNominatedDriver = (TextView) pConvertView.findViewById(R.id.row_cancelled_schedule_nominated_name);

				lHolder.txtViewDate.setTypeface(AppUtility.APP_BOLD_TF);
				lHolder.txtViewStatus.setTypeface(AppUtility.APP_LIGHT_TF);
				lHolder.txtViewAddress.setTypeface(AppUtility.APP_LIGHT_TF);
				lHolder.btnViewCompleted.setTypeface(AppUtility.APP_BOLD_TF);
				lHolder.txtViewJobNo.setTypeface(AppUtility.APP_BOLD_TF);
				lHolder.txtViewNominatedDriver.setTypeface(AppUtility.APP_BOLD_TF);

				pConvertView.setTag(lHolder);
			} else
				lHolder = (ViewHolder) pConvertView.getTag();

			// Reset state a recycled row may carry over from a nominated job
			lHolder.txtViewNominatedDriver.setVisibility(View.GONE);
			lHolder.btnViewCompleted.setVisibility(View.VISIBLE);

			// Rows are recycled, so each clickable view carries its current position as a tag. The
			// listeners read that tag at click time rather than capturing pPosition.
			lHolder.llVIewHeader.setTag(new Integer(pPosition));

			lHolder.lytCancel.setTag(new Integer(pPosition));

			JobListBean lBean = mJobList.get(pPosition);
			// The date and the formatted time are joined with no separator between them.
			String lDate = lBean.getJobDate() + AppUtility.getTime(lBean.getJobTime());
			lHolder.txtViewDate.setText(lDate);
			lHolder.txtViewStatus.setText(lBean.getSrvcName());
			lHolder.txtViewAddress.setText(lBean.getJobDest());
			lHolder.btnViewCompleted.setTag(new Integer(pPosition));
			lHolder.txtViewJobNo.setText("Job No.: " + lBean.getmJobNo());

			// A new listener is attached on every bind, replacing the one left from the row's
			// previous position.
			lHolder.lytCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View pV)
				{
					Integer lPos = (Integer) pV.getTag();
					JobListBean lBean = mJobList.get(lPos);

					Intent lJobDetailActIntent = new Intent(mActivity, JobDetailActivity.class);
					lJobDetailActIntent.putExtra("KEY_SELECTED_MODE", "CANCELLED");
					lJobDetailActIntent.putExtra("FromWhere", "JobListing");
					lJobDetailActIntent.putExtra("JobCancelType", lBean.getJobCancelType());
					lJobDetailActIntent.putExtra("KEY_JOB_NO", lBean.getmJobNo());
					lJobDetailActIntent.putExtra("KEY_Company", lBean.getCompany());

					// An isNominator value of "0", in any case, sets the isNominator extra to true
					// and passes the nominator's name. Any other value passes false and an empty
					// name.
					if (lBean.getIsNominator().equalsIgnoreCase("0"))
					{
						lJobDetailActIntent.putExtra("isNominator", true);
						lJobDetailActIntent.putExtra("nominatorName", lBean.getNominatorName());
					} else
					{
						lJobDetailActIntent.putExtra("isNominator", false);
						lJobDetailActIntent.putExtra("nominatorName", "");
					}

					startActivity(lJobDetailActIntent);
				}
			});

			lHolder.btnViewCompleted.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View pV)
				{
					Integer lPos = (Integer) pV.getTag();
					JobListBean lBean = mJobList.get(lPos);

					// The connectivity check comes first, so no progress dialog or request starts
					// while offline.
					if (!AppUtility.isConnectivityAvailable(mActivity))
					{
						AppUtility.showAlertDialog("Application requires working internet connection.", mActivity, true);
						return;
					}

					// A new task is built for each click, because an AsyncTask instance can be
					// executed only once.
					AsyncTaskNoted task = new AsyncTaskNoted(lBean.getCompany(), lBean.getmJobNo(), lBean.getJobCancelType());
					task.execute();
				}
			});

			// A nominated job shows the driver's name and hides the acknowledge button. The reset
			// at the top of getView undoes this when the row is rebound.
			if (mJobList.get(pPosition).getIsNominator().equalsIgnoreCase("0"))
			{
				lHolder.txtViewNominatedDriver.setText("Nominated Driver: " + mJobList.get(pPosition).getNominatorName());
				lHolder.txtViewNominatedDriver.setVisibility(View.VISIBLE);
				lHolder.btnViewCompleted.setVisibility(View.GONE);
			}
			return pConvertView;
		}
	}

	private class ViewHolder
	{
		Button btnViewCompleted;
		TextView txtViewAddress, txtViewDate, txtViewStatus, txtViewJobNo, txtViewNominatedDriver;
		LinearLayout lytCancel;
		RelativeLayout llVIewHeader;
	}

	/**
	 * Sends the acknowledgement request. onPreExecute shows a progress dialog that cannot be
	 * cancelled, doInBackground sends the request off the UI thread, and onPostExecute closes the
	 * dialog and handles the JSON reply on the UI thread.
	 */
	class AsyncTaskNoted extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog mProgressDialog;
		/**
		 * If the request throws, this keeps its initial value (a failed request gives null). Parsing
		 * then fails in onPostExecute, which logs it and shows the server-error message.
		 */
		private String mResponseStr = "";
		private String company;
		private String JobCancelType;
		private String JobNo;

		public AsyncTaskNoted(String company, String jobNo, String jobCancelType)
		{
			this.company = company;
			this.JobCancelType = jobCancelType;
			this.JobNo = jobNo;
		}

		@Override
		protected void onPreExecute()
		{
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// The driver and session ids are read from preferences when the request is sent,
				// not when the task is built.
				String lSelectedDrvId = PreferenceUtils.getDriverID(mContext);

				List<BasicNameValuePair> lArrayListNVP_noted = new ArrayList<BasicNameValuePair>();
				lArrayListNVP_noted.add(new BasicNameValuePair("company", company));
				lArrayListNVP_noted.add(new BasicNameValuePair("JobDrvID", lSelectedDrvId));
				lArrayListNVP_noted.add(new BasicNameValuePair("JobCancelType", JobCancelType));
				lArrayListNVP_noted.add(new BasicNameValuePair("JobNo", JobNo));
				lArrayListNVP_noted.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mActivity)));
				mResponseStr = WebRequest.noted(lArrayListNVP_noted);

			} catch (Exception ex)
			{
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mProgressDialog.dismiss();

			try
			{
				// Expects a reply whose "response" object holds "authorize" and "message". A
				// missing key or a body that will not parse throws, and the catch below handles
				// it.
				JSONObject lJsonObj = new JSONObject(mResponseStr);

				JSONObject lJsonObjResp = lJsonObj.getJSONObject("response");

				// An authorize value of "0" hands control to SessionExpired, so no refresh dialog
				// appears. Any other value shows the server's message.
				if (lJsonObjResp.getString("authorize").equalsIgnoreCase("0"))
				{
					new SessionExpired(mActivity);
				} else
				{
					String lErrorMsg = lJsonObjResp.getString("message");
					showAlertDialog(lErrorMsg, mActivity);
				}
			} catch (Exception pExe)
			{
				Log.e("", pExe.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
			}
		}

		/**
		 * The dialog cannot be cancelled, so Ok is the only way out, and Ok triggers the list
		 * refresh.
		 */
		public void showAlertDialog(String msg, Activity activity_)
		{
			AlertDialog.Builder alert_box = new AlertDialog.Builder(activity_);
			alert_box.setTitle("Telnovan");
			alert_box.setMessage(msg).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					invokeCancelledCalenderSort();
				}
			});
			alert_box.create().show();
		}
	}
}
