/*
 * Collects a driver's feedback for one job and posts it to the server. onCreate reads the job
 * number, company and service type from the launching intent, binds the form and hides sections
 * according to the service type. The four time rows share one date/time picker; D_TYPE records
 * which row opened it so that DateTimeSet writes to the right field. sendFeedback checks only the
 * sections still visible, then AsyncTaskFeedback posts every field in the background and turns the
 * JSON reply into a retry prompt, a session-expired handoff, an error message or a closing
 * confirmation. onResume and onPause keep the MyApplication foreground state current.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnovan.driver.one.job.TodayFragment;
import com.telnovan.utils.ActionEditText;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.OnDateTimeSetListener;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.utils.SimpleDateTimePicker;
import com.telnovan.webservice.WebRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedbackActivity extends FragmentActivity implements OnDateTimeSetListener, MoveApplicationToBack {

	/**
	 * Intent extra keys the caller must supply; onCreate calls equalsIgnoreCase on the service
	 * type, so Key_ServiceType has to be present.
	 */
	public static String Key_Job_JobNo = "Key_Job_JobNo";
	public static String Key_Company = "Key_Company";
	public static String Key_ServiceType = "Key_ServiceType";

	/**
	 * Service type values, matched case-insensitively in onCreate; any type other than TRANSFER,
	 * DEPARTURE or HOURLY takes the final else branch there.
	 */
	public static String S_TYPE_ARRIVAL = "ARRIVAL";
	public static String S_TYPE_DEPARTURE = "DEPARTURE";
	public static String S_TYPE_TRANSFER = "TRANSFER";
	public static String S_TYPE_OTHERS = "OTHERS";
	public static String S_TYPE_HOURLY = "HOURLY";

	private ImageView btnViewback;
	private Button btnViewSubmit;
	private Button btnViewChatSupport;

	private TextView txtViewFeedbackHeader;
	private TextView txtViewFeedbacktext;
	private TextView txtViewActual;
	private TextView txtViewActualtext;
	private TextView txtViewWaiting;
	private TextView txtViewActual2;
	private TextView txtViewEnding;
	private TextView txtViewStarting;
	private ActionEditText edtViewFeedback;
	private TextView txtViewTime;
	private TextView txtViewMetTime;
	private TextView txtViewStarting1;
	private TextView txtViewEnding1;
	private LinearLayout llStartTime;
	private LinearLayout llEndTime;
	private LinearLayout llStartTime_txt;
	private LinearLayout llEndTime_txt;

	private LinearLayout llActualLandingTime;
	private LinearLayout llTimeMeetLandingTime;

	private LinearLayout llActualMain;
	private LinearLayout llTimeMeetMain;
	private LinearLayout llWaiting;
	private LinearLayout llExtra;
	private Spinner spinerWaitingTime;
	private Spinner spinerExtraTime;

	private String mJobRecID = "";
	private String mJobNo = "";
	private String mCompany = "";
	private String mServiceType = "";
	/**
	 * Values posted by AsyncTaskFeedback; fields never set are sent as empty strings.
	 */
	private String mStrFeedback = "";
	private String mFlightLanTime = "";
	private String mTimeMeet = "";
	/**
	 * Filled only by the spinner listeners with the chosen entry of mState.
	 */
	private String mWaitTimeAmt = "";
	private String mExtraStopAmt = "";

	/**
	 * Choices for both spinners, 0 to 60 in steps of 5; the listeners index this array with the
	 * spinner position, so the adapter list must keep the same order.
	 */
	private String mState[] = { "0", "5", "10", "15", "20", "25", "30",
			"35", "40", "45", "50", "55", "60" };
	
	/**
	 * Hourly start and end times in DateTimeSet's format, posted as JobHourStartTime and
	 * JobHourEndTime.
	 */
	private String mStarting1 = "";
	private String mEnding1 = "";

	// Field the date/time picker is filling: 1 landing, 2 time met, 3 start, 4 end
	private int D_TYPE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be inflated before any findViewById call below can return a view.
		setContentView(R.layout.feedback_layout);

		Intent mIntent = getIntent();
		mJobNo = mIntent.getStringExtra(Key_Job_JobNo);
		mCompany = mIntent.getStringExtra(Key_Company);
		mServiceType = mIntent.getStringExtra(Key_ServiceType);

		btnViewback = (ImageView) findViewById(R.id.feedback_backBtn);
		btnViewSubmit = (Button) findViewById(R.id.feedback_btnViewSubmit);

		llActualLandingTime = (LinearLayout) findViewById(R.id.feedback_flightLanding_llText);
		llTimeMeetLandingTime = (LinearLayout) findViewById(R.id.feedback_flightTimeMet_llText);

		llActualMain = (LinearLayout) findViewById(R.id.ll_Actual_main);
		llTimeMeetMain = (LinearLayout) findViewById(R.id.ll_TimeMet_main);
		llWaiting = (LinearLayout) findViewById(R.id.ll_feedback_textWaiting);
		llExtra = (LinearLayout) findViewById(R.id.ll_feedback_textExtraStop);
		llStartTime = (LinearLayout) findViewById(R.id.ll_Start_main);
		llEndTime = (LinearLayout) findViewById(R.id.ll_End_main);
		llStartTime_txt = (LinearLayout) findViewById(R.id.feedback_start);
		llEndTime_txt = (LinearLayout) findViewById(R.id.feedback_ending);

		txtViewStarting = (TextView) findViewById(R.id.feedback_textViewStart);
		txtViewEnding = (TextView) findViewById(R.id.feedback_textViewEnd);

		txtViewStarting1 = (TextView) findViewById(R.id.feedback_start_editText);
		txtViewEnding1 = (TextView) findViewById(R.id.feedback_end_editText);

		txtViewFeedbackHeader = (TextView) findViewById(R.id.feedback_txtHeader);
		txtViewFeedbacktext = (TextView) findViewById(R.id.feedback_txtProfile);
		txtViewActual = (TextView) findViewById(R.id.feedback_textViewLanding);
		txtViewActualtext = (TextView) findViewById(R.id.feedback_textViewTimeMet);
		txtViewWaiting = (TextView) findViewById(R.id.feedback_textViewWaiting);
		txtViewActual2 = (TextView) findViewById(R.id.feedback_textViewActual);
		edtViewFeedback = (ActionEditText) findViewById(R.id.feedback_editText);

		txtViewTime = (TextView) findViewById(R.id.feedback_flightLanding_editText);
		txtViewMetTime = (TextView) findViewById(R.id.feedback_flightTimeMet_editText);
		spinerWaitingTime = (Spinner) findViewById(R.id.feedback_spinnerState);
		spinerExtraTime = (Spinner) findViewById(R.id.feedback_spinnerState2);
		btnViewChatSupport = (Button) findViewById(R.id.job_list_chat_support);

		// Copies the choices into a list for the adapter; one adapter instance backs both
		// spinners.
		final ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < mState.length; i++) {
			list.add(mState[i]);
		}

		final SpinnerAdapter1 dataAdapter = new SpinnerAdapter1(this, list);
		spinerWaitingTime.setAdapter(dataAdapter);
		spinerExtraTime.setAdapter(dataAdapter);

		txtViewFeedbackHeader.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewFeedbacktext.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewActual.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewActualtext.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewWaiting.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewActual2.setTypeface(AppUtility.APP_BOLD_TF);
		btnViewSubmit.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewStarting.setTypeface(AppUtility.APP_BOLD_TF);
		txtViewEnding.setTypeface(AppUtility.APP_BOLD_TF);

		btnViewback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnViewSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});

		llActualLandingTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// D_TYPE is set before the picker opens because the picker reports back through
				// DateTimeSet with only a Date; this row uses 1, and the next three rows use 2, 3
				// and 4.
				D_TYPE = 1;
				SimpleDateTimePicker dateTimePicker = SimpleDateTimePicker
						.make("Set Date & Time Title", new Date(),
								FeedbackActivity.this,
								getSupportFragmentManager());
				dateTimePicker.show();
			}
		});

		llTimeMeetLandingTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				D_TYPE = 2;
				SimpleDateTimePicker dateTimePicker = SimpleDateTimePicker
						.make("Set Date & Time Title", new Date(),
								FeedbackActivity.this,
								getSupportFragmentManager());
				dateTimePicker.show();

			}
		});

		llStartTime_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				D_TYPE = 3;
				SimpleDateTimePicker dateTimePicker = SimpleDateTimePicker
						.make("Set Date & Time Title", new Date(),
								FeedbackActivity.this,
								getSupportFragmentManager());
				dateTimePicker.show();

			}
		});

		llEndTime_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				D_TYPE = 4;
				SimpleDateTimePicker dateTimePicker = SimpleDateTimePicker
						.make("Set Date & Time Title", new Date(),
								FeedbackActivity.this,
								getSupportFragmentManager());
				dateTimePicker.show();

			}
		});

		spinerWaitingTime
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// The position maps straight into mState, for example position 3 gives
						// "15".
						mWaitTimeAmt = mState[position];

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		spinerExtraTime
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						mExtraStopAmt = mState[position];

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// TRANSFER and DEPARTURE hide the landing-time section; HOURLY hides landing, time met,
		// waiting and extra stop and shows start and end; every other type hides only time met.
		// sendFeedback later reads these visibilities to decide what is required.
		if (mServiceType.equalsIgnoreCase(S_TYPE_TRANSFER)
				|| mServiceType.equalsIgnoreCase(S_TYPE_DEPARTURE)) {
			llActualMain.setVisibility(View.GONE);
		}

		else if (mServiceType.equalsIgnoreCase(S_TYPE_HOURLY)) {
			llTimeMeetMain.setVisibility(View.GONE);
			llActualMain.setVisibility(View.GONE);
			llWaiting.setVisibility(View.GONE);
			llExtra.setVisibility(View.GONE);
			llStartTime.setVisibility(View.VISIBLE);
			llEndTime.setVisibility(View.VISIBLE);
		} else {
			llTimeMeetMain.setVisibility(View.GONE);
		}

		btnViewChatSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the static JobListActivity.msJobListActivity reference, so that
				// activity must have set it.
				JobListActivity.msJobListActivity.openChatSupport();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cleared here and set again in onResume, so the flag is true only while this screen is
		// resumed.
		MyApplication.isAppinForground = false;

	}

	/**
	 * Runs the checks in a fixed order and shows an alert for the first visible section left
	 * empty, sending nothing. Hidden sections are never required and are posted with whatever
	 * value they hold.
	 */
	protected void sendFeedback() {

		mStrFeedback = edtViewFeedback.getText().toString();

		if (llActualMain.getVisibility() == View.VISIBLE
				&& txtViewTime.getText().toString().equalsIgnoreCase("")) {
			AppUtility.showAlertDialog(
					"Please enter actual flight landing time.",
					FeedbackActivity.this, true);
		} else if (llTimeMeetMain.getVisibility() == View.VISIBLE
				&& txtViewMetTime.getText().toString().equalsIgnoreCase("")) {
			AppUtility.showAlertDialog("Please enter time met with customer.",
					FeedbackActivity.this, true);
		} else if (llWaiting.getVisibility() == View.VISIBLE
				&& mWaitTimeAmt.equalsIgnoreCase("")) {
			AppUtility.showAlertDialog("Please enter waiting time amount.",
					FeedbackActivity.this, true);
		} else if (llExtra.getVisibility() == View.VISIBLE
				&& mExtraStopAmt.equalsIgnoreCase("")) {
			AppUtility.showAlertDialog("Please enter extra stop amount.",
					FeedbackActivity.this, true);
		}else if (llStartTime.getVisibility() == View.VISIBLE
				&& txtViewStarting1.getText().toString().equalsIgnoreCase("")) {
			AppUtility.showAlertDialog("Please enter start time.",
					FeedbackActivity.this, true);
		}else if (llEndTime.getVisibility() == View.VISIBLE
				&& txtViewEnding1.getText().toString().equalsIgnoreCase("")) {
			AppUtility.showAlertDialog("Please enter end time.",
					FeedbackActivity.this, true);
		}  else {
			// A new task is built on each submit because an AsyncTask instance can execute only
			// once; the retry buttons do the same.
			AsyncTaskFeedback mAsyncTaskFeedback = new AsyncTaskFeedback();
			mAsyncTaskFeedback.execute();
		}
	}

	class AsyncTaskFeedback extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mProgressDialog;

		private String mResponseStr = "";

		@Override
		protected void onPreExecute() {
			// Indeterminate progress dialog shown until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(FeedbackActivity.this, "",
					"Loading..", true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any exception here leaves mResponseStr at "", which onPostExecute treats as a server
			// error and offers a retry.
			try {
				List<BasicNameValuePair> mNameValuePairs = new ArrayList<BasicNameValuePair>();
				// Driver and session IDs come from PreferenceUtils; all other values come from the
				// activity fields filled by the form.
				mNameValuePairs.add(new BasicNameValuePair("JobDrvID",
						PreferenceUtils.getDriverID(FeedbackActivity.this)));
				mNameValuePairs.add(new BasicNameValuePair("DrvFeedback",
						mStrFeedback));
				mNameValuePairs.add(new BasicNameValuePair("JobNo", mJobNo));
				mNameValuePairs.add(new BasicNameValuePair("FlightLanTime",
						mFlightLanTime));
				mNameValuePairs.add(new BasicNameValuePair("WaitTimeAmt",
						mWaitTimeAmt));
				mNameValuePairs.add(new BasicNameValuePair("ExtraStopAmt",
						mExtraStopAmt));
				mNameValuePairs
						.add(new BasicNameValuePair("JobTimeMetCust", mTimeMeet));
				mNameValuePairs.add(new BasicNameValuePair("company", mCompany));
				
				mNameValuePairs.add(new BasicNameValuePair("JobHourStartTime", mStarting1));
				mNameValuePairs.add(new BasicNameValuePair("JobHourEndTime", mEnding1));
				mNameValuePairs.add(new BasicNameValuePair("SessionId",
						PreferenceUtils.getSessionID(FeedbackActivity.this)));
				mResponseStr = WebRequest.sendFeedBack(mNameValuePairs);
				System.out.println("Response of Feedback " + mResponseStr);
			} catch (Exception mException) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismissed before any branch so that every outcome removes the progress dialog.
			mProgressDialog.dismiss();
			try {
				// A null, empty or literal "null" reply shows a Retry dialog; Retry first checks
				// connectivity and only resubmits when a connection is available.
				if (mResponseStr == null
						|| (mResponseStr.equalsIgnoreCase("") || mResponseStr
								.equalsIgnoreCase("null"))) {
					new AlertDialog.Builder(FeedbackActivity.this)
							.setTitle("Error")
							.setMessage("Server error!\nPlease try again")
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (!AppUtility
													.isConnectivityAvailable(FeedbackActivity.this)) {
												AppUtility
														.showAlertDialog(
																"Application requires working internet connection.",
																FeedbackActivity.this,
																true);
											} else {
												AsyncTaskFeedback mAsyncTaskFeedback = new AsyncTaskFeedback();
												mAsyncTaskFeedback.execute();
											}

										}
									}).show();
					return;
				}
				// Expects a top-level "response" object; a missing object or key throws
				// JSONException, which the catch below turns into the same Retry dialog.
				JSONObject mJsonObjectResponse = new JSONObject(mResponseStr)
						.getJSONObject("response");

				// "authorize" is checked before "success"; "0" hands the activity to
				// SessionExpired and reads nothing further.
				if (mJsonObjectResponse.getString("authorize").equalsIgnoreCase(
						"0")) {
					new SessionExpired(FeedbackActivity.this);

					return;
				} else if (mJsonObjectResponse.getString("success")
						.equalsIgnoreCase("0")) {
					AppUtility
							.showAlertDialog(
									mJsonObjectResponse.getString("message"),
									FeedbackActivity.this, true);
				} else if (mJsonObjectResponse.getString("success")
						.equalsIgnoreCase("1")) {
					showFeedbackDialog(
							mJsonObjectResponse.getString("message"),
							FeedbackActivity.this);

				}
			} catch (Exception mException) {
				Log.e("", mException.toString());
				new AlertDialog.Builder(FeedbackActivity.this)
						.setTitle("Error")
						.setMessage("Server error!\nPlease try again")
						.setPositiveButton("Retry",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (!AppUtility
												.isConnectivityAvailable(FeedbackActivity.this)) {
											AppUtility
													.showAlertDialog(
															"Application requires working internet connection.",
															FeedbackActivity.this,
															true);
										} else {
											AsyncTaskFeedback mAsyncTaskFeedback = new AsyncTaskFeedback();
											mAsyncTaskFeedback.execute();
										}

									}
								}).show();
			}
		}
	}

	@Override
	public void DateTimeSet(Date date) {
		// Formats the picked moment as 24-hour time, so 9:05 PM appears as 21:05:00 after the
		// date. The same string is both displayed and posted, so the screen shows exactly what the
		// server receives. A D_TYPE other than 1 to 4 ignores the date.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		if (D_TYPE == 1) {
			mFlightLanTime = mSimpleDateFormat.format(date);
			txtViewTime.setText(mFlightLanTime);
		} else if (D_TYPE == 2) {
			mTimeMeet = mSimpleDateFormat.format(date);
			txtViewMetTime.setText(mTimeMeet);
		}else if (D_TYPE == 3) {
			mStarting1 = mSimpleDateFormat.format(date);
			txtViewStarting1.setText(mStarting1);
		}else if (D_TYPE == 4) {
			mEnding1 = mSimpleDateFormat.format(date);
			txtViewEnding1.setText(mEnding1);
		}
	}

	/**
	 * The dialog can't be cancelled, so Ok is the only way out. Ok asks
	 * TodayFragment.msTodayFragment, when it is set, to run invokeTodayCalenderSort. It then
	 * finishes with result code 105, which tells the caller the feedback was accepted.
	 */
	private void showFeedbackDialog(String message, Activity mActivity) {

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
		mBuilder.setTitle("Fleet Driver");

		mBuilder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								runOnUiThread(new Runnable() {
									public void run() {

										if (TodayFragment.msTodayFragment != null) {
											TodayFragment.msTodayFragment
													.invokeTodayCalenderSort();
										}

									}
								});

								setResult(105);
								finish();
							}
						});
		AlertDialog mAlertDialog = mBuilder.create();
		mAlertDialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this activity as the current context and activity in MyApplication's static
		// fields while it is resumed.
		MyApplication.currentContext = FeedbackActivity.this;
		MyApplication.currentActivity = FeedbackActivity.this;
		MyApplication.isAppinForground = true;
	}

	@Override
	public void setApplicationToBackTray() {
		// Implements MoveApplicationToBack by sending the whole task to the background without
		// finishing this activity.
		moveTaskToBack(true);
	}
}
