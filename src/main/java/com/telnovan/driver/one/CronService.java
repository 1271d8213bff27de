/*
 * A started service that takes a job number and notification type from its start intent. It sends
 * them, with the stored driver ID, to a web endpoint from an AsyncTask. It does this only when the
 * network is available. The result is printed only if the response parses as JSON.
 * AppPopup.showGeneralDialogWithData starts it when its Ok button is pressed.
 */
package com.telnovan.driver.one;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CronService extends Service
{

	/**
	 * Overwritten by every start request; each task copies them when it is created.
	 */
	private String jobNo, notiType;

	@Override
	public void onStart(Intent intent, int startId)
	{

		super.onStart(intent, startId);
		// A start with a null intent does no work at all.
		if (intent != null)
		{
			jobNo = intent.getStringExtra("jobNo");
			notiType = intent.getStringExtra("notiType");

			System.out.println("Service started with jobNo " + jobNo + " and  notiType " + notiType);
			// With no connectivity, the request is dropped and never retried.
			if (AppUtility.isConnectivityAvailable(this))
			{
				new AsyncTaskAcknowledgeJob().execute();
			}


		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}


	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients can't bind; the service is used only by starting it.
		return null;
	}

	class AsyncTaskAcknowledgeJob extends AsyncTask<Void, Void, Void>
	{

		// Taken when the task is made in onStart, so a later start request cannot change this one's job.
		private final String jobNo = CronService.this.jobNo, notiType = CronService.this.notiType;

		/**
		 * Starts empty, so if the request throws, parsing "" in onPostExecute fails and is logged
		 * instead of printed.
		 */
		private String mResponseStr = "";

		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// The driver ID is read from stored preferences and sent along with the job number
				// and notification type.
				String driverID = PreferenceUtils.getDriverID(CronService.this);

				final List<BasicNameValuePair> mValuePairs = new ArrayList<BasicNameValuePair>();

				mValuePairs.add(new BasicNameValuePair("notification_type", notiType));
				mValuePairs.add(new BasicNameValuePair("JobNo", jobNo));
				mValuePairs.add(new BasicNameValuePair("DriverID", driverID));

				// Any exception here, network or otherwise, is only printed, and the response
				// stays empty.
				mResponseStr = WebRequest.cronService(mValuePairs);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result)
		{
			try
			{
				// Only checks that the response is valid JSON
				new JSONObject(mResponseStr);

				System.out.println("Service ends with jobNo " + jobNo + " and  notiType " + notiType);

				System.out.println("Response is " + mResponseStr);

			}
			catch (Exception e)
			{
				// Logs the parse failure with an empty tag.
				Log.e("", e.toString());
			}
		}
	}

}
