/*
 * Shows single-button, non-cancelable alert dialogs through one shared instance that remembers the
 * latest activity and context. Call getAppPopUp with a context before any show method, because
 * every builder wraps mContext in a theme, and some button actions cast mActivity to
 * JobListActivity. Each show method first dismisses the dialog it showed before, then builds a new
 * one, stores it in alertDialog, makes it a system-alert window and shows it. The Ok buttons
 * differ: some just close, some switch JobListActivity to a fragment, one re-sorts the schedule in
 * TodayFragment, and one starts CronService with job data.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.telnovan.driver.one.job.TodayFragment;

public class AppPopup
{

	private Context mContext;

	private Activity mActivity;

	/**
	 * Static, so the activity, context, dialog and flag carry over from one call to the next and
	 * from one caller to the next.
	 */
	private static AppPopup msAppPopup;

	/**
	 * Holds the dialog last shown, so the next show call can dismiss it; this keeps at most one
	 * dialog from this instance on screen.
	 */
	AlertDialog alertDialog;

	private AppPopup()
	{

	}

	/**
	 * Replaces only the activity, so mContext keeps whatever an earlier two-argument call stored.
	 */
	public static AppPopup getAppPopUp(Activity pActivity)
	{

		if (msAppPopup == null)
		{
			msAppPopup = new AppPopup();

		}

		msAppPopup.mActivity = pActivity;

		return msAppPopup;
	}

	/**
	 * Sets both fields; the show methods need this form to have been called at least once, since
	 * they build from mContext.
	 */
	public static AppPopup getAppPopUp(Activity pActivity, Context pContext)
	{

		if (msAppPopup == null)
		{
			msAppPopup = new AppPopup();

		}

		msAppPopup.mActivity = pActivity;

		msAppPopup.mContext = pContext;

		return msAppPopup;
	}

	/**
	 * Set by showGeneralDialogForScheduled and read only when its Ok is clicked, so a later call
	 * before the click changes what that earlier button does.
	 */
	private boolean isScheduledScreens;


	/**
	 * @param pMessage
	 *            Show single button dialog, then move to the cancelled jobs
	 */
	public void showCancelDialog(String pMessage)
	{
		// If an earlier dialog is still visible, it is closed so the new one replaces it instead
		// of stacking on top.
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}

		AlertDialog.Builder builder = null;

		// API 11 and above get the light Holo theme; older devices fall back to the plain dialog
		// theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext,
					android.R.style.Theme_Holo_Light));

		}
		else
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext, android.R.style.Theme_Dialog));

		}

		builder.setTitle("Telnovan");

		// Back presses can't dismiss it, so Ok is the only way out; the click switches
		// JobListActivity to the cancelled-jobs fragment.
		builder.setMessage(pMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Cleared so the next show call skips the dismiss check for a dialog that is
				// already closing.
				alertDialog = null;

				((JobListActivity) msAppPopup.mActivity).moveToFragment(JobListActivity.STR_CANCELED_FRAGMENT);

			}
		});

		alertDialog = builder.create();

		// A system-alert window type lets the dialog show over other windows rather than only
		// inside the activity's window.
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		alertDialog.show();
	}

	/**
	 * @param pMessage
	 *            Show single button dialog, then move to the assigned jobs
	 */
	public void showGeneralDialogForManyAssign(String pMessage)
	{
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}

		AlertDialog.Builder builder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext,
					android.R.style.Theme_Holo_Light));

		}
		else
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext, android.R.style.Theme_Dialog));

		}

		builder.setTitle("Telnovan");

		// Same flow as showCancelDialog, but the click opens the assigned-jobs fragment.
		builder.setMessage(pMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				alertDialog = null;

				((JobListActivity) msAppPopup.mActivity).moveToFragment(JobListActivity.STR_ASSIGNED_FRAGMENT);

			}
		});

		alertDialog = builder.create();

		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		alertDialog.show();
	}

	/**
	 * @param pMessage
	 *            Show single button dialog for app
	 */
	public void showGeneralDialog(String pMessage)
	{
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}

		AlertDialog.Builder builder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext,
					android.R.style.Theme_Holo_Light));

		}
		else
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext, android.R.style.Theme_Dialog));

		}

		builder.setTitle("Telnovan");

		// Ok only clears the stored reference; the dialog closes by the button's default
		// behaviour.
		builder.setMessage(pMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				alertDialog = null;

			}
		});

		alertDialog = builder.create();

		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		alertDialog.show();
	}

	/**
	 * @param pMessage
	 *            Show single button dialog for scheduled screens
	 */
	public void showGeneralDialogForScheduled(String pMessage, boolean flag)
	{

		// Stored before the dialog is built, because the click handler reads the field rather than
		// the parameter.
		isScheduledScreens = flag;
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}

		AlertDialog.Builder builder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext,
					android.R.style.Theme_Holo_Light));

		}
		else
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext, android.R.style.Theme_Dialog));

		}

		builder.setTitle("Telnovan");

		builder.setMessage(pMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

				if (isScheduledScreens)
				{

					// Finds the fragment in the job_list_workLayout container; the sort runs only
					// if that is a TodayFragment whose current mode matches its schedule mode,
					// ignoring case.
					FragmentManager mFragmentManager = ((JobListActivity) msAppPopup.mActivity)
							.getSupportFragmentManager();
					Fragment mCurrentFragment;
					mCurrentFragment = mFragmentManager.findFragmentById(R.id.job_list_workLayout);

					if (mCurrentFragment instanceof TodayFragment)
					{

						if (((TodayFragment) mCurrentFragment).Current_Selected_Mode
								.equalsIgnoreCase(((TodayFragment) mCurrentFragment).SELECTED_MODE_SCHEDULE))
						{
							((TodayFragment) mCurrentFragment).invokeTodayCalenderSort();

						}

					}

				}

				// Cleared after any sort, whichever branch ran.
				alertDialog = null;

			}
		});

		alertDialog = builder.create();

		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		alertDialog.show();
	}

	/**
	 * @param pMessage
	 * @param pJobNo
	 * @param pNotiType
	 *            Show single button dialog that starts CronService with the job data
	 */
	public void showGeneralDialogWithData(String pMessage, final String pJobNo, final String pNotiType)
	{
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}

		AlertDialog.Builder builder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext,
					android.R.style.Theme_Holo_Light));

		}
		else
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext, android.R.style.Theme_Dialog));

		}

		builder.setTitle("Telnovan");

		builder.setMessage(pMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// CronService.onStart reads the extras "jobNo" and "notiType" by these exact keys;
				// the parameters are final so the listener can capture them.
				Intent intent = new Intent(msAppPopup.mActivity, CronService.class);
				intent.putExtra("jobNo", pJobNo);
				intent.putExtra("notiType", pNotiType);
				msAppPopup.mActivity.startService(intent);

				// Closes the dialog but leaves alertDialog pointing at it; the next call finds it
				// not showing and skips the dismiss.
				dialog.cancel();

			}
		});

		alertDialog = builder.create();

		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		alertDialog.show();
	}

	/**
	 * @param pMessage
	 * @param pVersionName
	 *            Show single button dialog for app update
	 */
	public void showGeneralDialogUpdate(String pMessage, String pVersionName)
	{
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}

		AlertDialog.Builder builder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext,
					android.R.style.Theme_Holo_Light));

		}
		else
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext, android.R.style.Theme_Dialog));

		}

		builder.setTitle("Telnovan");

		// The OK button only closes the dialog; the version name takes no part in what is shown.
		builder.setMessage(pMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();

			}
		});

		alertDialog = builder.create();

		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		alertDialog.show();
	}

	/**
	 * @param pMessage
	 * @param pConfirm
	 * @param pDeny
	 *            Show single button dialog that only closes itself
	 */
	public void showGeneralDialogWithDataNoAction(String pMessage, String pConfirm, String pDeny)
	{
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}

		AlertDialog.Builder builder = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext,
					android.R.style.Theme_Holo_Light));

		}
		else
		{

			builder = new AlertDialog.Builder(new ContextThemeWrapper(msAppPopup.mContext, android.R.style.Theme_Dialog));

		}

		builder.setTitle("Telnovan");

		// The single Ok button just closes the dialog; there is no second button.
		builder.setMessage(pMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{


				dialog.cancel();

			}
		});

		alertDialog = builder.create();

		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		alertDialog.show();
	}
}
