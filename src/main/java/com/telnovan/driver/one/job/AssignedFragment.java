/*
 * Shows the driver's assigned jobs in a list and handles accepting, rejecting and opening each
 * one. JobListWebService fetches the "assigned" jobs for the date range in AppConstants, and
 * onDataCallback installs the received list behind a BaseItemAdapter. Accept sends the acceptance
 * at once, except for drivers of type "Leasing": for them a server check for nominated drivers
 * decides between opening NominatedDriverListActivity and accepting directly. Reject opens
 * RejectjobActivity, and tapping a row opens JobDetailActivity. Every task and adapter reads the
 * shared mJobList and mActivity/mContext, so initializeGUI must run before any of them.
 */
package com.telnovan.driver.one.job;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovan.driver.one.JobDetailActivity;
import com.telnovan.driver.one.JobListActivity;
import com.telnovan.driver.one.JobListWebService;
import com.telnovan.driver.one.NominatedDriverListActivity;
import com.telnovan.driver.one.R;
import com.telnovan.driver.one.RejectjobActivity;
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

/**
 * Fragment showing the list of assigned jobs.
 */
public class AssignedFragment extends Fragment
{
	/**
	 * Set to the hosting activity in initializeGUI and used for dialogs, preferences and intents.
	 */
	public Context mContext;
	/**
	 * Null until the view is created, which is why invokeAssignedCalenderSort checks it before
	 * refetching.
	 */
	public JobListWebService mJobWS;
	private Activity mActivity;
	/**
	 * Replaced whole by onDataCallback. Row positions and button tags index into whichever list is
	 * current.
	 */
	private ArrayList<JobListBean> mJobList;
	private ListView mListView;
	/**
	 * Filled by casting the host activity in onActivityCreated, so a host that does not implement
	 * FragCommunicater throws ClassCastException there.
	 */
	private FragCommunicater mMoveOn;
	/**
	 * Overwritten in every initializeGUI, so it points at the fragment whose view was created most
	 * recently.
	 */
	public static AssignedFragment msAssignedFragment;
	/**
	 * Sent as the JobStatus value when accepting. REJECTED_STR is compared against the status
	 * after a reply to pick the reject-specific dialog.
	 */
	public final static String ACCEPTED_STR = "Accepted";
	public final static String REJECTED_STR = "Rejected";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.assigned_layout, container, false);
        initializeGUI(v);
        return v;
    }
    
    private void initializeGUI(View v)
    {
    	// mActivity and an empty mJobList are set first, because the adapter and the async tasks
    	// dereference both.
    	mActivity = getActivity();
    	mJobList = new ArrayList<JobListBean>();
        mListView = (ListView)v.findViewById(R.id.today_layout_list);
        /*Footer for the List View*/
        View footerView = new View(getActivity());
        // An empty footer at least 75 pixels tall leaves blank space after the last row.
        footerView.setMinimumHeight(75);
        mListView.addFooterView(footerView);
        mContext = getActivity();
        mJobWS = new JobListWebService(this, "", "", "", "");
        // Starts the first fetch of "assigned" jobs for the from/to date arrays currently held in
        // AppConstants.
        mJobWS.callWS("assigned", "", AppConstants.CAL_FROM_DATE_Array, AppConstants.CAL_TO_DATE_Array);
        msAssignedFragment=this; 
    }
    
    /**
     * Repeats the initial fetch with whatever date range AppConstants holds now. It does nothing
     * if the view was never created.
     */
    public void invokeAssignedCalenderSort()
    {
    	if(mJobWS!=null)
    	{
    		mJobWS.callWS("assigned", "", AppConstants.CAL_FROM_DATE_Array, AppConstants.CAL_TO_DATE_Array);
    	}
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
    	mMoveOn  = (FragCommunicater)getActivity();
	}
    
    /**
     * The list must not be null, since size() is called on it. Both branches attach a fresh
     * adapter, so an empty result clears old rows instead of leaving them on screen.
     */
    public void onDataCallback(ArrayList<JobListBean> list)
    {
    	mJobList = list;
    	
    	if(mJobList.size() > 0)
		{
    		mListView.setAdapter(new BaseItemAdapter());
    		JobListActivity activity = (JobListActivity)getActivity();
		}
    	else
    	{
    		mListView.setAdapter(new BaseItemAdapter());
    		JobListActivity activity = (JobListActivity)getActivity();
    	}
    }
    /**
     * position must be a valid index into mJobList, because the job type is read from it. A type
     * of "toj" (any letter case) goes to the TOJ endpoint; every other type goes to the regular
     * accept/reject endpoint.
     */
    public void invokeAcceptRejectWS(String jobNumber, String jobStatus, String jobReason, String jobCompany, int position)
	{
		// With no connection only an alert is shown and no task starts.
		if(!AppUtility.isConnectivityAvailable(mActivity))
		{
			AppUtility.showAlertDialog("Application requires working internet connection.", mActivity, true);
		}
		else
		{
			if(mJobList.get(position).getJobtype().equalsIgnoreCase("toj"))
			{
				new AsyncTaskTojAcceptReject(jobNumber, jobStatus, jobReason, PreferenceUtils.getDriverID(getActivity()), jobCompany, position).execute();
			}
			else
			{
				new AsyncTaskAcceptReject(jobNumber, jobStatus, jobReason, PreferenceUtils.getDriverID(mContext), jobCompany).execute();
			}
		}
	}
	
	/**
	 * Posts driver ID, job number, reason, status, company and session ID to
	 * WebRequest.jobTojAcceptReject, then reports the server's message.
	 */
	class AsyncTaskTojAcceptReject extends AsyncTask<Void, Void, Void>
	{
		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mJobStatus = "";
		private String mJobReason = "";
		private String mCompany = "";
		private ProgressDialog mProgressDialog;
		private int position = 0;
		private String mResponseStr = "";
		
		
		public AsyncTaskTojAcceptReject(String jobNumber, String jobStatus, String jobReason, String jobDrvID, String jobCompany, int pos)
		{
			this.mJobNumber = jobNumber;
			this.mJobStatus = jobStatus;
			this.mJobReason = jobReason;
			this.mJobDrvID = jobDrvID;
			this.mCompany = jobCompany;
			this.position = pos;
		}
		
		@Override
		protected void onPreExecute() 
		{
			// An indeterminate, non-cancelable dialog covers the screen until onPostExecute
			// dismisses it.
			mProgressDialog = ProgressDialog.show(getActivity(), "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				List<BasicNameValuePair> mListValues = new ArrayList<BasicNameValuePair>();
				mListValues.add(new BasicNameValuePair("JobDrvID", this.mJobDrvID));
				mListValues.add(new BasicNameValuePair("JobNo", this.mJobNumber));
				mListValues.add(new BasicNameValuePair("JobRejReason", this.mJobReason));
				mListValues.add(new BasicNameValuePair("JobStatus", this.mJobStatus));
				mListValues.add(new BasicNameValuePair("company", this.mCompany));
				mListValues.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(getActivity())));
				this.mResponseStr = WebRequest.jobTojAcceptReject(mListValues);
			}
			catch(Exception e)
			{
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Dismissing before parsing means the dialog closes on every outcome, including the
			// exception path.
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			try
			{
				// If the request failed, mResponseStr is null or "", so this constructor throws. The
				// catch below then logs it and shows the server-error message.
				JSONObject mJsonObj = new JSONObject(this.mResponseStr);
				JSONObject responseObj = mJsonObj.getJSONObject("response");
				// Authorization is checked before success. For example,
				// {"response":{"authorize":"0"}} triggers SessionExpired and no other dialog. A
				// reply without an "authorize" key throws JSONException and ends in the
				// server-error alert.
				if(responseObj.getString("authorize").equalsIgnoreCase("0"))
				{
					new SessionExpired(getActivity());
					return;
				}
				
				// A success of "0" shows the message through the paging dialog. "1" shows a plain
				// alert. Any other value shows nothing.
				if(responseObj.getString("success").equalsIgnoreCase("0"))
				{
					AppUtility.showAlertPagingDialog(responseObj.getString("message"), getActivity(), true);
				}
				else if(responseObj.getString("success").equalsIgnoreCase("1"))
				{
					AppUtility.showAlertDialog(responseObj.getString("message"), getActivity(), false);
				}
			}
			catch(Exception e)
			{
				Log.e("",e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, getActivity(), true);
			}
		}
		
	}
	
	/**
	 * Same request as the TOJ task, sent to WebRequest.jobAcceptReject instead. On success, a
	 * status of "Rejected" gets its own dialog.
	 */
	class AsyncTaskAcceptReject extends AsyncTask<Void, Void, Void>
	{
		private String mJobNumber = "";
		private String mJobDrvID = "";
		private String mJobStatus = "";
		private String mJobReason = "";
		private String mCompany = "";
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";
		
		
		public AsyncTaskAcceptReject(String jobNumber, String jobStatus, String jobReason, String jobDrvID, String jobCompany)
		{
			this.mJobNumber = jobNumber;
			this.mJobStatus = jobStatus;
			this.mJobReason = jobReason;
			this.mJobDrvID = jobDrvID;
			this.mCompany = jobCompany;
		}
		
		@Override
		protected void onPreExecute() 
		{
			// Uses mContext where the TOJ task uses getActivity(). Both are the host activity
			// while the fragment is attached.
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				List<BasicNameValuePair> mListValues = new ArrayList<BasicNameValuePair>();
				mListValues.add(new BasicNameValuePair("JobDrvID", this.mJobDrvID));
				mListValues.add(new BasicNameValuePair("JobNo", this.mJobNumber));
				mListValues.add(new BasicNameValuePair("JobRejReason", this.mJobReason));
				mListValues.add(new BasicNameValuePair("JobStatus", this.mJobStatus));
				mListValues.add(new BasicNameValuePair("company", this.mCompany));
				// The session ID is read at send time from preferences through mActivity, not
				// passed in by the caller.
				mListValues.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mActivity)));
				this.mResponseStr = WebRequest.jobAcceptReject(mListValues);
			}
			catch(Exception e)
			{
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			try
			{
				JSONObject mJsonObj = new JSONObject(this.mResponseStr);
				JSONObject responseObj = mJsonObj.getJSONObject("response");
				if(responseObj.getString("authorize").equalsIgnoreCase("0"))
				{
					new SessionExpired(mActivity);
					return;
				}
				if(responseObj.getString("success").equalsIgnoreCase("0"))
				{
					AppUtility.showAlertDialog(responseObj.getString("message"), mActivity, true);
				}
				else if(responseObj.getString("success").equalsIgnoreCase("1"))
				{
					// The comparison ignores case. Accept clicks in this file always pass
					// ACCEPTED_STR, so the reject dialog appears only when a caller of
					// invokeAcceptRejectWS passes "Rejected".
					if(mJobStatus != null && mJobStatus.equalsIgnoreCase(REJECTED_STR))
					{
						AppUtility.showAlertDialogForReject(responseObj.getString("message"), mActivity, false);
					}
					else
					{
						AppUtility.showAlertDialog(responseObj.getString("message"), mActivity, false);
					}
				}
			}
			catch(Exception e)
			{
				Log.e("",e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
			}
		}
		
	}
	
	/**
	 * Reads mJobList on every call rather than copying it, so counts and items follow the
	 * fragment's current list.
	 */
	private class BaseItemAdapter extends BaseAdapter
	{
		/**
		 * The inflater comes from mActivity when the adapter is built, so initializeGUI must
		 * already have run.
		 */
		LayoutInflater mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		@Override
		public int getCount() 
		{
			return mJobList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mJobList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Rows are inflated and given typefaces only when no recycled view is offered.
			// Recycled rows get their ViewHolder back from the tag.
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.row_assigned_schedule, parent, false);
				holder = new ViewHolder();
				holder.txtViewDate = (TextView)convertView.findViewById(R.id.assigned_schedule_date);
				holder.txtViewStatus = (TextView)convertView.findViewById(R.id.assigned_schedule_departure);
				holder.txtViewAddress = (TextView)convertView.findViewById(R.id.assigned_schedule_address);
				holder.row_today_airport_code = (TextView)convertView.findViewById(R.id.row_today_airport_code);
				holder.btnViewAccept = (Button)convertView.findViewById(R.id.assigned_schedule_acceptBtn);
				holder.btnViewReject = (Button)convertView.findViewById(R.id.assigned_schedule_rejectBtn);
				holder.rlLayout = (RelativeLayout)convertView.findViewById(R.id.row_assigned_schedule_rl);
				
				holder.txtViewDate.setTypeface(AppUtility.APP_BOLD_TF);
				holder.txtViewStatus.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.txtViewAddress.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.row_today_airport_code.setTypeface(AppUtility.APP_LIGHT_TF);
				holder.btnViewAccept.setTypeface(AppUtility.APP_BOLD_TF);
				holder.btnViewReject.setTypeface(AppUtility.APP_BOLD_TF);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Tags are reset on every bind because a recycled row still carries its previous
			// position. The click handlers read the index from these tags.
			holder.rlLayout.setTag(new Integer(position));
			holder.btnViewAccept.setTag(new Integer(position));
			holder.btnViewReject.setTag(new Integer(position));
			
			JobListBean bean = mJobList.get(position);
			
			// The job date text is followed directly by the string AppUtility.getTime builds from
			// the job time.
			String row_datetime = bean.getJobDate()+AppUtility.getTime(bean.getJobTime());
			
			holder.txtViewDate.setText(row_datetime);
			holder.txtViewStatus.setText(bean.getSrvcName());
			holder.txtViewAddress.setText(bean.getJobDest());
			holder.row_today_airport_code.setText(bean.getAirportCode());
			
			// Listeners are replaced on every bind, so each one reads the tag set for the current
			// position.
			holder.btnViewAccept.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Integer index = (Integer)v.getTag();
					JobListBean bean = mJobList.get(index);
					
					String DriverType =  PreferenceUtils.getDriverType(mContext);
					String DriverID = PreferenceUtils.getDriverID(mContext);
					String sessionId = PreferenceUtils.getSessionID(mContext);
					
					// An empty driver type makes Accept do nothing. Any type other than "Leasing"
					// (ignoring case) clears the nominated flag and accepts immediately.
					if(!DriverType.equalsIgnoreCase(""))
					{						
						if(!DriverType.equalsIgnoreCase("Leasing"))
						{
							System.out.println("driverType is "+DriverType);
							JobListActivity.isJobHasNominated = false;
							// position is captured from this bind and equals the tag index, so the
							// bean and the position refer to the same job.
							invokeAcceptRejectWS(bean.getmJobNo(), ACCEPTED_STR, "", bean.getCompany(), position);
						}
						else
						{
							// Leasing drivers first check for nominated drivers
							new AsyncTaskIsDriverHasNominators(DriverID,sessionId,bean,position).execute();
						}
					}
				}
			});
			
			holder.btnViewReject.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Integer index = (Integer)v.getTag();
					JobListBean bean = mJobList.get(index);
					Intent intent = new Intent(mActivity, RejectjobActivity.class);
					intent.putExtra(RejectjobActivity.Key_Job_JobNo, bean.getmJobNo());
					intent.putExtra(RejectjobActivity.Key_Company, bean.getCompany());
					intent.putExtra("mNotType", bean.getJobtype());
					// Nothing is sent to the server from here. RejectjobActivity receives the job
					// number, company and job type under request code 151.
					startActivityForResult(intent,151);
				}
			});
			
			holder.rlLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Integer index = (Integer)v.getTag();
					JobListBean bean = mJobList.get(index);
					
					// Opens the detail screen in "Assigned" mode as a non-nominator. It uses
					// request code 161, the same code used when the nominated-driver list is
					// launched.
					Intent intent = new Intent(mContext, JobDetailActivity.class);
					intent.putExtra("KEY_SELECTED_MODE", "Assigned");
					intent.putExtra("KEY_JOB_NO", bean.getmJobNo());
					intent.putExtra("KEY_Company", bean.getCompany());
					intent.putExtra("pntype", bean.getJobtype());
					intent.putExtra("KEY_Company", bean.getCompany());
					intent.putExtra("FromWhere", "JobListing");
					intent.putExtra("isNominator", false);
					intent.putExtra("nominatorName", "");
					// Called on the fragment, so the result comes back through the fragment's
					// onActivityResult.
					startActivityForResult(intent, 161);
				}
			});
			return convertView;
		}
	}
	
	private class ViewHolder
	{
		/**
		 * Caches the row's views so that binding a recycled row skips findViewById.
		 */
		TextView txtViewDate, txtViewStatus, txtViewAddress;
		TextView row_today_airport_code;
		Button btnViewAccept, btnViewReject;
		RelativeLayout rlLayout;
	}
	//it's Added for Nominated Driver
	class AsyncTaskIsDriverHasNominators extends AsyncTask<Void, Void, Void>
	{
		private String DriverID = "";
		private String SessionId = "";
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";
		private JobListBean jobListBean;
		private int position = 0;
		
		
		/**
		 * Holds the job and row position from the Accept click until the nominator check finishes.
		 */
		public AsyncTaskIsDriverHasNominators(String DriverID,String SessionId,JobListBean jobListBean,int position)
		{
			this.DriverID = DriverID;
			this.SessionId = SessionId;
			this.jobListBean = jobListBean;
			this.position = position;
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
				List<BasicNameValuePair> mListValues = new ArrayList<BasicNameValuePair>();
				mListValues.add(new BasicNameValuePair("DriverID", this.DriverID));
				mListValues.add(new BasicNameValuePair("SessionId", this.SessionId));
				mListValues.add(new BasicNameValuePair("company", jobListBean.getCompany()));
				// Only driver ID, session ID and the job's company are sent. The reply concerns
				// the driver, not the specific job.
				this.mResponseStr = WebRequest.checkNominatedDrivers(mListValues);
			}
			catch(Exception e)
			{
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if(mProgressDialog != null && mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			try
			{
				JSONObject mJsonObj = new JSONObject(this.mResponseStr);
				JSONObject responseObj = mJsonObj.getJSONObject("response");
				if(responseObj.getString("authorize").equalsIgnoreCase("0"))
				{
					new SessionExpired(mActivity);
					return;
				}
				
				// A success of "0" shows the server message. Any other success value is treated as
				// success and requires a "nominated_drivers_status" key; without it, getString
				// throws and the server-error alert is shown.
				if(responseObj.getString("success").equalsIgnoreCase("0"))
				{
					AppUtility.showAlertDialog(responseObj.getString("message"), mActivity, true);
				}
				else
				{
					String status = responseObj.getString("nominated_drivers_status");
					// A status of "1" sets the static flag and hands the job to
					// NominatedDriverListActivity. Any other value clears the flag and accepts
					// through invokeAcceptRejectWS, which checks connectivity again and chooses
					// the TOJ or regular task.
					if(status.equalsIgnoreCase("1"))
					{
						JobListActivity.isJobHasNominated = true; 
						Intent intent = new Intent(mContext, NominatedDriverListActivity.class);
						intent.putExtra("JobRecId", jobListBean.getJobRecID());
						intent.putExtra("JobNo", jobListBean.getmJobNo());
						intent.putExtra("JobStatus", ACCEPTED_STR);
						intent.putExtra("Company", jobListBean.getCompany());
						intent.putExtra("NotiType", jobListBean.getJobtype());
						// Launched from the activity rather than the fragment, so the activity's
						// onActivityResult receives request 161.
						getActivity().startActivityForResult(intent,161);
						
					}
					else
					{
						JobListActivity.isJobHasNominated = false;
						invokeAcceptRejectWS(jobListBean.getmJobNo(), ACCEPTED_STR, "", jobListBean.getCompany(), position);
					}
				}
			}
			catch(Exception e)
			{
				Log.e("",e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, mActivity, true);
			}
		}
		
		
		
	}
	
	
}
