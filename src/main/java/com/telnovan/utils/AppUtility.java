/*
 * Static helpers shared by activities: a network check, several one-button dialogs, font loading,
 * a time-string prefixer and keyboard hiding. Each dialog helper does nothing when passed a null
 * activity; otherwise it builds a non-cancelable AlertDialog and shows it at once. Some button
 * handlers set activity result codes and finish the activity, reading static flags from
 * JobDetailActivity and JobListActivity to pick the code. initializeAppFont must run before the
 * two Typeface fields are read, since they stay null until then.
 */
package com.telnovan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.telnovan.driver.one.JobDetailActivity;
import com.telnovan.driver.one.JobListActivity;
import com.telnovan.driver.one.NotificationList;

/**
 * Class for common operation.
 */
public class AppUtility {

	public static Typeface APP_LIGHT_TF;
	public static Typeface APP_BOLD_TF;

	public static NotificationList currentActivity;

	/**
	 * Holds the last update dialog shown, so repeated calls do not stack copies; it is reset to
	 * null when its Update button is pressed.
	 */
	public static AlertDialog buildUpdateDialog;

	/**
	 * This method will check the network availability.
	 * 
	 * @param context
	 *            is the object of the application.
	 * @return true if network available, else false.
	 */
	public static boolean isConnectivityAvailable(final Context context) {
		// Stays false on a null network info, on a state other than CONNECTED (for example
		// CONNECTING), or on any exception from the lookup.
		boolean isConnected = false;
		try {
			NetworkInfo getLiveInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (getLiveInfo != null) {
				Log.d("isConnectivityAvailable", getLiveInfo.getState()
						.toString());
				if (getLiveInfo.getState() == NetworkInfo.State.CONNECTED) {
					isConnected = true;
				}
			} else {
				Log.d("isConnectivityAvailable", "No Connection Available");
			}

		} catch (Exception ex) {

		}
		return isConnected;
	}

	public static void showAlertDialog(final String message,
			final Activity currentActivity, final boolean isError) {
		final Activity activity = currentActivity;
		final Context context = currentActivity;
		if (activity != null) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("Fleetride");
			dialog.setMessage(message).setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// On Ok with isError false, the outcome is checked in order:
									// the exact message text (case-insensitive), then whether
									// JobDetailActivity's static instance is set, then
									// JobListActivity's nomination flag, then whether the caller
									// is a JobListActivity. The first match wins, and any other
									// case just closes the dialog.
									if (!isError) {

										if (message.equalsIgnoreCase("Job rejected successfully.")) {

											dialog.cancel();
											currentActivity.setResult(151);
											currentActivity.finish();
										} else {
											// A non-null JobDetailActivity instance takes priority
											// over the JobListActivity flag; with both set, the
											// result is 110 or 161 from this branch.
											if (JobDetailActivity.msJobDetailActivity != null) {
												if (JobDetailActivity.isDriveHasNominated) {
													currentActivity.setResult(110);
													currentActivity.finish();
												} else {
													currentActivity.setResult(161);
													currentActivity.finish();
												}
											} else if (JobListActivity.isJobHasNominated) {
												currentActivity.setResult(161);
												currentActivity.finish();
											} else if (currentActivity instanceof JobListActivity) {
												JobListActivity obj = (JobListActivity) currentActivity;
												// Simulates a tap, so the list screen runs the
												// handler already attached to its today button
												// instead of the activity finishing.
												obj.btnViewToday.performClick();
											}
										}
									} else {
										dialog.cancel();
									}
								}
							});
			AlertDialog alert = dialog.create();
			alert.show();
		}
	}

	public static void showAlertPagingDialog(final String message,
			final Activity currentActivity, final boolean isError) {
		final Activity activity = currentActivity;
		final Context context = currentActivity;
		if (activity != null) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("Fleetride");
			dialog.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Unlike showAlertDialog, this sets result 151 without
									// finishing the activity, and skips it when the caller is a
									// JobListActivity.
									dialog.cancel();
									if (!(currentActivity instanceof JobListActivity))
										currentActivity.setResult(151);
								}
							});
			AlertDialog alert = dialog.create();
			alert.show();
		}
	}

	public static void showAlertDialogForReject(final String message, final Activity currentActivity, final boolean isError)

	{
		final Activity activity = currentActivity;
		final Context context = currentActivity;

		if (activity != null) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("Fleetride");
			dialog.setMessage(message).setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									// Success sets result 151 and finishes the caller before
									// closing the dialog; on error only the dialog closes.
									if (!isError) {

										currentActivity.setResult(151);
										currentActivity.finish();
										dialog.cancel();
									} else {
										dialog.cancel();
									}
								}
							});
			AlertDialog alert = dialog.create();
			alert.show();
		}
	}
	
	public static void showBuildUpdateDialog(final String message, final Activity currentActivity, final String url) {

		final Activity activity = currentActivity;
		final Context context = currentActivity;
		if (activity != null) {
			// A new dialog is built when none exists or the stored one is no longer showing. While
			// one is visible the call does nothing, so the message and url passed to that call are
			// dropped.
			if (buildUpdateDialog == null) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("Fleetride");
				dialog.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Update", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										// Clearing the field first lets a later call build a fresh
										// dialog; the url is then opened with an ACTION_VIEW
										// intent.
										buildUpdateDialog = null;
										Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										currentActivity.startActivity(myIntent);
									}
								});
				buildUpdateDialog = dialog.create();
				buildUpdateDialog.show();
			} else {
				if (!buildUpdateDialog.isShowing()) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle("Fleetride");
					dialog.setMessage(message)
							.setCancelable(false)
							.setPositiveButton("Update", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											buildUpdateDialog = null;
											Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											currentActivity.startActivity(myIntent);
										}
									});
					buildUpdateDialog = dialog.create();
					buildUpdateDialog.show();
				}
			}
		}
	}

	public static void initializeAppFont(Activity activity) {
		APP_LIGHT_TF = Typeface.createFromAsset(activity.getAssets(),"Champagne_Limousines.ttf");
		APP_BOLD_TF = Typeface.createFromAsset(activity.getAssets(),"Champagne_LimousinesBold.ttf");
	}

	/**
	 * Prefixes a comma and a space, e.g. "10:30" becomes ", 10:30"; a null input gives ", null".
	 */
	public static String getTime(String time) {
		String newTime = ", " + time;
		return newTime;
	}

	/**
	 * The window token comes from the activity's window, so no focused view is needed.
	 */
	public static void hideSoftKeyboardIfVisible(Activity activity, Context context) {
		// The context only supplies the input method service; hiding is skipped unless
		// isAcceptingText reports an editor connected to the input method.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showEndTripAlertDialog(final String message, final Activity currentActivity,
			final boolean isError, final String strJobID, final String strLattitude, final String strLongitude) {
		final Activity activity = currentActivity;
		final Context context = currentActivity;

		if (activity != null) {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("Fleetride");
			dialog.setMessage(message).setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int id) {
									// AlertDialog buttons dismiss the dialog by default, so Ok
									// closes it in both cases; when isError is true, the handler
									// also cancels it.
									if (isError) {
										dialog.cancel();
									}
								}
							});
			AlertDialog alert = dialog.create();
			alert.show();
		}
	}

}
