/*
 * Signs a driver in and opens the job list. onCreate requests runtime permissions on Android 6.0
 * and later, then wires the login button and the forgot-password link to onClick. A valid, online
 * login first makes sure PushNotificationUtils.registrationId holds the stored FCM token, then
 * AsyncTaskRegistration posts that token with the credentials. A successful reply stores the
 * driver ID, name, session ID and driver type in preferences, starts location updates in
 * MyApplication and replaces this screen with JobListActivity. The forgot-password link offers to
 * open the phone dialer with the support number.
 */
package com.telnovan.driver.one;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.utils.PushNotificationUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		MoveApplicationToBack {
	private EditText edtTextUsername;
	private EditText edtTextPassword;
	private Button btnLogin;
	private TextView txtViewForgotPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// The permission prompt is asynchronous, so the views below are set up either way; a
		// refusal is handled in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkRequestPermission();
		}
		edtTextUsername = (EditText) findViewById(R.id.login_userName_editText);
		edtTextPassword = (EditText) findViewById(R.id.login_password_editText);
		btnLogin = (Button) findViewById(R.id.login_login_btn);
		txtViewForgotPassword = (TextView) findViewById(R.id.login_forgotPassword);
		edtTextUsername.setTypeface(AppUtility.APP_LIGHT_TF);
		edtTextPassword.setTypeface(AppUtility.APP_LIGHT_TF);
		btnLogin.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewForgotPassword.setTypeface(AppUtility.APP_LIGHT_TF);
		btnLogin.setOnClickListener(this);
		txtViewForgotPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View btn) {
		if (btn == btnLogin) {
			String username = edtTextUsername.getText().toString();
			String password = edtTextPassword.getText().toString();
			// Emptiness is checked before connectivity, and whitespace-only input passes; whether
			// the credentials are valid is left to the server.
			if (username.equalsIgnoreCase("")) {
				AppUtility.showAlertDialog("Please enter user name.",
						LoginActivity.this, true);

			} else if (password.equalsIgnoreCase("")) {
				AppUtility.showAlertDialog("Please enter password.",
						LoginActivity.this, true);

			} else {
				if (!AppUtility.isConnectivityAvailable(this)) {
					AppUtility
							.showAlertDialog(
									"Application requires working internet connection.",
									LoginActivity.this, true);
				} else {
					// Get FCM token
					String currentToken = PreferenceUtils
							.getFCMToken(LoginActivity.this);
					// With no stored token, one is fetched and stored; getToken() can return null
					// before Firebase has issued one, which stores none. Both branches copy the
					// stored token into PushNotificationUtils.registrationId, which is the value the
					// login request sends.
					if (currentToken.equals("")) {
						// Get updated InstanceID token.
						String refreshedToken = FirebaseInstanceId
								.getInstance().getToken();
						PreferenceUtils.setFCMToken(LoginActivity.this,
								refreshedToken);
						PushNotificationUtils.registrationId = PreferenceUtils
								.getFCMToken(LoginActivity.this);
					} else {
						PushNotificationUtils.registrationId = currentToken;
					}

					new AsyncTaskRegistration(username, password).execute();
				}
				
			}
		} else if (btn == txtViewForgotPassword) {
			showAlertDialog("Call Fleetline Support : 0065 55501234", this);
		}
	}

	/**
	 * Non-cancelable, so one button must be pressed: the negative button labelled OK calls
	 * invokeCall, and the positive button labelled Cancel only closes the dialog.
	 */
	public void showAlertDialog(String mMessage, Activity mActivity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mActivity);

		// set title
		alertDialogBuilder.setTitle("Fleetline");

		// set dialog message
		alertDialogBuilder
				.setMessage(mMessage)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						invokeCall();

					}
				})
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	protected void invokeCall() {
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user, so no call permission is needed here.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:0065 55501234"));
		startActivity(callIntent);

	}

	// Async task for logging in against the server
	class AsyncTaskRegistration extends AsyncTask<Void, Void, Void> {
		private String userNameStr;
		private String passwordStr;
		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;

		AsyncTaskRegistration(String userName, String password) {
			userNameStr = userName;
			passwordStr = password;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(LoginActivity.this, "",
					"Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				// DrvDeviceToken reads the static registrationId, which onClick sets on the main
				// thread before execute, so the token is already in place when this runs.
				nameValuePairs.add(new BasicNameValuePair("DrvDeviceOs",
						"Android"));
				nameValuePairs.add(new BasicNameValuePair("DrvDeviceToken",
						PushNotificationUtils.registrationId));
				nameValuePairs.add(new BasicNameValuePair("DrvName",
						userNameStr));
				nameValuePairs
						.add(new BasicNameValuePair("DrvPassword", passwordStr));

				mResponseStr = WebRequest.doLogin(nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			try {
				JSONObject jsonObj = new JSONObject(mResponseStr);
				JSONObject mFinalJsonObj = jsonObj.getJSONObject("response");
				// A success value of "0" shows the server's message and keeps this screen open;
				// any other value is treated as a successful login.
				if (mFinalJsonObj.getString("success").equalsIgnoreCase("0")) {
					AppUtility.showAlertDialog(
							mFinalJsonObj.getString("message"),
							LoginActivity.this, true);

				} else {
					// All three values are read before any is stored, so a reply missing one of
					// them throws to the catch with no preferences changed.
					String mUserId = mFinalJsonObj.getString("userId");
					String mSessionId = mFinalJsonObj.getString("SessionId");
					String mDrvType = mFinalJsonObj.getString("DrvType");
					PreferenceUtils.setDriverID(LoginActivity.this, mUserId);
					PreferenceUtils.setDriverName(LoginActivity.this,
							userNameStr);
					PreferenceUtils
							.setSessionID(LoginActivity.this, mSessionId);
					PreferenceUtils
							.setDriverType(LoginActivity.this, mDrvType);
					((MyApplication) getApplication()).startLocationUpdates();

					// Location updates start just above, after the IDs are saved. Calling finish()
					// after startActivity removes the login screen, so Back from the job list does
					// not return here.
					Intent intent = new Intent(LoginActivity.this,
							JobListActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				Log.e("", e.toString());
				AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, LoginActivity.this, true);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the current activity and the foreground flag are updated here;
		// MyApplication.currentContext is left as it was.
		MyApplication.currentActivity = this;
		MyApplication.isAppinForground = true;
	}

	@Override
	public void setApplicationToBackTray() {
		moveTaskToBack(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.isAppinForground = false;
	}
	/**
	 * Only READ_EXTERNAL_STORAGE is checked. If it is already granted nothing is requested;
	 * otherwise the full list is requested under code 1.
	 */
	private void checkRequestPermission() {
		int storagePermission = ActivityCompat.checkSelfPermission(this,android.Manifest.permission.READ_EXTERNAL_STORAGE);
		if (storagePermission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					this,
					new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							android.Manifest.permission.SYSTEM_ALERT_WINDOW,
							Manifest.permission.CAMERA},
					1
			);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// For code 1 only the first result, the storage permission, decides: refusing it or
		// cancelling the prompt (empty results) closes this screen, and the other results are
		// ignored. Code 10 opens the dialer when its first result is granted and otherwise shows a
		// toast.
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {
					finish();
				}
				return;
			}
			case 10:{

				//If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					invokeCall();
				} else {
					Toast.makeText(this, "Please grant the call permissions first", Toast.LENGTH_SHORT).show();
					return;
				}

			}
		}
	}
}
