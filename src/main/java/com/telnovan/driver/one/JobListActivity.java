/*
 * Runs the driver's job-list screen: it shows one of three tabs (today, assigned, cancelled) in a
 * single container and keeps their count badges. It also opens the profile, chat support,
 * notification list and pending-completion screens. onCreate builds the fused-location request and
 * connects the Google API client, then initializeGUI opens any screen a notification asked for and
 * selects the Today tab. A date-range dialog writes the chosen range into shared AppConstants
 * fields and asks the active tab to re-sort; a 15-minute timer and certain result codes from
 * returning screens trigger the same re-sort. moveToFragment keeps CURRENT_SELECTED_FRAG in step
 * with the shown tab, getActiveFragment reads it to route sort calls, and onPause cancels the
 * visible tab's running job-list download.
 */
package com.telnovan.driver.one;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.telnovan.driver.one.job.AssignedFragment;
import com.telnovan.driver.one.job.CancelledFragment;
import com.telnovan.driver.one.job.FragCommunicater;
import com.telnovan.driver.one.job.TodayFragment;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * One instance receives the click, tab-switch, move-to-back, Google API connection and location
 * callbacks.
 */
public class JobListActivity extends FragmentActivity implements
		OnClickListener, FragCommunicater, MoveApplicationToBack,
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener
		{

	private TextView txtViewHeader;
	public Button btnViewAssigned,btnViewCancelled;
	private Button btnViewSubmit, btnViewClear, btnViewCalenderFrom,
			btnViewCalenderTo;
	/**
	 * Rebuilt on every showCalender call; Submit and Clear close it with cancel().
	 */
	private Dialog calenderDialog;
	public Button btnViewToday;

	private ImageView btnViewProfile;
	private ImageView btnViewCalendar;
	/**
	 * Static, so it outlives this instance; onActivityResult clears it whenever any started screen
	 * returns.
	 */
	public static boolean isJobHasNominated = false;
	private Button btnViewBadgeToday;
	private Button btnViewBadgeAssigned;
	private Button btnViewBadgeCancelled;
	private Button btnViewBadgeUnCompleteJobs;
	private Button btnViewBadgeNotification;

	private Button btnViewChatSupport;
	private Button btnViewnotificationList;
	private Button btnViewUncompleteJobs;
	private Button btnjob_list_message_unread_count;

	/**
	 * Name of the tab last passed to moveToFragment, one of the three constants below, or empty
	 * before the first switch; getActiveFragment and the back-stack listener read it.
	 */
	public static String CURRENT_SELECTED_FRAG = "";
	public static final String STR_TODAY_FRAGMENT = "TodayFragment";
	public static final String STR_ASSIGNED_FRAGMENT = "AssignedFragment";
	public static final String STR_CANCELED_FRAGMENT = "CancelledFragment";

	/**
	 * Each tab fragment is built on its first selection, and the same instance is handed to
	 * replace on every later switch.
	 */
	private TodayFragment mTodayFragment;
	private AssignedFragment mAssignedFragment;
	private CancelledFragment mCancelledFragment;

	private FragmentManager mFragmentManager;
	private OnBackStackChangedListener mBackStackListener;

	/**
	 * Request id that onCreateDialog answers with a date picker.
	 */
	static final int DATE_DIALOG_ID = 999;

	/**
	 * Both date buttons share this listener; currentSelected, set just before the picker opens,
	 * decides whether the pick becomes the From or the To date. The picker's month is zero-based,
	 * so the arrays store month + 1 in slot 0, the day in slot 1 and the year in slot 2; e.g.
	 * selectedMonth 2 and day 5 label the button "MAR-5-" plus the year and store {3, 5, year}.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			mCalYear = selectedYear;
			mCalMonth = selectedMonth;
			mCalDay = selectedDay;

			// set selected date into textview
			if (currentSelected == 0/* from date */) {
				btnViewCalenderFrom.setText(new StringBuilder()
						// Month is 0 based, just add 1
						.append(getMonth(mCalMonth + 1)).append("-")
						.append(mCalDay).append("-").append(mCalYear));

				AppConstants.CAL_FROM_DATE_Array[0] = mCalMonth + 1;
				AppConstants.CAL_FROM_DATE_Array[1] = mCalDay;
				AppConstants.CAL_FROM_DATE_Array[2] = mCalYear;

				// The shown label is copied into the shared string field alongside the numeric
				// array.
				AppConstants.CAL_FROM_DATE_STR = btnViewCalenderFrom.getText()
						.toString();

			} else { /* to date */
				btnViewCalenderTo.setText(new StringBuilder()
						// Month is 0 based, just add 1
						.append(getMonth(mCalMonth + 1)).append("-")
						.append(mCalDay).append("-").append(mCalYear));

				AppConstants.CAL_TO_DATE_Array[0] = mCalMonth + 1;
				AppConstants.CAL_TO_DATE_Array[1] = mCalDay;
				AppConstants.CAL_TO_DATE_Array[2] = mCalYear;

				AppConstants.CAL_TO_DATE_STR = btnViewCalenderTo.getText()
						.toString();
			}
		}
	};

	/**
	 * 0 while the From picker is open, 1 for To.
	 */
	private int currentSelected = 0;
	/**
	 * Last known position read in startLocation(); null until the client has connected with
	 * location permission, and passed to TodayFragment when that tab is first built.
	 */
	private Location startLocation;

	/**
	 * Date the picker opens on, with a zero-based month as Calendar and DatePickerDialog use.
	 */
	private int mCalMonth;
	private int mCalYear;
	private int mCalDay;
	/**
	 * Index 0 is empty so a one-based month indexes directly: getMonth(1) is "JAN", getMonth(12)
	 * is "DEC".
	 */
	private String[] mMonth = new String[] { "", "JAN", "FEB", "MAR", "APR",
			"MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * Latest instance, set in initializeGUI; openChatSupport and the popup helpers pass it on.
	 */
	public static JobListActivity msJobListActivity;

	@Override
	public void onCreate(Bundle bundle) {
		// No tab fragment is restored from a saved state: drawInitialView opens the Today tab
		// afresh, so a restored one would load and then be replaced with its dialog still up.
		super.onCreate(null);
		// Opening the list clears every notification this app has posted.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		// Balanced-power updates every two minutes, and no faster. The request is built before
		// connecting because startLocationUpdates passes it to the fused provider once onConnected
		// fires.
		mLocationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
				.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(UPDATE_INTERVAL);
		googleApiClient();
		drawInitialView(bundle);
	}

	private void googleApiClient() {
		try {
			// connect() is asynchronous, so onConnected runs later. An exception from the builder
			// or connect is swallowed; later uses check mGoogleApiClient for null and isConnected.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			mGoogleApiClient.connect();

		} catch (Exception e) {
		}
	}

	private void drawInitialView(Bundle bundle) {
		// Layout and listeners are set up on every start. A restored instance receives a non-null
		// bundle and has already opened the notification's screen, so it does not open it again.
		if (bundle != null) {
			getIntent().removeExtra("fromNotification");
		}
		setContentView(R.layout.job_list_layout);
		initializeGUI();

	}

	private void initializeGUI() {
		// When launched from a notification, one screen starts before the tabs are built. A chat
		// URL opens the web view with the driver ID, a build URL opens in an external viewer in a
		// new task, and any other notification opens the notification list; all three use request
		// code 201.
		if (getIntent() != null) {
			if (getIntent()
					.getBooleanExtra("fromNotification",
							false)) {
				if (getIntent().getStringExtra(
						"chat_url") != null) {
					Intent mIntent = new Intent(this,
							TelnovanWebViewActivity.class);
					mIntent.putExtra("chat_url",
							getIntent().getStringExtra(
									"chat_url"));
					mIntent.putExtra(TelnovanWebViewActivity.Key_Driver_ID,
							PreferenceUtils.getDriverID(this));
					this.startActivityForResult(mIntent,
							201);
				} else if (getIntent().getStringExtra(
						"build_url") != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(getIntent().getStringExtra(
									"build_url")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(intent,
							201);

				} else {
					this.startActivityForResult(new Intent(this,
							NotificationList.class),
							201);
				}
			}
		} else {
			System.out.println("get Intent has null");
		}

		txtViewHeader = (TextView) findViewById(R.id.job_list_profileTxtBtn);

		btnViewToday = (Button) findViewById(R.id.job_list_todayBtn);
		btnViewAssigned = (Button) findViewById(R.id.job_list_assignedBtn);
		btnViewCancelled = (Button) findViewById(R.id.job_list_cancelledBtn);

		btnViewProfile = (ImageView) findViewById(R.id.job_list_profileBtn);
		btnViewCalendar = (ImageView) findViewById(R.id.job_list_calendar);

		btnViewBadgeToday = (Button) findViewById(R.id.job_list_todayBadgeBtn);
		btnViewBadgeAssigned = (Button) findViewById(R.id.job_list_assignedBadgeBtn);
		btnViewBadgeCancelled = (Button) findViewById(R.id.job_list_cancelledBadgeBtn);

		btnViewBadgeNotification = (Button) findViewById(R.id.job_list_notification_badge);
		btnViewBadgeUnCompleteJobs = (Button) findViewById(R.id.job_list_uncomplete_badge);

		btnViewChatSupport = (Button) findViewById(R.id.job_list_chat_support);
		btnViewnotificationList = (Button) findViewById(R.id.job_list_notification_list);
		btnViewUncompleteJobs = (Button) findViewById(R.id.job_list_uncomplete_list);
		btnjob_list_message_unread_count = (Button) findViewById(R.id.job_list_message_unread_count);

		AppUtility.initializeAppFont(this);

		txtViewHeader.setTypeface(AppUtility.APP_LIGHT_TF);
		btnViewToday.setTypeface(AppUtility.APP_LIGHT_TF);
		btnViewAssigned.setTypeface(AppUtility.APP_LIGHT_TF);
		btnViewCancelled.setTypeface(AppUtility.APP_LIGHT_TF);

		// Must be set before onClick(btnViewToday) below, since moveToFragment begins its
		// transaction on it.
		mFragmentManager = this.getSupportFragmentManager();

		btnViewToday.setOnClickListener(this);
		btnViewAssigned.setOnClickListener(this);
		btnViewCancelled.setOnClickListener(this);

		btnViewProfile.setOnClickListener(this);
		btnViewCalendar.setOnClickListener(this);

		btnViewChatSupport.setOnClickListener(this);
		btnViewnotificationList.setOnClickListener(this);
		btnViewBadgeNotification.setOnClickListener(this);

		btnViewUncompleteJobs.setOnClickListener(this);
		btnViewBadgeUnCompleteJobs.setOnClickListener(this);

		getIntent().getExtras();

		// Selects Today through the same path as a tap, which builds the TodayFragment with
		// whatever startLocation holds now; it can still be null because onConnected runs only
		// after connect() completes.
		onClick(btnViewToday);

		msJobListActivity = this;

		// start timer for Job Sort
		startTimer();
	}

	private Timer timer;
	private TimerTask timerTask;
	private final Handler handler = new Handler();
	/**
	 * 15 × 60 × 1000 = 900,000 ms, used both as the first delay and as the period, so the first
	 * re-sort comes 15 minutes after start rather than at once.
	 */
	private long TIMER_EXECUTION_TIME = 15 * 60 * 1000;

	/**
	 * it starts the timer that re-sorts the active job list every 15 minutes
	 */
	public void startTimer() {
		// A new Timer on each call; finish and onDestroy cancel it through stoptimertask.
		timer = new Timer();
		initializeTimerTask();
		timer.scheduleAtFixedRate(timerTask, TIMER_EXECUTION_TIME,
				TIMER_EXECUTION_TIME);
	}

	/**
	 * it stops the timer immediately
	 */
	public void stoptimertask() {
		// Nulling the field makes the second call, from finish and then onDestroy, do nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * it initialize the task
	 */
	public void initializeTimerTask() {
		// Timer runs its task on a background thread, so the task posts to handler, created with
		// this activity on the main thread. invokeCalenderSort therefore touches the fragments on
		// the main thread.
		timerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						invokeCalenderSort();
					}
				});
			}
		};
	}

	@Override
	protected void onSaveInstanceState(Bundle mBundle) {
		// Putting an entry here means the bundle is non-null when the activity is recreated, so
		// drawInitialView knows a restored instance.
		mBundle.putString("Key", "");
		super.onSaveInstanceState(mBundle);
	}

	@Override
	public void finish() {
		super.finish();
		// stop the sort timer once activity finishes
		stoptimertask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the sort timer and the location client also when the system destroys the activity
		// without finish, e.g. to recreate it
		stoptimertask();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onClick(View v) {

		// Tab buttons switch fragments. Profile opens with request code 133, and the chat,
		// notification and pending-completion screens open with 201. Each badge button calls
		// performClick on its list button so both share one action.
		if (v == btnViewToday) {
			moveToFragment(STR_TODAY_FRAGMENT);
		}

		else if (v == btnViewAssigned) {
			moveToFragment(STR_ASSIGNED_FRAGMENT);
		}

		else if (v == btnViewCancelled) {
			moveToFragment(STR_CANCELED_FRAGMENT);
		}

		else if (v == btnViewProfile) {
			Intent mIntent = new Intent(JobListActivity.this,
					ProfileActivity.class);
			this.startActivityForResult(mIntent,
					133);
		}

		else if (v == btnViewCalendar) {
			showCalender();
		} else if (v == btnViewChatSupport) {
			openChatSupport();
		} else if (v == btnViewnotificationList) {
			this.startActivityForResult(new Intent(this,
					NotificationList.class), 201);
		} else if (v == btnViewBadgeNotification) {
			btnViewnotificationList.performClick();
		} else if (v == btnViewUncompleteJobs) {
			this.startActivityForResult(new Intent(this,
					PendingMarkCompleteActivity.class),
					201);
		} else if (v == btnViewBadgeUnCompleteJobs) {
			btnViewUncompleteJobs.performClick();
		}
	}

	/**
	 * Callable from any thread; the toast is posted to the UI thread.
	 */
	void showError(final String err) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(JobListActivity.this, err, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * The driver ID is read through msJobListActivity, the latest instance, rather than through
	 * this.
	 */
	public void openChatSupport() {
		Intent mIntent = new Intent(this, TelnovanWebViewActivity.class);
		mIntent.putExtra(TelnovanWebViewActivity.Key_Driver_ID,
				PreferenceUtils.getDriverID(msJobListActivity));
		this.startActivityForResult(mIntent, 201);
	}

	@Override
	public void moveToFragment(String fragmentName) {

		// Every tab switch empties the strings and replaces the arrays with all-zero ones, so a
		// range chosen on one tab does not carry into the next.
		AppConstants.CAL_FROM_DATE_STR = "";
		AppConstants.CAL_TO_DATE_STR = "";

		AppConstants.CAL_FROM_DATE_Array = new int[3];
		AppConstants.CAL_TO_DATE_Array = new int[3];

		// Set before the transaction so getActiveFragment and the back-stack listener already see
		// the new tab.
		CURRENT_SELECTED_FRAG = fragmentName;

		Fragment mFragmentToShow = null;
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();

		// Matching ignores case; an unknown name leaves mFragmentToShow null and highlights no
		// button.
		if (fragmentName.equalsIgnoreCase(STR_TODAY_FRAGMENT)) {
			if (mTodayFragment == null) {
				mTodayFragment = TodayFragment.newInstance(startLocation);
			}
			mFragmentToShow = mTodayFragment;
			doHighlight(btnViewToday);
		} else if (fragmentName.equalsIgnoreCase(STR_ASSIGNED_FRAGMENT)) {
			if (mAssignedFragment == null) {
				mAssignedFragment = new AssignedFragment();
			}
			mFragmentToShow = mAssignedFragment;
			doHighlight(btnViewAssigned);
		} else if (fragmentName.equalsIgnoreCase(STR_CANCELED_FRAGMENT)) {
			if (mCancelledFragment == null) {
				mCancelledFragment = new CancelledFragment();
			}
			mFragmentToShow = mCancelledFragment;
			doHighlight(btnViewCancelled);
		}
		
		try {
			// Not added to the back stack, and tagged with the tab name. commit() throws
			// IllegalStateException once the state has been saved; the catch logs it and the
			// previous fragment stays shown.
			mFragmentTransaction.replace(R.id.job_list_workLayout, mFragmentToShow,
					fragmentName);

			mFragmentTransaction.commit();
		} catch (Exception e) {
			Log.e("", e.toString());
		}

		// The previous switch's listener is removed, so only one is registered.
		mFragmentManager.removeOnBackStackChangedListener(mBackStackListener);
		mFragmentManager
				.addOnBackStackChangedListener(mBackStackListener = new OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {

						try {
							// An empty back stack hands control to onBackPressed; otherwise the
							// highlight follows the tab named in CURRENT_SELECTED_FRAG.
							if (mFragmentManager.getBackStackEntryCount() == 0) {
								JobListActivity.this.onBackPressed();
							} else {
								Fragment activeFragment = getActiveFragment();

								if (activeFragment != null) {
									if (activeFragment instanceof TodayFragment) {
										doHighlight(btnViewToday);
									} else if (activeFragment instanceof AssignedFragment) {
										doHighlight(btnViewAssigned);
									} else if (activeFragment instanceof CancelledFragment) {
										doHighlight(btnViewCancelled);
									}
								}

							}
						} catch (Exception e) {
							Log.e("Error in addListener ", e.toString());
						}

					}
				});

	}
	
	/**
	 * Resolves the tab from the CURRENT_SELECTED_FRAG name and the cached fields, not from the
	 * fragment manager; null before the first switch or when that tab's field is unset.
	 */
	public Fragment getActiveFragment() {
		Fragment activeFragment = null;
		if (CURRENT_SELECTED_FRAG.equalsIgnoreCase(STR_TODAY_FRAGMENT))
			activeFragment = mTodayFragment;
		else if (CURRENT_SELECTED_FRAG
				.equalsIgnoreCase(STR_ASSIGNED_FRAGMENT))
			activeFragment = mAssignedFragment;
		else if (CURRENT_SELECTED_FRAG
				.equalsIgnoreCase(STR_CANCELED_FRAGMENT))
			activeFragment = mCancelledFragment;
		return activeFragment;
	}

	/**
	 * All three tab buttons are reset first, so only the button passed in shows the active
	 * background.
	 */
	void doHighlight(Button v) {
		btnViewToday.setBackgroundResource(R.drawable.tab_normal);
		btnViewAssigned.setBackgroundResource(R.drawable.tab_normal);
		btnViewCancelled.setBackgroundResource(R.drawable.tab_normal);
		v.setBackgroundResource(R.drawable.tab_active);
	}

	private void showCalender() {

		// A new dialog with new listeners is built on each open, and setCalenderDefaults at the
		// end replaces any earlier pick with yesterday to today.
		calenderDialog = new Dialog(this);
		calenderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		calenderDialog.setContentView(R.layout.calender_layout);
		calenderDialog.getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);
		calenderDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		calenderDialog.show();

		btnViewCalenderFrom = (Button) calenderDialog
				.findViewById(R.id.calendar_FromSpinner);
		btnViewCalenderTo = (Button) calenderDialog
				.findViewById(R.id.calendar_toSpinner);
		btnViewSubmit = (Button) calenderDialog
				.findViewById(R.id.calender_btnViewSubmit);
		btnViewClear = (Button) calenderDialog
				.findViewById(R.id.calender_btnViewClear);

		// Seeds the picker date with today; the From and To handlers then replace it with the date
		// parsed from their own label.
		final Calendar mCalendar = Calendar.getInstance();
		mCalYear = mCalendar.get(Calendar.YEAR);
		mCalMonth = mCalendar.get(Calendar.MONTH);
		mCalDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		btnViewCalenderFrom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSelected = 0;

				String fromDate = btnViewCalenderFrom.getText().toString()
						.trim();
				// The label has the form month name, day, year, joined by dashes, as
				// setCalenderDefaults or datePickerListener wrote it; "MAR-5-" plus the year
				// splits into three parts. The name maps back to the zero-based month the picker
				// expects, here 2.
				String[] newDateString = fromDate.split("-");

				mCalDay = Integer.parseInt(newDateString[1]);
				mCalYear = Integer.parseInt(newDateString[2]);

				if (newDateString[0].equalsIgnoreCase("JAN"))
					mCalMonth = 0;
				else if (newDateString[0].equalsIgnoreCase("FEB"))
					mCalMonth = 1;
				else if (newDateString[0].equalsIgnoreCase("MAR"))
					mCalMonth = 2;
				else if (newDateString[0].equalsIgnoreCase("APR"))
					mCalMonth = 3;
				else if (newDateString[0].equalsIgnoreCase("MAY"))
					mCalMonth = 4;
				else if (newDateString[0].equalsIgnoreCase("JUN"))
					mCalMonth = 5;
				else if (newDateString[0].equalsIgnoreCase("JUL"))
					mCalMonth = 6;
				else if (newDateString[0].equalsIgnoreCase("AUG"))
					mCalMonth = 7;
				else if (newDateString[0].equalsIgnoreCase("SEP"))
					mCalMonth = 8;
				else if (newDateString[0].equalsIgnoreCase("OCT"))
					mCalMonth = 9;
				else if (newDateString[0].equalsIgnoreCase("NOV"))
					mCalMonth = 10;
				else if (newDateString[0].equalsIgnoreCase("DEC"))
					mCalMonth = 11;

				DatePickerDialog mDatePickerDialog = new DatePickerDialog(
						JobListActivity.this, datePickerListener, mCalYear,
						mCalMonth, mCalDay);

				mDatePickerDialog.setTitle("From Date");
				mDatePickerDialog.show();
			}
		});

		// Same parsing as From, but currentSelected = 1 routes the pick to the To fields.
		btnViewCalenderTo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSelected = 1;

				String fromDate = btnViewCalenderTo.getText().toString().trim();
				String[] newDateString = fromDate.split("-");

				mCalDay = Integer.parseInt(newDateString[1]);
				mCalYear = Integer.parseInt(newDateString[2]);

				if (newDateString[0].equalsIgnoreCase("JAN"))
					mCalMonth = 0;
				else if (newDateString[0].equalsIgnoreCase("FEB"))
					mCalMonth = 1;
				else if (newDateString[0].equalsIgnoreCase("MAR"))
					mCalMonth = 2;
				else if (newDateString[0].equalsIgnoreCase("APR"))
					mCalMonth = 3;
				else if (newDateString[0].equalsIgnoreCase("MAY"))
					mCalMonth = 4;
				else if (newDateString[0].equalsIgnoreCase("JUN"))
					mCalMonth = 5;
				else if (newDateString[0].equalsIgnoreCase("JUL"))
					mCalMonth = 6;
				else if (newDateString[0].equalsIgnoreCase("AUG"))
					mCalMonth = 7;
				else if (newDateString[0].equalsIgnoreCase("SEP"))
					mCalMonth = 8;
				else if (newDateString[0].equalsIgnoreCase("OCT"))
					mCalMonth = 9;
				else if (newDateString[0].equalsIgnoreCase("NOV"))
					mCalMonth = 10;
				else if (newDateString[0].equalsIgnoreCase("DEC"))
					mCalMonth = 11;

				DatePickerDialog mDatePickerDialog = new DatePickerDialog(
						JobListActivity.this, datePickerListener, mCalYear,
						mCalMonth, mCalDay);
				mDatePickerDialog.setTitle("To Date");
				mDatePickerDialog.show();
			}
		});

		btnViewSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks the shared arrays, not the labels. To must be strictly later, so equal
				// dates fail, and the dialog stays open with an alert.
				boolean isDateValid = isDateValid(
						AppConstants.CAL_FROM_DATE_Array,
						AppConstants.CAL_TO_DATE_Array);

				if (!isDateValid) { // check for valid date
					AppUtility.showAlertDialog("To Date should be greater than From Date.", JobListActivity.this,
							true);
				} else { // send data for searching
					invokeCalenderSort();
					calenderDialog.cancel();
				}

			}
		});

		btnViewClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empties both ranges, closes the dialog and re-sorts the active tab with no range
				// set.
				AppConstants.CAL_FROM_DATE_STR = "";
				AppConstants.CAL_TO_DATE_STR = "";

				AppConstants.CAL_FROM_DATE_Array = new int[3];
				AppConstants.CAL_TO_DATE_Array = new int[3];

				btnViewCalenderFrom.setText(AppConstants.CAL_FROM_DATE_STR);
				btnViewCalenderTo.setText(AppConstants.CAL_FROM_DATE_STR);

				calenderDialog.cancel();

				invokeCalenderSort();
			}
		});

		// set Calender Dafaults
		setCalenderDefaults();
	}

	/**
	 * Parses both arrays as year-month-day with a lenient yyyy-MM-dd format. For example, {3,5,Y}
	 * and {3,6,Y} put To one day after From, so the result is true. An all-zero array becomes an
	 * empty string that fails to parse, and any such failure returns false.
	 */
	protected boolean isDateValid(int[] currentDate, int[] maxDate) {
		boolean passDate = false;

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date frmDate = sdf.parse(getDateFormate(currentDate));
			Date tDate = sdf.parse(getDateFormate(maxDate));

			if (tDate.compareTo(frmDate) > 0) {
				passDate = true;
			}
		} catch (Exception e) {
		}

		return passDate;
	}

	/**
	 * Array order is month, day, year; the output is year-month-day without zero padding, e.g.
	 * {3,5,Y} gives "Y-3-5".
	 */
	private String getDateFormate(int[] inputDate) {
		String dateStr;
		int month = inputDate[0];
		int day = inputDate[1];
		dateStr = inputDate[2] + "-" + month + "-" + day;

		if (dateStr.equalsIgnoreCase("0-0-0")) {
			dateStr = "";
		}

		return dateStr;
	}

	/**
	 * Called from the timer, Submit, Clear and the back-stack flow on the main thread; does
	 * nothing when no tab is active yet.
	 */
	protected void invokeCalenderSort() {

        Fragment activeFragment = getActiveFragment();
        if (activeFragment != null) {
            if (activeFragment instanceof TodayFragment) {
                ((TodayFragment) activeFragment).invokeTodayCalenderSort();
            } else if (activeFragment instanceof AssignedFragment) {
                ((AssignedFragment) activeFragment).invokeAssignedCalenderSort();
            } else if (activeFragment instanceof CancelledFragment) {
                ((CancelledFragment) activeFragment).invokeCancelledCalenderSort();
            }
        }
	}

	/**
	 * From is yesterday and To is today. Setting day-of-month to day − 1 relies on Calendar
	 * leniency: on the 1st the day becomes 0, which normalizes to the last day of the previous
	 * month (and previous year in January). Writes into the existing arrays rather than new ones.
	 */
	private void setCalenderDefaults() {
		Calendar mCalendar = Calendar.getInstance();
		Calendar mCalendarToDate = Calendar.getInstance();

		mCalendar.set(Calendar.DAY_OF_MONTH,
				mCalendar.get(Calendar.DAY_OF_MONTH) - 1);

		AppConstants.CAL_FROM_DATE_STR = getMonth(mCalendar
				.get(Calendar.MONTH) + 1)
				+ "-"
				+ mCalendar.get(Calendar.DAY_OF_MONTH)
				+ "-"
				+ mCalendar.get(Calendar.YEAR);
		AppConstants.CAL_TO_DATE_STR = getMonth(mCalendarToDate
				.get(Calendar.MONTH) + 1)
				+ "-"
				+ mCalendarToDate.get(Calendar.DAY_OF_MONTH)
				+ "-"
				+ mCalendarToDate.get(Calendar.YEAR);

		AppConstants.CAL_FROM_DATE_Array[0] = mCalendar.get(Calendar.MONTH) + 1;
		AppConstants.CAL_FROM_DATE_Array[1] = mCalendar
				.get(Calendar.DAY_OF_MONTH);
		AppConstants.CAL_FROM_DATE_Array[2] = mCalendar.get(Calendar.YEAR);

		AppConstants.CAL_TO_DATE_Array[0] = mCalendarToDate
				.get(Calendar.MONTH) + 1;
		AppConstants.CAL_TO_DATE_Array[1] = mCalendarToDate
				.get(Calendar.DAY_OF_MONTH);
		AppConstants.CAL_TO_DATE_Array[2] = mCalendarToDate.get(Calendar.YEAR);

		btnViewCalenderFrom.setText(AppConstants.CAL_FROM_DATE_STR);
		btnViewCalenderTo.setText(AppConstants.CAL_TO_DATE_STR);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog, opening at the current picker date and reporting
		// through datePickerListener; other ids return null.
		switch (id) {
		case DATE_DIALOG_ID:
			DatePickerDialog mDatePickerDialog = new DatePickerDialog(this,
					datePickerListener, mCalYear, mCalMonth, mCalDay);
			return mDatePickerDialog;
		}
		return null;
	}

	public void showCancelPopUp(String msgDescription) {
		// Each popup helper delegates to AppPopup with the latest instance and the application
		// context.
		AppPopup.getAppPopUp(msJobListActivity, getApplicationContext())
				.showCancelDialog(msgDescription);
	}
	public void showGeneralDialog(String message) {
		AppPopup.getAppPopUp(msJobListActivity, getApplicationContext())
				.showGeneralDialog(message);
	}
	public void showGeneralDialogForScheduled(String message,boolean isCancelAlsoEnabled) {
		AppPopup.getAppPopUp(msJobListActivity, getApplicationContext())
				.showGeneralDialogForScheduled(message,isCancelAlsoEnabled);
	}
	public void showGeneralDialogForManyAssign(String message) {
		AppPopup.getAppPopUp(msJobListActivity, getApplicationContext())
				.showGeneralDialogForManyAssign(message);
	}
	public void showGeneralDialogWithData(String message,String jobNo,String notiType) {
		AppPopup.getAppPopUp(msJobListActivity, getApplicationContext())
				.showGeneralDialogWithData(message,jobNo,notiType);
	}
	public void showGeneralDialogWithDataNoAction(String message,String confirm,String deny) {
		AppPopup.getAppPopUp(msJobListActivity, getApplicationContext())
				.showGeneralDialogWithDataNoAction(message,confirm,deny);
	}
	
	public void showGeneralDialogForUpdate(String message,String popUp_Msg_action) {
		AppPopup.getAppPopUp(msJobListActivity, getApplicationContext())
				.showGeneralDialogUpdate(message,popUp_Msg_action);
	}

	/**
	 * Today hides only on an empty count and shows "0", while the other badges also hide on "0". A
	 * null count throws NullPointerException here and in the other badge setters.
	 */
	public void setTodayBadge(String count) {
		if (count.equalsIgnoreCase("")) {
			btnViewBadgeToday.setVisibility(View.GONE);
		} else {
			btnViewBadgeToday.setVisibility(View.VISIBLE);
			btnViewBadgeToday.setText(count);
		}
	}

	public void setAssignedBadge(String count) {
		if (count.equalsIgnoreCase("") || count.equalsIgnoreCase("0")) {
			btnViewBadgeAssigned.setVisibility(View.GONE);
		} else {
			btnViewBadgeAssigned.setVisibility(View.VISIBLE);
			btnViewBadgeAssigned.setText(count);
		}
	}

	public void setCancelledBadge(String count) {
		if (count.equalsIgnoreCase("") || count.equalsIgnoreCase("0")) {
			btnViewBadgeCancelled.setVisibility(View.GONE);
		} else {
			btnViewBadgeCancelled.setVisibility(View.VISIBLE);
			btnViewBadgeCancelled.setText(count);
		}
	}

	/**
	 * Also mirrors the count onto the launcher icon and stores it. "3" shows 3 on both and saves
	 * "3"; "" or "0" hides the badge, removes the icon badge and saves "0". A non-numeric count
	 * makes parseInt throw NumberFormatException after the badge view is already shown.
	 */
	public void setNotificationBadge(String count) {
		if (count.equalsIgnoreCase("") || count.equalsIgnoreCase("0")) {
			btnViewBadgeNotification.setVisibility(View.GONE);
			ShortcutBadger.with(getApplicationContext()).remove();
			PreferenceUtils.setBadgeCount(getApplicationContext(), "0");

		} else {
			btnViewBadgeNotification.setVisibility(View.VISIBLE);
			btnViewBadgeNotification.setText(count);
			ShortcutBadger.with(getApplicationContext()).count(
					Integer.parseInt(count));

			PreferenceUtils.setBadgeCount(getApplicationContext(), count);
		}
	}

	public void setMessageBadge(String count) {
		if (count.equalsIgnoreCase("") || count.equalsIgnoreCase("0")) {
			btnjob_list_message_unread_count.setVisibility(View.GONE);
		} else {
			btnjob_list_message_unread_count.setVisibility(View.VISIBLE);
			btnjob_list_message_unread_count.setText(count);
		}
	}

	public void setUnCompltedJobsBadge(String count) {
		if (count.equalsIgnoreCase("") || count.equalsIgnoreCase("0")) {
			btnViewBadgeUnCompleteJobs.setVisibility(View.GONE);
		} else {
			btnViewBadgeUnCompleteJobs.setVisibility(View.VISIBLE);
			btnViewBadgeUnCompleteJobs.setText(count);
		}
	}

	/**
	 * month is one-based, 1 to 12; 0 gives the empty first entry and anything above 12 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected String getMonth(int month) {
		return mMonth[month];
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this activity as current and in the foreground in MyApplication's shared fields;
		// onPause clears the foreground flag.
		MyApplication.currentContext = this;
		MyApplication.currentActivity = this;
		MyApplication.isAppinForground = true;
		// Calls onResume directly on the fragment in the container, which must already hold one or
		// this throws NullPointerException.
		Fragment Fragementt = getSupportFragmentManager()
				.findFragmentById(R.id.job_list_workLayout);
		Fragementt.onResume();
		// On first start the client may still be connecting, in which case onConnected starts the
		// updates instead.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		}

	}

	/**
	 * Null only if building it threw in googleApiClient; disconnected in onDestroy.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * 2 × 60 × 1000 = 120,000 ms, used as both the interval and the fastest interval.
	 */
	private static final long UPDATE_INTERVAL = 2 * 60 * 1000;
	private LocationRequest mLocationRequest;

	@Override
	public void onConnected(Bundle arg0) {
		// Once connected with google api, get the location
		startLocationUpdates();
		// Caches the last known position, which a TodayFragment built after this point receives.
		startLocation();
	}

	protected void startLocationUpdates() {
		// Either fine or coarse permission is enough; without both, nothing is requested and no
		// prompt is shown here.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// Request location updates using static settings
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				LocationServices.FusedLocationApi.requestLocationUpdates(
						mGoogleApiClient, mLocationRequest, this);
			}
		}
	}

	protected void stopLocationUpdates() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(
					mGoogleApiClient, this);
		}
	}

	/**
	 * Returns the cached value unchanged when the client is not connected or permission is
	 * missing; getLastLocation itself can return null when no fix is known.
	 */
	public Location startLocation() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			// Request location updates using static settings
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return startLocation;
			}
			else {
				startLocation = LocationServices.FusedLocationApi
						.getLastLocation(mGoogleApiClient);
			}
		}

		return startLocation;
	}

	/**
	 * Updates from the request above arrive here and are not stored; startLocation keeps only the
	 * value read in startLocation().
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.isAppinForground = false;

		if (mGoogleApiClient != null) {
			// Updates stop while paused and restart in onResume when the client is connected.
			stopLocationUpdates();
		}
		// Cancels the visible tab's job-list download if it is pending or running, interrupting
		// its thread, and dismisses its progress dialog if shown. The three branches differ only
		// in the fragment type they cast to.
		Fragment Fragementt = getSupportFragmentManager()
				.findFragmentById(R.id.job_list_workLayout);

        if(Fragementt instanceof TodayFragment){
			if (Fragementt != null)
				if (((TodayFragment) Fragementt).mJobWS != null) {
					JobListWebService.AsyncTaskGetJobList mAsyncTaskGetJobList = ((TodayFragment) Fragementt).mJobWS.mAsyncTaskGetJobList;

					if (mAsyncTaskGetJobList != null)
						if (mAsyncTaskGetJobList.getStatus() == AsyncTask.Status.RUNNING
								|| mAsyncTaskGetJobList.getStatus() == AsyncTask.Status.PENDING) {
							mAsyncTaskGetJobList.cancel(true);
							if (mAsyncTaskGetJobList.mProgressDialog != null
									&& mAsyncTaskGetJobList.mProgressDialog.isShowing())
								mAsyncTaskGetJobList.mProgressDialog.dismiss();
						}
				}
		}
        else if(Fragementt instanceof AssignedFragment){
			if (Fragementt != null)
				if (((AssignedFragment) Fragementt).mJobWS != null) {
					JobListWebService.AsyncTaskGetJobList mAsyncTaskGetJobList = ((AssignedFragment) Fragementt).mJobWS.mAsyncTaskGetJobList;

					if (mAsyncTaskGetJobList != null)
						if (mAsyncTaskGetJobList.getStatus() == AsyncTask.Status.RUNNING
								|| mAsyncTaskGetJobList.getStatus() == AsyncTask.Status.PENDING) {
							mAsyncTaskGetJobList.cancel(true);
							if (mAsyncTaskGetJobList.mProgressDialog != null
									&& mAsyncTaskGetJobList.mProgressDialog.isShowing())
								mAsyncTaskGetJobList.mProgressDialog.dismiss();
						}
				}
		}
        else if(Fragementt instanceof CancelledFragment){
			if (Fragementt != null)
				if (((CancelledFragment) Fragementt).mJobWS != null) {
					JobListWebService.AsyncTaskGetJobList mAsyncTaskGetJobList = ((CancelledFragment) Fragementt).mJobWS.mAsyncTaskGetJobList;
					
					if (mAsyncTaskGetJobList != null)
						if (mAsyncTaskGetJobList.getStatus() == AsyncTask.Status.RUNNING
								|| mAsyncTaskGetJobList.getStatus() == AsyncTask.Status.PENDING) {
							mAsyncTaskGetJobList.cancel(true);
							if (mAsyncTaskGetJobList.mProgressDialog != null
									&& mAsyncTaskGetJobList.mProgressDialog.isShowing())
								mAsyncTaskGetJobList.mProgressDialog.dismiss();
						}
				}
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}
	
	@Override
	public void onConnectionSuspended(int connectionResult) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any screen that returns has closed the nominee screen, so later dialogs on this list no
		// longer belong to its accept.
		isJobHasNominated = false;

		if (resultCode == RESULT_OK) {
			if (resultCode == 161
					|| resultCode == 110) {
				btnViewToday.performClick();

            } else if (resultCode == 151) {
                if(AssignedFragment.msAssignedFragment != null)
                    AssignedFragment.msAssignedFragment.invokeAssignedCalenderSort();
            }
        }

        // Result code 161 or 110 reselects the Today tab, and 151 re-sorts the assigned list
        // through its static instance.
        if (resultCode == 161
                || resultCode == 110)
        {
			btnViewToday.performClick();
		}

		if (resultCode == 151) {
			if (AssignedFragment.msAssignedFragment != null) {
                AssignedFragment.msAssignedFragment.invokeAssignedCalenderSort();
            }

		}

		if (resultCode == 133
				|| resultCode == 201) {
			 // Picks by the class of the fragment in the container, then calls the sort on that
			 // class's static instance, skipping it when null.
			 Fragment Fragementt = getSupportFragmentManager()
					.findFragmentById(R.id.job_list_workLayout);
			if (Fragementt instanceof TodayFragment) {

				if(TodayFragment.msTodayFragment != null)
					TodayFragment.msTodayFragment.invokeTodayCalenderSort();

			} else if (Fragementt instanceof AssignedFragment) {

				if(AssignedFragment.msAssignedFragment != null)
                    AssignedFragment.msAssignedFragment.invokeAssignedCalenderSort();

			} else if (Fragementt instanceof CancelledFragment) {
				if(CancelledFragment.msCancelledFragment != null)
                    CancelledFragment.msCancelledFragment.invokeCancelledCalenderSort();
			}

		}
	}

	@Override
	public void setApplicationToBackTray() {
		// true lets the task move back even when this is not its root activity; the activity keeps
		// running rather than finishing.
		moveTaskToBack(true);
	}

}
