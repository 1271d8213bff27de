/*
 * Runs the driver's job-list screen, swapping cached Today, Assigned and Cancelled fragments into
 * one container when a tab is chosen and keeping the tab highlight and count badges in step. A
 * calendar dialog writes a From/To range into static fields of AppConstants, then asks the active
 * fragment to re-sort. A fixed-rate timer repeats that sort on the main thread. A Google API
 * client fetches a last known location, which is handed to the Today fragment only when it is
 * first created. Static counters fed by the lifecycle callbacks report whether any activity is
 * started or resumed.
 */
package com.telnovan.driver.one;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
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

@SuppressLint("NewApi")
public class DemoFrgmentActivity extends FragmentActivity implements View.OnClickListener, FragCommunicater, Application.ActivityLifecycleCallbacks,
		MoveApplicationToBack, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener {

	// Export
	public static final String STR_TODAY_FRAGMENT = "TodayFragment";
	/**
	 * These tags are used both as fragment transaction tags and as the values of
	 * CURRENT_SELECTED_FRAG, and they are always compared ignoring case.
	 */
	public static final String STR_ASSIGNED_FRAGMENT = "AssignedFragment";
	public static final String STR_CANCELED_FRAGMENT = "CancelledFragment";
	/**
	 * Set in initializeGUI and used as the context for AppPopup and for reading the driver ID, so
	 * it points at the most recently initialised instance; cleared when an instance is destroyed.
	 */
	public static DemoFrgmentActivity msJobListActivity;
	/**
	 * Static and shared by all instances. It stays empty until moveToFragment first runs, and
	 * while empty getActiveFragment returns null, so calendar sorts do nothing.
	 */
	public static String CURRENT_SELECTED_FRAG = "";
	// Local
	private TextView txtViewHeader;
	private Button btnViewToday, btnViewAssigned, btnViewCalenderTo, btnViewCalenderFrom, btnViewSubmit, btnViewClear, btnViewCalendar, btnViewProfile, btnViewChatSupport;
	/**
	 * Shown or hidden by the set*Badge methods according to the count string passed in.
	 */
	private Button btnViewBadgeToday, btnViewBadgeAssigned;
	public Button btnViewCancelled;
	private Button btnViewBadgeCancelled;
	private FragmentManager mFragmentManager;
	private FragmentManager.OnBackStackChangedListener mBackStackListener;
	private Dialog calenderDialog;
	/**
	 * Each fragment is created lazily on its first selection and then reused on every later switch
	 * to its tab.
	 */
	private TodayFragment mTodayFragment;
	private AssignedFragment mAssignedFragment;
	private CancelledFragment mCancelledFragment;
	/**
	 * Picker state; the month is zero-based as in Calendar, so one is added before it is shown or
	 * stored.
	 */
	private int mCalDay;
	private int mCalMonth;
	private int mCalYear;
	static final int DATE_DIALOG_ID = 999;
	/**
	 * Tells onDateSet which field the picked date fills: 0 for From, anything else for To.
	 */
	private int currentSelected = 0;
	/**
	 * Index 0 is empty so that a 1-based month indexes directly; Calendar.MONTH 0 plus 1 gives
	 * "JAN".
	 */
	private String[] mMonth = { "", "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until onConnected obtains a last location with permission granted.
     */
    private Location startLocation;

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on the
	 * main looper.
	 */
	private final Handler handler = new Handler();
	// 15 minutes
	private long TIMER_EXECUTION_TIME = 900000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_list_layout);

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(1000 * 60 * 2); // 2 minutes, in milliseconds
        mLocationRequest.setFastestInterval(1000 * 60 * 2); // 2 minutes, in milliseconds

        // Connecting is asynchronous, so startLocation is normally still null when initializeGUI
        // runs.
        googleApiClient();

		initializeGUI();
	}

	/**
	 * Any exception during building is swallowed and leaves mGoogleApiClient null, which every
	 * location method checks before use.
	 */
	private void googleApiClient() {
		try {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			if (mGoogleApiClient != null) {
				mGoogleApiClient.connect();
			}
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication.isAppinForground = false;
		// Updates resume in onResume only if the client is connected by then.
		if (mGoogleApiClient != null) {
			stopLocationUpdates();
		}

	}

	public DemoFrgmentActivity() {
		System.out.print("Debug");
	}

	private void initializeGUI() {

        if(getIntent() != null) {
            // Forwards jobNo and notiType to CronService unchanged; absent extras arrive there as
            // null.
            if (getIntent().getBooleanExtra("startService", false)) {
                System.out.println("start service is true");
                Intent service = new Intent(this, CronService.class);
                service.putExtra("jobNo", getIntent().getStringExtra("jobNo"));
                service.putExtra("notiType", getIntent().getStringExtra("notiType"));
                startService(service);
            } else {
                System.out.println("start service is false");
            }
        }else{
            System.out.println("get Intent has null");
        }
		txtViewHeader = (TextView) findViewById(R.id.job_list_profileTxtBtn);
		btnViewToday = (Button) findViewById(R.id.job_list_todayBtn);
		btnViewAssigned = (Button) findViewById(R.id.job_list_assignedBtn);
		btnViewCancelled = (Button) findViewById(R.id.job_list_cancelledBtn);
		btnViewProfile = (Button) findViewById(R.id.job_list_profileBtn);
		btnViewCalendar = (Button) findViewById(R.id.job_list_calendar);
		btnViewBadgeToday = (Button) findViewById(R.id.job_list_todayBadgeBtn);
		btnViewBadgeAssigned = (Button) findViewById(R.id.job_list_assignedBadgeBtn);
		btnViewBadgeCancelled = (Button) findViewById(R.id.job_list_cancelledBadgeBtn);
		btnViewChatSupport = (Button) findViewById(R.id.job_list_chat_support);

		AppUtility.initializeAppFont(this);
		txtViewHeader.setTypeface(AppUtility.APP_LIGHT_TF);
		btnViewToday.setTypeface(AppUtility.APP_LIGHT_TF);
		btnViewAssigned.setTypeface(AppUtility.APP_LIGHT_TF);
		btnViewCancelled.setTypeface(AppUtility.APP_LIGHT_TF);
		btnViewProfile.setTypeface(AppUtility.APP_LIGHT_TF);

		// Must be set before the onClick call below, because moveToFragment begins a transaction
		// on it.
		mFragmentManager = getSupportFragmentManager();

		btnViewToday.setOnClickListener(this);
		btnViewAssigned.setOnClickListener(this);
		btnViewCancelled.setOnClickListener(this);
		btnViewProfile.setOnClickListener(this);
		btnViewCalendar.setOnClickListener(this);
		btnViewChatSupport.setOnClickListener(this);


		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String selectedMode = extras.getString("KEY_SELECTED_MODE");
			// Only "Assigned", in any case, opens a tab here; any other mode opens none.
			if (selectedMode != null && selectedMode.equalsIgnoreCase("Assigned")) {
				onClick(btnViewAssigned);
			}
		}

		msJobListActivity = this;
		// The first sort runs one full period after creation, not immediately.
		startTimer();
	}

	/**
	 * Each call makes a new Timer, and stoptimertask cancels only the one currently held in timer.
	 */
	public void startTimer() {
		timer = new Timer();
		initializeTimerTask();
		// Fixed-rate scheduling with equal delay and period runs the sort at 15, 30, 45 minutes
		// and so on.
		timer.scheduleAtFixedRate(timerTask, TIMER_EXECUTION_TIME, TIMER_EXECUTION_TIME);
	}

	/**
	 * Nulling the field makes a second call a no-op, which matters because finish and onDestroy
	 * both call it.
	 */
	public void stoptimertask() {
		//stop the timer, if it's not already null
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * A fresh TimerTask is needed for each new Timer, since a task that was already scheduled
	 * cannot be scheduled again.
	 */
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// re-run the calendar sort on the main thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						invokeCalenderSort();
					}
				});
			}
		};
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("Key","");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the timer is stopped before onDestroy is reached.
		stoptimertask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when the system destroys the activity without finish, such as to recreate it.
		stoptimertask();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		msJobListActivity = null;
	}

	/**
	 * Views are matched by reference against the fields; a view that matches none of them is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {

		if (v == btnViewToday) {
			moveToFragment(STR_TODAY_FRAGMENT);
		} else if (v == btnViewAssigned) {
			moveToFragment(STR_ASSIGNED_FRAGMENT);
		} else if (v == btnViewCancelled) {
			moveToFragment(STR_CANCELED_FRAGMENT);
		} else if (v == btnViewProfile) {
			Intent profileIntent = new Intent(DemoFrgmentActivity.this, ProfileActivity.class);
			startActivity(profileIntent);
		} else if (v == btnViewCalendar) {
			showCalender();
		} else if (v == btnViewChatSupport) {
			openChatSupport();
		}
	}

	public void openChatSupport() {
		Intent vWebView = new Intent(DemoFrgmentActivity.this, TelnovanWebViewActivity.class);
		// The driver ID is read through the static instance rather than this.
		vWebView.putExtra(TelnovanWebViewActivity.Key_Driver_ID, PreferenceUtils.getDriverID(msJobListActivity));
		startActivity(vWebView);
	}

	@Override
	public void moveToFragment(String selected) {

		// Stored before the tag is checked, so an unknown tag is kept too and getActiveFragment
		// then returns null.
		CURRENT_SELECTED_FRAG = selected;

		final FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		Fragment fragmentToShow = null;
		if (selected.equalsIgnoreCase(STR_TODAY_FRAGMENT)) {
			if (mTodayFragment == null) {
				// The location is passed only at creation; the cached fragment never receives a
				// later location from here.
				mTodayFragment = TodayFragment.newInstance(startLocation);
			}
			fragmentToShow = mTodayFragment;
			doHighlight(btnViewToday);
		} else if (selected.equalsIgnoreCase(STR_ASSIGNED_FRAGMENT)) {
			if (mAssignedFragment == null) {
				mAssignedFragment = new AssignedFragment();
			}
			fragmentToShow = mAssignedFragment;
			doHighlight(btnViewAssigned);
		} else if (selected.equalsIgnoreCase(STR_CANCELED_FRAGMENT)) {
			if (mCancelledFragment == null) {
				mCancelledFragment = new CancelledFragment();
			}
			fragmentToShow = mCancelledFragment;
			doHighlight(btnViewCancelled);
		}

		try {
			// With a tag matching none of the three, fragmentToShow stays null and is passed on;
			// any exception from replace or commit is only logged.
			mFragmentTransaction.replace(R.id.job_list_workLayout, fragmentToShow, selected);
			// The transaction is not added to the back stack. Commit is asynchronous, and after
			// the state has been saved it throws IllegalStateException, which the catch only logs.
			mFragmentTransaction.commit();
		} catch (Exception e) {
			Log.e("", e.toString());
		}

		// The previous switch's listener is removed, so only one is registered.
		mFragmentManager.removeOnBackStackChangedListener(mBackStackListener);
		// When the back stack empties, the listener calls onBackPressed. Otherwise it
		// re-highlights the tab from CURRENT_SELECTED_FRAG rather than from the fragment actually
		// on top.
		mFragmentManager.addOnBackStackChangedListener(mBackStackListener = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				try {
					if (mFragmentManager.getBackStackEntryCount() == 0) {
						onBackPressed();
					} else {
						Fragment mFragment = getActiveFragment();
						if (mFragment != null) {
							if (mFragment instanceof TodayFragment) {
								doHighlight(btnViewToday);
							} else if (mFragment instanceof AssignedFragment) {
								doHighlight(btnViewAssigned);
							} else if (mFragment instanceof CancelledFragment) {
								doHighlight(btnViewCancelled);
							}
						}
					}
				} catch (Exception e) {
					Log.e("Erorin addOnBackStackChangedListener ", e.toString());
				}
			}
		});
	}

	/**
	 * Looks up the cached field named by CURRENT_SELECTED_FRAG, not the FragmentManager. It
	 * returns null when the tag is empty or unknown, or when that fragment has not been created.
	 */
	public Fragment getActiveFragment() {
		Fragment currentFragment = null;
		if(CURRENT_SELECTED_FRAG.equalsIgnoreCase(STR_TODAY_FRAGMENT)) {
			currentFragment =	mTodayFragment;
		}else if(CURRENT_SELECTED_FRAG.equalsIgnoreCase(STR_ASSIGNED_FRAGMENT)) {
			currentFragment = mAssignedFragment;
		}else if(CURRENT_SELECTED_FRAG.equalsIgnoreCase(STR_CANCELED_FRAGMENT)) {
			currentFragment = mCancelledFragment;
		}
		return currentFragment;
	}

	/**
	 * All three tabs are reset first, so exactly one of them ends up active when one of them is
	 * passed.
	 */
	void doHighlight(Button button) {
		btnViewToday.setBackgroundResource(R.drawable.tab_normal);
		btnViewAssigned.setBackgroundResource(R.drawable.tab_normal);
		btnViewCancelled.setBackgroundResource(R.drawable.tab_normal);
		button.setBackgroundResource(R.drawable.tab_active);
	}

	private void showCalender() {

		// A new dialog is built on every open, and the buttons below are rebound to its views.
		// They can be looked up only after setContentView.
		calenderDialog = new Dialog(this);
		calenderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		calenderDialog.setContentView(R.layout.calender_layout);
		calenderDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		calenderDialog.show();

		btnViewCalenderFrom = (Button) calenderDialog.findViewById(R.id.calendar_FromSpinner);
		btnViewCalenderTo = (Button) calenderDialog.findViewById(R.id.calendar_toSpinner);
		btnViewSubmit = (Button) calenderDialog.findViewById(R.id.calender_btnViewSubmit);
		btnViewClear = (Button) calenderDialog.findViewById(R.id.calender_btnViewClear);

		// Resets the picker state to today each time the dialog opens.
		final Calendar mCal = Calendar.getInstance();
		mCalYear = mCal.get(Calendar.YEAR);
		mCalMonth = mCal.get(Calendar.MONTH);
		mCalDay = mCal.get(Calendar.DAY_OF_MONTH);

		btnViewCalenderFrom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSelected = 0;
				// showDialog calls onCreateDialog only the first time an id is shown, and later
				// calls reuse that same DatePickerDialog.
				showDialog(DATE_DIALOG_ID);
			}
		});

		btnViewCalenderTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSelected = 1;
				showDialog(DATE_DIALOG_ID);
			}
		});

		btnViewSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// True only when To is strictly after From; the same day in both gives compareTo
				// 0, and the alert is shown.
				if (isDateValid(AppConstants.CAL_FROM_DATE_Array, AppConstants.CAL_TO_DATE_Array)) {
					invokeCalenderSort();
					calenderDialog.cancel();
				} else {
					AppUtility.showAlertDialog("To Date should be greater than From Date.", DemoFrgmentActivity.this, true);
				}
			}
		});

		btnViewClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty strings and zero arrays make getDateFormate return "", so isDateValid
				// fails until the defaults are set again on the next open.
				AppConstants.CAL_FROM_DATE_STR = "";
				AppConstants.CAL_TO_DATE_STR = "";
				AppConstants.CAL_FROM_DATE_Array = new int[3];
				AppConstants.CAL_TO_DATE_Array = new int[3];

				btnViewCalenderFrom.setText(AppConstants.CAL_FROM_DATE_STR);
				btnViewCalenderTo.setText(AppConstants.CAL_FROM_DATE_STR);
				calenderDialog.cancel();

				// Runs after the dialog is cancelled, so the fragment sorts with the cleared
				// range.
				invokeCalenderSort();
			}
		});
		// Overwrites any previously chosen range with the defaults each time the dialog opens.
		setCalenderDefaults();
	}

	/**
	 * An empty or unparsable date throws ParseException, which is caught and yields false.
	 * Unpadded numbers such as a month of 3 parse, because numeric fields accept fewer digits.
	 */
	protected boolean isDateValid(int[] fromDate, int[] toDate) {

		boolean result = false;
		try {
			SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = readFormat.parse(getDateFormate(fromDate));
			Date date2 = readFormat.parse(getDateFormate(toDate));
			if (date2.compareTo(date1) > 0) {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Expects the array as month (1-based), day, year and returns "year-month-day" without zero
	 * padding. An all-zero array returns "".
	 */
	private String getDateFormate(int[] fromDate) {
		String mFinalDate = "";
		int month = fromDate[0];
		int date = fromDate[1];
		mFinalDate = fromDate[2] + "-" + month + "-" + date;
		if (mFinalDate.equalsIgnoreCase("0-0-0")) {
			mFinalDate = "";
		}
		return mFinalDate;
	}

	protected void invokeCalenderSort() {

		// Called from Submit, Clear and the timer; does nothing when no tab fragment is active.
		Fragment mFragment = getActiveFragment();
		if (mFragment != null) {
			if (mFragment instanceof TodayFragment) {
				((TodayFragment) mFragment).invokeTodayCalenderSort();
			} else if (mFragment instanceof AssignedFragment) {
				((AssignedFragment) mFragment).invokeAssignedCalenderSort();
			} else if (mFragment instanceof CancelledFragment) {
				((CancelledFragment) mFragment).invokeCancelledCalenderSort();
			}
		}
	}

	/**
	 * Sets From to yesterday and To to today. The views are written in place, so this must run
	 * only after showCalender has bound the two date buttons.
	 */
	private void setCalenderDefaults() {

		Calendar now = Calendar.getInstance();
		Calendar now1 = Calendar.getInstance();
		// Day 1 becomes day 0, which the lenient Calendar normalises to the last day of the
		// previous month, and of the previous year in January, when next read.
		now.set(Calendar.DATE, (now.get(Calendar.DATE) - 1));

		// Text takes the form month abbreviation, day, year, for example "MAR-5-" followed by the
		// year, with no trailing space.
		AppConstants.CAL_FROM_DATE_STR = getMonth(now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-" + now.get(Calendar.YEAR);
		AppConstants.CAL_TO_DATE_STR = getMonth(now1.get(Calendar.MONTH) + 1) + "-" + now1.get(Calendar.DAY_OF_MONTH) + "-" + now1.get(Calendar.YEAR);

		// Writes into the existing arrays by index, so they must have at least three slots.
		AppConstants.CAL_FROM_DATE_Array[0] = (now.get(Calendar.MONTH) + 1);
		AppConstants.CAL_FROM_DATE_Array[1] = (now.get(Calendar.DAY_OF_MONTH));
		AppConstants.CAL_FROM_DATE_Array[2] = (now.get(Calendar.YEAR));

		AppConstants.CAL_TO_DATE_Array[0] = (now1.get(Calendar.MONTH) + 1);
		AppConstants.CAL_TO_DATE_Array[1] = (now1.get(Calendar.DAY_OF_MONTH));
		AppConstants.CAL_TO_DATE_Array[2] = (now1.get(Calendar.YEAR));

		btnViewCalenderFrom.setText(AppConstants.CAL_FROM_DATE_STR);
		btnViewCalenderTo.setText(AppConstants.CAL_TO_DATE_STR);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				// date picker starts at the last chosen date
				return new DatePickerDialog(this, datePickerListener, mCalYear,
						mCalMonth, mCalDay);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// called when a date is chosen in the picker
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
							  int selectedMonth, int selectedDay) {
			mCalYear = selectedYear;
			mCalMonth = selectedMonth;
			mCalDay = selectedDay;
			if (currentSelected == 0) {
				// Unlike the defaults, this text ends with a space, and that space is copied into
				// CAL_FROM_DATE_STR.
				btnViewCalenderFrom.setText(getMonth(mCalMonth + 1) + "-" + mCalDay + "-" + mCalYear + " ");
				AppConstants.CAL_FROM_DATE_Array[0] = (mCalMonth + 1);
				AppConstants.CAL_FROM_DATE_Array[1] = mCalDay;
				AppConstants.CAL_FROM_DATE_Array[2] = mCalYear;
				AppConstants.CAL_FROM_DATE_STR = btnViewCalenderFrom.getText().toString();

			} else {
				btnViewCalenderTo.setText(getMonth(mCalMonth + 1) + "-" + mCalDay + "-" + mCalYear + " ");
				AppConstants.CAL_TO_DATE_Array[0] = (mCalMonth + 1);
				AppConstants.CAL_TO_DATE_Array[1] = mCalDay;
				AppConstants.CAL_TO_DATE_Array[2] = mCalYear;
				AppConstants.CAL_TO_DATE_STR = btnViewCalenderTo.getText().toString();
			}
		}
	};

	public void showCancelPopUp(String message) {
		// These helpers pass the static instance to AppPopup, so popups belong to the most
		// recently initialised activity, whichever instance is called.
		AppPopup.getAppPopUp(msJobListActivity).showCancelDialog(message);
	}

	public void showGeneralDialog(String message) {
		AppPopup.getAppPopUp(msJobListActivity).showGeneralDialog(message);
	}

	public void showGeneralDialogForManyAssign(String message) {
		AppPopup.getAppPopUp(msJobListActivity).showGeneralDialogForManyAssign(message);
	}

	public void showGeneralDialogWithData(String message, String jobNo, String notiType) {
		AppPopup.getAppPopUp(msJobListActivity).showGeneralDialogWithData(message, jobNo, notiType);
	}

	public void showGeneralDialogWithDataNoAction(String message, String confirm, String deny) {
		AppPopup.getAppPopUp(msJobListActivity).showGeneralDialogWithDataNoAction(message, confirm, deny);
	}

	public void showGeneralDialogForUpdate(String message, String versionName) {
		AppPopup.getAppPopUp(msJobListActivity).showGeneralDialogUpdate(message, versionName);
	}

	public void setTodayBadge(String cnt) {

		// Only "" hides this badge; "0" is shown, unlike the other two badges. A null count throws
		// NullPointerException.
		if (cnt.equalsIgnoreCase("")) {
			btnViewBadgeToday.setVisibility(View.GONE);
		} else {
			btnViewBadgeToday.setVisibility(View.VISIBLE);
			btnViewBadgeToday.setText(cnt);
		}
	}

	public void setAssignedBadge(String cnt) {
		if (cnt.equalsIgnoreCase("") || cnt.equalsIgnoreCase("0")) {
			btnViewBadgeAssigned.setVisibility(View.GONE);
		} else {
			btnViewBadgeAssigned.setVisibility(View.VISIBLE);
			btnViewBadgeAssigned.setText(cnt);
		}
	}

	public void setCancelledBadge(String cnt) {
		if (cnt.equalsIgnoreCase("") || cnt.equalsIgnoreCase("0")) {
			btnViewBadgeCancelled.setVisibility(View.GONE);
		} else {
			btnViewBadgeCancelled.setVisibility(View.VISIBLE);
			btnViewBadgeCancelled.setText(cnt);
		}
	}

	/**
	 * Valid for 1 to 12; 0 returns "" and any other value throws ArrayIndexOutOfBoundsException.
	 */
	protected String getMonth(int requestedMonth) {
		String mReturningMonth = "";
		mReturningMonth = mMonth[requestedMonth];
		return mReturningMonth;
	}

	/**
	 * Static and never reset. They are incremented only by the lifecycle callbacks below, and each
	 * paired comparison tells whether any activity is resumed or started.
	 */
	private static int resumed;
	private static int paused;
	private static int started;
	private static int stopped;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Log.w("test", "application is in foreground: " + "onActivityDestroyed");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		++resumed;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		++paused;
		// Logs whether resumes still outnumber pauses after this pause.
		Log.w("test", "application is in foreground: " + (resumed > paused));
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Log.w("test", "application is in foreground: " + "onActivitySaveInstanceState");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		++started;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		++stopped;
		Log.w("test", "application is visible: " + (started > stopped));
	}

	// Application status
	public static boolean isApplicationVisible() {
		// True when more starts than stops have been counted.
		return started > stopped;
	}

	public static boolean isApplicationInForeground() {
		return resumed > paused;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this activity as the current context and activity for other code reading
		// MyApplication.
		MyApplication.currentContext = DemoFrgmentActivity.this;
		MyApplication.currentActivity = DemoFrgmentActivity.this;
		MyApplication.isAppinForground = true;

		Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.job_list_workLayout);
		if (activeFragment != null) {
			// A direct call made in addition to the resume that the FragmentManager dispatches to
			// its fragments.
			activeFragment.onResume();
		}
		// On the first resume the client is usually not yet connected; onConnected starts the
		// updates in that case.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			startLocationUpdates();
		}
	}

	@Override
	public void setApplicationToBackTray() {
		// Passing true moves the whole task back, even when this activity is not the task's root.
		moveTaskToBack(true);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Updates start first, then the last known location is cached for a Today fragment created
		// later.
		startLocationUpdates();
		startLocation();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	protected void startLocationUpdates() {
		if (mGoogleApiClient != null) {
			if (mGoogleApiClient.isConnected()) {
				// Either fine or coarse permission is enough; without both, no updates are
				// requested and nothing is reported.
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					LocationServices.FusedLocationApi.requestLocationUpdates(
							mGoogleApiClient, mLocationRequest, this);
				}
			}
		}

	}

	protected void stopLocationUpdates() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	/**
	 * Returns the cached value unchanged when disconnected or lacking permission. Otherwise it
	 * replaces the cache with getLastLocation, which may be null.
	 */
	public Location startLocation() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return startLocation;
			}
			startLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		}
		return startLocation;
	}
}
