/*
 * Keeps one shared instance that remembers the latest JobDetailActivity and context; each getter
 * creates it on first use, then overwrites those fields on every call.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class AppDetailPopup
{

	private Context mContext;

	private JobDetailActivity mActivity;

	private static AppDetailPopup msAppPopup;

	AlertDialog alertDialog;

	private AppDetailPopup()
	{

	}

	public static AppDetailPopup getAppDetailPopUp(JobDetailActivity pActivity)
	{

		if (msAppPopup == null)
		{
			msAppPopup = new AppDetailPopup();

		}

		msAppPopup.mActivity = pActivity;

		return msAppPopup;
	}

	public static AppDetailPopup getAppDetailPopUp(Activity pActivity, Context pContext)
	{

		if (msAppPopup == null)
		{
			msAppPopup = new AppDetailPopup();

		}

		// The caller's Activity must be a JobDetailActivity, or this cast throws
		// ClassCastException.
		msAppPopup.mActivity = (JobDetailActivity) pActivity;

		msAppPopup.mContext = pContext;

		return msAppPopup;
	}

}
