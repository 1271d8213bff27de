/*
 * Lets a logged-in driver change their password. onClick checks the three fields and, when a
 * network is available, starts AsyncTaskUpdatePassword with the current and new values. The task
 * posts those values together with the driver ID and session ID read from preferences. Its
 * onPostExecute then either hands off to SessionExpired or shows the server's message in a dialog
 * whose Ok closes the screen. onResume and onPause keep the MyApplication foreground flag and
 * shared activity references pointing at this screen while it is visible.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements
		View.OnClickListener, MoveApplicationToBack {
	private TextView txtViewHeader;
	private TextView txtViewCurrentPass;
	private TextView txtViewNewPass;
	private TextView txtViewConfirmPass;
	private EditText edtTextCurrentPassword;
	private EditText edtTextNewPassword;
	private EditText edtTextConfirmPassword;
	private Button btnSubmit;
	private ImageView btnBack;
	private Button btnViewChatSupport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		initialize();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with onResume below, so the flag is true only between this screen's resume and
		// pause.
		MyApplication.isAppinForground = false;
	}

	/**
	 * Binds the layout's views, applies the bold typeface to the labels, fields and submit button,
	 * and routes all three buttons to onClick; it must run after setContentView, or findViewById
	 * has no views to find.
	 */
	private void initialize() {

		txtViewHeader = (TextView) findViewById(R.id.update_profileTxt);
		txtViewCurrentPass = (TextView) findViewById(R.id.updated_password_txtCurrent);
		txtViewNewPass = (TextView) findViewById(R.id.updated_password_txtNew);
		txtViewConfirmPass = (TextView) findViewById(R.id.updated_password_txtConfirm);
		edtTextCurrentPassword = (EditText) findViewById(R.id.updated_password_EdtCurrent);
		edtTextNewPassword = (EditText) findViewById(R.id.updated_password_edtNew);
		edtTextConfirmPassword = (EditText) findViewById(R.id.updated_password_edtConfirm);
		btnBack = (ImageView) findViewById(R.id.update_backBtn);
		btnSubmit = (Button) findViewById(R.id.updated_password_btnSubmit);
		btnViewChatSupport = (Button) findViewById(R.id.job_list_chat_support);
		txtViewHeader.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewCurrentPass.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewNewPass.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewConfirmPass.setTypeface(AppUtility.APP_BOLD_TF);
		edtTextCurrentPassword.setTypeface(AppUtility.APP_BOLD_TF);
		edtTextNewPassword.setTypeface(AppUtility.APP_BOLD_TF);
		edtTextConfirmPassword.setTypeface(AppUtility.APP_BOLD_TF);
		btnSubmit.setTypeface(AppUtility.APP_BOLD_TF);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		btnViewChatSupport.setOnClickListener(this);
	}

	@Override
	public void onClick(View btn) {
		if (btn == btnBack) {
			finish();
		} else if (btn == btnSubmit) {
			String mCurrentPass = edtTextCurrentPassword.getText().toString();
			String mNewPass = edtTextNewPassword.getText().toString();
			String mConfirmPass = edtTextConfirmPassword.getText().toString();
			// Checks run in order and stop at the first failure, so only one alert shows, and an
			// empty field is caught before the match test. Whitespace-only input counts as filled.
			// The new/confirm comparison is case-sensitive, so "Abc" and "abc" are rejected.
			if (mCurrentPass.equalsIgnoreCase("")) {
				AppUtility.showAlertDialog(
						"Please enter current password.", this, true);

			} else if (mNewPass.equalsIgnoreCase("")) {
				AppUtility.showAlertDialog(
						"Please enter new password.", this, true);

			} else if (mConfirmPass.equalsIgnoreCase("")) {
				AppUtility.showAlertDialog(
						"Please enter confirm password.", this, true);
			} else if (!mNewPass.equals(mConfirmPass)) {
				AppUtility
						.showAlertDialog("New password & confirm password should be same.",
								this, true);
			} else {
				// Connectivity is checked only after every field check passes, and no request
				// starts while offline.
				if (!AppUtility.isConnectivityAvailable(this)) {
					AppUtility
					.showAlertDialog(
							"Application requires working internet connection.",
							this, true);
				} else {
					new AsyncTaskUpdatePassword(mCurrentPass, mNewPass)
					.execute();
				}
				
			}
		} else if (btn == btnViewChatSupport) {
			// Delegates to the JobListActivity held in its static field; this screen has no chat
			// handling of its own.
			JobListActivity.msJobListActivity.openChatSupport();
		}
	}

	/**
	 * One-shot request started from onClick; the constructor captures the typed passwords, so the
	 * background thread never reads the EditTexts.
	 */
	class AsyncTaskUpdatePassword extends AsyncTask<Void, Void, Void> {
		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;
		private String mDrvPassword;
		private String mDrvNewPassword;

		public AsyncTaskUpdatePassword(String mPassword, String mNewPass) {
			mDrvPassword = mPassword;
			mDrvNewPassword = mNewPass;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog shown on the main thread before the request; onPostExecute
			// dismisses it first thing.
			mProgressDialog = ProgressDialog.show(
					ForgotPasswordActivity.this, "", "Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("DrvID", PreferenceUtils
						.getDriverID(ForgotPasswordActivity.this)));
				nameValuePairs.add(new BasicNameValuePair("DrvPassword", mDrvPassword));
				nameValuePairs.add(new BasicNameValuePair("DrvNewPassword", mDrvNewPassword));
				nameValuePairs.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(ForgotPasswordActivity.this)));

				// If this fails, mResponseStr is null or "", parsing in onPostExecute fails, the
				// server error message is shown and the screen stays open.
				mResponseStr = WebRequest.updatePassword(nameValuePairs);
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
			mProgressDialog.dismiss();
			try {
				JSONObject jsonObj = new JSONObject(mResponseStr);
				JSONObject mFinalJsonObj = jsonObj.getJSONObject("response");
				String authorise = mFinalJsonObj.getString("authorize");
				// An authorize value of "0" hands control to SessionExpired. Any other value shows
				// the server's message through showAlertDialog, whatever the reply's success flag
				// says, and that dialog's Ok closes this screen.
				if (authorise.equalsIgnoreCase("0")) {
					new SessionExpired(ForgotPasswordActivity.this);
				} else {
					showAlertDialog(mFinalJsonObj.getString("message"),
							ForgotPasswordActivity.this);

				}
			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, ForgotPasswordActivity.this, true);
			}
		}

	}

	/**
	 * Non-cancelable, so the user must press Ok, and pressing it finishes this activity; it is
	 * used only for authorised server replies.
	 */
	private void showAlertDialog(String mMessage, Activity mActivity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);

		// set title
		alertDialogBuilder.setTitle("Fleetline");

		// set dialog message
		alertDialogBuilder
				.setMessage(mMessage)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ForgotPasswordActivity.this.finish();

					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points MyApplication's shared context and activity references at this screen while it is
		// in front.
		MyApplication.currentContext = this;
		MyApplication.currentActivity = this;
		MyApplication.isAppinForground = true;
	}

	@Override
	public void setApplicationToBackTray() {
		// Sends the whole task to the background without finishing this activity, as
		// MoveApplicationToBack requires.
		moveTaskToBack(true);
	}
}
