/*
 * Shows, edits and sends the signed-in driver's profile, and also handles the password change, the
 * statement of account for a chosen date range, and sign-out. onCreate wires the views and, when a
 * network is available, starts AsyncTaskGetProfile. Once the profile has loaded, that task chains
 * AsyncTaskGetVehical and, if there is a picture name, AsyncTaskGetImage. Every request builds on
 * getDriverParams. Every answer except the vehicle list goes through readResponse, which handles
 * an expired session and server errors before a caller uses the data. mDriverProfileBean is null
 * until the profile loads and is shared by the display, update and vehicle-list code.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovan.objModel.DriverProfileBean;
import com.telnovan.objModel.VehicalTypeBean;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile screen of the signed-in driver: shows and updates the profile and vehicle type, opens the
 * password change, loads the statement of account for a date range and signs out. Going back
 * returns result code 133 to the job list.
 */
public class ProfileActivity extends Activity implements View.OnClickListener,
		MoveApplicationToBack {
	private TextView txtViewHeader;
	private ImageView btnBack;
	private ImageView imgViewProfile;
	private EditText edtTextFirstName;
	private EditText edtTextLastName;
	private EditText edtTextCont1Mobile;
	private EditText edtTextCont2Mobile;
	private EditText edtTextVehNo;
	private EditText edtTextVehColor;
	private EditText edtTextCarPlate;
	private Spinner spinnerVehType;
	private Button btnUpdate;
	private Button btnChangePassword;
	private Button btnFromDate;
	private Button btnToDate;
	private Button btnStatement;
	private Button btnLogout;

	/**
	 * Null until AsyncTaskGetProfile succeeds; updateProfile returns early while it is null, and
	 * AsyncTaskGetVehical reads its vehicle type ID.
	 */
	private DriverProfileBean mDriverProfileBean;
	/**
	 * Kept in the same order as the spinner's items, so a spinner position indexes this list
	 * directly.
	 */
	private ArrayList<VehicalTypeBean> mVehicalList = new ArrayList<VehicalTypeBean>();
	/**
	 * The two calendars hold the chosen range; showDatePicker changes them, and the button texts
	 * mirror them.
	 */
	private Calendar mFromCalendar = Calendar.getInstance();
	private Calendar mToCalendar = Calendar.getInstance();
	// The same yyyy-MM-dd text is sent to the server and handed to SOAReportsActivity.
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		// Views are bound before any task starts, because the tasks write into them when they
		// finish.
		initialize();

		if (AppUtility.isConnectivityAvailable(this)) {
			new AsyncTaskGetProfile().execute();
		} else {
			// The check runs once: when offline there is no retry, the fields stay empty, and
			// Update does nothing because no profile has loaded.
			AppUtility.showAlertDialog(AppConstants.WARN_MSG_INTERNET, this, true);
		}
	}

	private void initialize() {
		txtViewHeader = (TextView) findViewById(R.id.profile_headerTxt);
		btnBack = (ImageView) findViewById(R.id.profile_backBtn);
		imgViewProfile = (ImageView) findViewById(R.id.profile_image);
		edtTextFirstName = (EditText) findViewById(R.id.profile_edtFirstName);
		edtTextLastName = (EditText) findViewById(R.id.profile_edtLastName);
		edtTextCont1Mobile = (EditText) findViewById(R.id.profile_edtCont1Mobile);
		edtTextCont2Mobile = (EditText) findViewById(R.id.profile_edtCont2Mobile);
		edtTextVehNo = (EditText) findViewById(R.id.profile_edtVehNo);
		edtTextVehColor = (EditText) findViewById(R.id.profile_edtVehColor);
		edtTextCarPlate = (EditText) findViewById(R.id.profile_edtCarPlate);
		spinnerVehType = (Spinner) findViewById(R.id.profile_spinnerVehType);
		btnUpdate = (Button) findViewById(R.id.profile_btnUpdate);
		btnChangePassword = (Button) findViewById(R.id.profile_btnChangePassword);
		btnFromDate = (Button) findViewById(R.id.profile_btnFromDate);
		btnToDate = (Button) findViewById(R.id.profile_btnToDate);
		btnStatement = (Button) findViewById(R.id.profile_btnStatement);
		btnLogout = (Button) findViewById(R.id.profile_btnLogout);

		txtViewHeader.setTypeface(AppUtility.APP_BOLD_TF);
		btnUpdate.setTypeface(AppUtility.APP_BOLD_TF);
		btnChangePassword.setTypeface(AppUtility.APP_BOLD_TF);
		btnFromDate.setTypeface(AppUtility.APP_BOLD_TF);
		btnToDate.setTypeface(AppUtility.APP_BOLD_TF);
		btnStatement.setTypeface(AppUtility.APP_BOLD_TF);
		btnLogout.setTypeface(AppUtility.APP_BOLD_TF);

		// Both dates start at today.
		btnFromDate.setText(mDateFormat.format(mFromCalendar.getTime()));
		btnToDate.setText(mDateFormat.format(mToCalendar.getTime()));

		btnBack.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		btnChangePassword.setOnClickListener(this);
		btnFromDate.setOnClickListener(this);
		btnToDate.setOnClickListener(this);
		btnStatement.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back, password and date buttons come before the connectivity check, so they work
		// offline. Update, statement and logout sit after it and show the internet warning
		// instead.
		if (v == btnBack) {
			onBackPressed();
		} else if (v == btnChangePassword) {
			startActivity(new Intent(this, ForgotPasswordActivity.class));
		} else if (v == btnFromDate) {
			showDatePicker(mFromCalendar, btnFromDate, "From Date");
		} else if (v == btnToDate) {
			showDatePicker(mToCalendar, btnToDate, "To Date");
		} else if (!AppUtility.isConnectivityAvailable(this)) {
			AppUtility.showAlertDialog(AppConstants.WARN_MSG_INTERNET, this, true);
		} else if (v == btnUpdate) {
			updateProfile();
		} else if (v == btnStatement) {
			// The dates come from the button texts, which showDatePicker and initialize always
			// write as yyyy-MM-dd.
			String mFromDate = btnFromDate.getText().toString();
			String mToDate = btnToDate.getText().toString();
			// yyyy-MM-dd text sorts like the dates it holds; the same day for both is allowed.
			if (mToDate.compareTo(mFromDate) < 0) {
				AppUtility.showAlertDialog(AppConstants.WARN_DATE_MSG, this, true);
			} else {
				new AsyncTaskSOA(mFromDate, mToDate).execute();
			}
		} else if (v == btnLogout) {
			// Yes runs AsyncTaskLogOut, which signs out locally only after the server accepts; No
			// just closes the dialog.
			new AlertDialog.Builder(this).setTitle("Fleetride")
					.setMessage(AppConstants.MSG_APP_LOG_OUT)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new AsyncTaskLogOut().execute();
						}
					}).setNegativeButton("No", null).show();
		}
	}

	@Override
	public void onBackPressed() {
		// The job list re-sorts its current tab on result 133.
		setResult(133);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.currentContext = this;
		// Registers this screen in MyApplication's shared fields. onPause clears only the
		// foreground flag, so currentActivity keeps pointing here after the screen leaves the
		// front.
		MyApplication.currentActivity = this;
		MyApplication.isAppinForground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.isAppinForground = false;
	}

	@Override
	public void setApplicationToBackTray() {
		// Moves the whole task behind other apps without finishing this activity.
		moveTaskToBack(true);
	}

	/**
	 * The dialog opens at the calendar's current date. DatePicker months are zero-based, like
	 * Calendar.MONTH, so the values pass straight through. Only year, month and day are replaced,
	 * so the calendar keeps its time of day.
	 */
	private void showDatePicker(final Calendar pCalendar, final Button pButton, String pTitle) {
		DatePickerDialog mDatePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						pCalendar.set(year, month, day);
						pButton.setText(mDateFormat.format(pCalendar.getTime()));
					}
				}, pCalendar.get(Calendar.YEAR), pCalendar.get(Calendar.MONTH),
				pCalendar.get(Calendar.DAY_OF_MONTH));
		mDatePickerDialog.setTitle(pTitle);
		mDatePickerDialog.show();
	}

	/**
	 * Only text fields are filled here; the vehicle type is selected by AsyncTaskGetVehical and
	 * the picture is set by AsyncTaskGetImage.
	 */
	private void showProfile() {
		edtTextFirstName.setText(mDriverProfileBean.getmFirstName());
		edtTextLastName.setText(mDriverProfileBean.getmLastName());
		edtTextCont1Mobile.setText(mDriverProfileBean.getmCont1Mobile());
		edtTextCont2Mobile.setText(mDriverProfileBean.getmCont2Mobile());
		edtTextVehNo.setText(mDriverProfileBean.getmVehNo());
		edtTextVehColor.setText(mDriverProfileBean.getmVehColor());
		edtTextCarPlate.setText(mDriverProfileBean.getDrvCarPlate());
	}

	/**
	 * Copies the edited fields and the chosen vehicle type into the loaded profile and sends it.
	 * Nothing is sent before the profile has loaded.
	 */
	private void updateProfile() {
		if (mDriverProfileBean == null) {
			return;
		}
		mDriverProfileBean.setmFirstName(edtTextFirstName.getText().toString());
		mDriverProfileBean.setmLastName(edtTextLastName.getText().toString());
		mDriverProfileBean.setmCont1Mobile(edtTextCont1Mobile.getText().toString());
		mDriverProfileBean.setmCont2Mobile(edtTextCont2Mobile.getText().toString());
		mDriverProfileBean.setmVehNo(edtTextVehNo.getText().toString());
		mDriverProfileBean.setmVehColor(edtTextVehColor.getText().toString());
		mDriverProfileBean.setDrvCarPlate(edtTextCarPlate.getText().toString());
		// When the vehicle list failed to load, the spinner has no items and the position is -1,
		// so the range check keeps the vehicle type the profile loaded with.
		int mPosition = spinnerVehType.getSelectedItemPosition();
		if (mPosition >= 0 && mPosition < mVehicalList.size()) {
			mDriverProfileBean.setVehTypeID(mVehicalList.get(mPosition).getVehTypeID());
			mDriverProfileBean.setmVehName(mVehicalList.get(mPosition).getVehName());
		}
		// The task reads the bean updated above. Only the vehicle type ID is sent; VehName is kept
		// in the bean alone.
		new AsyncTaskSetProfile().execute();
	}

	/**
	 * Does what the OK of SessionExpired does: stops location updates, forgets the driver, clears
	 * the badge and returns to the sign-in screen with an empty back stack.
	 */
	private void logOut() {
		((MyApplication) getApplication()).stopLocationUpdates();
		// Empty strings are stored rather than keys being removed, which matches the "" that
		// PreferenceUtils returns for missing values.
		PreferenceUtils.setDriverID(this, "");
		PreferenceUtils.setDriverName(this, "");
		PreferenceUtils.setBadgeCount(this, "" + 0);
		ShortcutBadger.with(this).remove();

		Intent logoutIntent = new Intent(getApplicationContext(), LoginActivity.class);
		logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(logoutIntent);
	}

	/**
	 * Driver ID and session ID, the fields every request of this screen starts with.
	 */
	private List<BasicNameValuePair> getDriverParams() {
		// Each call builds a fresh list, so AsyncTaskSetProfile and AsyncTaskSOA can append their
		// own fields without touching other requests.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("DrvID", PreferenceUtils
				.getDriverID(ProfileActivity.this)));
		nameValuePairs.add(new BasicNameValuePair("SessionId", PreferenceUtils
				.getSessionID(ProfileActivity.this)));
		return nameValuePairs;
	}

	/**
	 * Reads the "response" object. An authorize of "0" starts the session-expired flow and a
	 * success of "0" shows the server message; only then null is returned.
	 */
	private JSONObject readResponse(String pResponseStr) throws Exception {
		// This throws when the text is not JSON or has no "response" object, for example when a
		// failed request left it as ""; callers catch and log this. A missing authorize reads as
		// "" and passes, but a missing success throws. For
		// {"response":{"authorize":"1","success":"1"}} the inner object is returned.
		JSONObject mFinalJsonObj = new JSONObject(pResponseStr).getJSONObject("response");
		if (mFinalJsonObj.optString("authorize").equalsIgnoreCase("0")) {
			new SessionExpired(ProfileActivity.this);
			return null;
		} else if (mFinalJsonObj.getString("success").equalsIgnoreCase("0")) {
			AppUtility.showAlertDialog(mFinalJsonObj.getString("message"),
					ProfileActivity.this, true);
			return null;
		}
		return mFinalJsonObj;
	}

	class AsyncTaskGetProfile extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";

		@Override
		protected void onPreExecute() {
			// This show overload makes the dialog non-cancelable, so the screen is blocked until
			// onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(ProfileActivity.this, "",
					AppConstants.MSG_LOADING, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If the request fails, mResponseStr stays "", and onPostExecute then logs the
				// parse error and leaves the fields empty.
				mResponseStr = WebRequest.getProfile(getDriverParams());
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			try {
				JSONObject mFinalJsonObj = readResponse(mResponseStr);
				if (mFinalJsonObj != null) {
					// Every key is read with getString, so a single missing key throws and nothing
					// from this answer is shown. The values are passed in the constructor's order.
					mDriverProfileBean = new DriverProfileBean(
							mFinalJsonObj.getString("FirstName"),
							mFinalJsonObj.getString("LastName"),
							mFinalJsonObj.getString("Cont1Mobile"),
							mFinalJsonObj.getString("Cont2Mobile"),
							mFinalJsonObj.getString("ProfilePic"),
							mFinalJsonObj.getString("VehNo"),
							mFinalJsonObj.getString("VehColor"),
							mFinalJsonObj.getString("VehName"),
							mFinalJsonObj.getString("DrvID"),
							mFinalJsonObj.getString("vehTypeID"),
							mFinalJsonObj.getString("DrvCarPlate"));
					showProfile();
					// The vehicle task runs only after mDriverProfileBean is set, because it
					// compares each type ID against the profile's.
					new AsyncTaskGetVehical().execute();
					if (!mDriverProfileBean.getmProfilePic().equalsIgnoreCase("")) {
						// The picture name is joined onto AppConstants.BASE_IMAGE_URL to form the
						// download address.
						new AsyncTaskGetImage(AppConstants.BASE_IMAGE_URL
								+ mDriverProfileBean.getmProfilePic()).execute();
					}
				}
			} catch (Exception e) {
				Log.e("", e.toString());
			}
		}
	}

	class AsyncTaskGetImage extends AsyncTask<Void, Void, Bitmap> {
		private String mImageUrl;

		public AsyncTaskGetImage(String pImageUrl) {
			mImageUrl = pImageUrl;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream mInputStream = WebRequest.getImageStream(mImageUrl);
				// decodeStream returns null for data it cannot decode, and any exception also
				// yields null; onPostExecute then keeps the image the layout already shows.
				Bitmap mBitmap = BitmapFactory.decodeStream(mInputStream);
				mInputStream.close();
				return mBitmap;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imgViewProfile.setImageBitmap(result);
			}
		}
	}

	/**
	 * Fills the vehicle type spinner and selects the profile's type. The request carries no
	 * fields, so the answer has no authorize check.
	 */
	class AsyncTaskGetVehical extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ProfileActivity.this, "",
					AppConstants.MSG_LOADING, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mResponseStr = WebRequest.getVehical();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			try {
				// The answer is read directly, without readResponse, so an authorize or success
				// flag here is never checked.
				JSONArray mVehicleArray = new JSONObject(mResponseStr)
						.getJSONObject("response").getJSONArray("vehicle_types");
				ArrayList<String> mVehNames = new ArrayList<String>();
				// The first type stays selected when no ID matches the profile's. For types "1",
				// "2" and "3" with profile type "2", the loop sets mSelected to 1. When IDs
				// repeat, the last match wins.
				int mSelected = 0;
				// Cleared first so that a second load does not append a duplicate set of entries.
				mVehicalList.clear();
				for (int i = 0; i < mVehicleArray.length(); i++) {
					JSONObject mItem = mVehicleArray.getJSONObject(i);
					VehicalTypeBean mBean = new VehicalTypeBean(
							mItem.getString("VehTypeID"), mItem.getString("VehName"));
					if (mBean.getVehTypeID().equalsIgnoreCase(mDriverProfileBean.getVehTypeID())) {
						mSelected = i;
					}
					mVehicalList.add(mBean);
					mVehNames.add(mBean.getVehName());
				}
				// mVehNames is filled in the same loop as mVehicalList, so spinner positions and
				// list indexes line up.
				spinnerVehType.setAdapter(new SpinnerAdapter1(ProfileActivity.this, mVehNames));
				spinnerVehType.setSelection(mSelected);
			} catch (Exception e) {
				Log.e("", e.toString());
			}
		}
	}

	class AsyncTaskSetProfile extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ProfileActivity.this, "",
					AppConstants.MSG_LOADING, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<BasicNameValuePair> nameValuePairs = getDriverParams();
				// The values are the ones updateProfile copied from the fields just before this
				// task started.
				nameValuePairs.add(new BasicNameValuePair("FirstName", mDriverProfileBean.getmFirstName()));
				nameValuePairs.add(new BasicNameValuePair("LastName", mDriverProfileBean.getmLastName()));
				nameValuePairs.add(new BasicNameValuePair("Cont1Mobile", mDriverProfileBean.getmCont1Mobile()));
				nameValuePairs.add(new BasicNameValuePair("Cont2Mobile", mDriverProfileBean.getmCont2Mobile()));
				nameValuePairs.add(new BasicNameValuePair("VehNo", mDriverProfileBean.getmVehNo()));
				nameValuePairs.add(new BasicNameValuePair("VehColor", mDriverProfileBean.getmVehColor()));
				nameValuePairs.add(new BasicNameValuePair("vehTypeID", mDriverProfileBean.getVehTypeID()));
				nameValuePairs.add(new BasicNameValuePair("DrvCarPlate", mDriverProfileBean.getDrvCarPlate()));
				mResponseStr = WebRequest.setProfile(nameValuePairs);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			try {
				// Only a successful answer shows the confirmation; failures are handled inside
				// readResponse or logged.
				if (readResponse(mResponseStr) != null) {
					AppUtility.showAlertDialog(AppConstants.MSG_PROFILE_UPDATED,
							ProfileActivity.this, true);
				}
			} catch (Exception e) {
				Log.e("", e.toString());
			}
		}
	}

	/**
	 * Loads the statement for the range and opens it in SOAReportsActivity, which gets the whole
	 * "response" object and the two dates.
	 */
	class AsyncTaskSOA extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";
		private String mFromDate;
		private String mToDate;

		public AsyncTaskSOA(String pFromDate, String pToDate) {
			mFromDate = pFromDate;
			mToDate = pToDate;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ProfileActivity.this, "",
					AppConstants.MSG_LOADING, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				List<BasicNameValuePair> nameValuePairs = getDriverParams();
				// Both dates are sent in the yyyy-MM-dd form that onClick has already checked for
				// order.
				nameValuePairs.add(new BasicNameValuePair("fromDate", mFromDate));
				nameValuePairs.add(new BasicNameValuePair("toDate", mToDate));
				mResponseStr = WebRequest.driverSOA(nameValuePairs);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			try {
				JSONObject mFinalJsonObj = readResponse(mResponseStr);
				if (mFinalJsonObj != null) {
					Intent mIntent = new Intent(ProfileActivity.this, SOAReportsActivity.class);
					// The whole response object is passed as a JSON string, because an Intent
					// extra cannot hold a JSONObject.
					mIntent.putExtra(SOAReportsActivity.REPORTS_JSON, mFinalJsonObj.toString());
					mIntent.putExtra(SOAReportsActivity.START_DATE, mFromDate);
					mIntent.putExtra(SOAReportsActivity.END_DATE, mToDate);
					startActivity(mIntent);
				}
			} catch (Exception e) {
				Log.e("", e.toString());
			}
		}
	}

	class AsyncTaskLogOut extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private String mResponseStr = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ProfileActivity.this, "",
					AppConstants.MSG_LOADING, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mResponseStr = WebRequest.doLogOut(getDriverParams());
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			try {
				// Local sign-out happens only after the server confirms. If it refuses, the user
				// stays signed in and sees its message or the session-expired flow.
				if (readResponse(mResponseStr) != null) {
					logOut();
				}
			} catch (Exception e) {
				Log.e("", e.toString());
			}
		}
	}
}
