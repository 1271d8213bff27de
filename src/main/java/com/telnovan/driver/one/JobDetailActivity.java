/*
 * Shows one job's details to a driver and runs the actions the driver can take on it. Launch
 * extras set the job number, company, display mode and notification type. upDateJobDetailUI binds
 * the views, applies mode-based visibility and starts AsyncTaskJobDetail, whose reply
 * getParserModel turns into mJobDetailBean before updateFields refines the buttons from server
 * flags. Each button starts an AsyncTask that posts form parameters through WebRequest and reads a
 * shared reply shape: response.authorize, response.success and response.message. Location comes
 * from this screen's GoogleApiClient, the application-wide client in MyApplication and a
 * FusedLocationProviderClient, and is used for map directions and trip start and end coordinates.
 * Until the fetch succeeds mJobDetailBean is null, and most handlers then offer a Retry that
 * repeats the fetch.
 */
package com.telnovan.driver.one;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telnovan.driver.one.job.CancelledFragment;
import com.telnovan.objModel.JobDetailBean;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.MediaFetcherUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Receives GoogleApiClient connection callbacks and fused location updates itself, so this
 * instance is passed as the listener when updates are requested or removed. MoveApplicationToBack
 * is satisfied by setApplicationToBackTray, which moves the whole task to the background rather
 * than finishing this screen.
 */
public class JobDetailActivity extends Activity implements MoveApplicationToBack,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Intent extra keys read by upDateJobDetailUI. The key stored in Key_Not_Status is the text
     * "Key_Job_Status", so senders must use the constant and not a string built from the field's
     * name, or the notification type will read as null and fall back to the stored preference.
     */
    public static final String KEY_SELECTED_MODE = "KEY_SELECTED_MODE";
    /**
     * Static handle to the live instance. It is set in onStart and again at the end of
     * upDateJobDetailUI, and cleared in onDestroy, so it is null whenever no detail screen exists
     * and other components must check it before use.
     */
    public static JobDetailActivity msJobDetailActivity;
    public static final String KEY_JOB_NO = "KEY_JOB_NO";
    public static final String Key_Not_Status = "Key_Job_Status";
    public static final String KEY_Company = "KEY_Company";
    public static final String KEY_Service_Type = "KEY_Service_Type";
    /**
     * Unlike the other mode strings this one is static and package-visible. Mode comparisons use
     * equalsIgnoreCase, so "schedule" also matches. Only this mode gets the camera shortcut, and
     * only in this mode do the updateFields methods apply their start, complete, call and SMS
     * rules.
     */
    static String SELECTED_MODE_SCHEDULE = "SCHEDULE";
    /**
     * Static flag written by the Accept flow. It is set to true before a leasing driver's
     * nominator check runs and when that check reports nominators, and to false when the plain
     * accept call is made. Being static, it is shared by every instance and outlives this screen.
     */
    public static boolean isDriveHasNominated = false;
    /**
     * Push-notification type from the "pntype" extra, normalised to "" when absent. It chooses the
     * endpoint in invokeAcceptRejectWS, hides Reject for "paging" and "driverPaging", and is
     * forwarded to the reject screen and the nominee list.
     */
    public String pntype = "";
    /**
     * Notification send time from the extras, "" when missing. The paging, driver-paging and TOJ
     * accept tasks read it at request time, and it is forwarded to the reject screen and the
     * nominee list.
     */
    public String mNotificationSendTime = "";
    /**
     * Request code for the camera capture; onActivityResult matches it against requestCode to
     * start the resize-and-upload path.
     */
    private final int ON_ACT_RESULT_CAMERA = 1;
    private MediaFetcherUtility mMediaFetcherUtil;
    private TextView txtViewHeader;
    private TextView txtViewJobTime;
    private TextView txtViewJobTime2;
    private TextView txtViewCustomerName;
    private TextView txtViewCustomerName2;
    private TextView txtViewService;
    private TextView txtViewService2;
    private TextView txtViewFlight;
    private TextView txtViewFlight2;
    private LinearLayout job_detail_layoutMeetLocation;
    private TextView job_detail_txtViewMeetLocation2;
    private TextView txtViewJobDescription;
    private ScrollView lyt_root_scroll;
    private TextView txtViewJobDescription2;
    private TextView txtViewContact;
    private TextView txtViewContact2;
    private TextView txtViewJob;
    private TextView txtViewJob2;
    private TextView txtViewPickUpJob;
    private TextView txtViewPickUpJob2;
    private TextView txtViewCompany;
    private TextView txtViewCompany2;
    private TextView txtViewVehicleType;
    private TextView txtViewVehicleType2;
    private TextView txtViewRemark;
    private TextView txtViewRemark2;
    private LinearLayout llViewJobTime;
    private LinearLayout llViewCustomerName;
    private LinearLayout llViewService;
    private LinearLayout llViewJobDescription;
    private LinearLayout llViewContact;
    private LinearLayout llViewJob;
    private LinearLayout llViewRemark;
    private LinearLayout llAcceptReject;
    private LinearLayout llViewVehicleType;
    private LinearLayout llViewJobPickUp;
    private LinearLayout llViewJobExtraStop1;
    private TextView txtViewJobExtraStop1;
    private LinearLayout llViewJobExtraStop2;
    private TextView txtViewJobExtraStop2;
    private TextView txt_lblViewJobExtraStop1;
    private TextView txt_lblViewJobExtraStop2;
    private Button btnViewAccept;
    private Button btnViewReject;
    private Button btnViewMarkComplete;
    private Button job_detail_btnViewStart;
    private GoogleApiClient mGoogleApiClient;
    private TextView job_detail_txtViewAirportName;
    private TextView job_detail_txtViewAirportName1;
    private TextView txtViewETATimeTXT;
    private TextView txtViewETATimeValue;
    private TextView txtViewETADateTXT;
    private TextView txtViewETADateValue;
    private TextView txtViewATATimeTXT;
    private TextView txtViewATATimeValue;
    private TextView txtViewATADateTXT;
    private TextView txtViewATADateValue;
    private TextView txtViewZipCodeTXT;
    private TextView txtViewZipCodeValue;
    private TextView job_detail_txtViewMeetLocation;
    /**
     * Job number from the extras; the detail fetch and the photo upload send this value rather
     * than the number in the loaded bean.
     */
    private String mJobNo;
    /**
     * Company from the extras. The detail fetch, the photo upload and the nominator check send
     * this value; the other actions use the company from the loaded bean.
     */
    private String mCompany = "";
    /**
     * Sent as "type" with the detail request. When the extra is missing it falls back to the
     * stored assign-push value, and AsyncTaskJobDetail clears that stored value while building its
     * request.
     */
    private String mNotType = "";
    /**
     * Null until a detail reply parses. Most button handlers check it and, when it is null, show a
     * Retry dialog that re-runs the fetch instead of acting on the job.
     */
    private JobDetailBean mJobDetailBean;
    private ImageView imgViewback;
    private ImageView imgViewCall;
    private Button job_detail_PagingBtn;
    private Button job_detail_SignageBtn;
    private ImageView imgViewSms;
    private ImageView imgViewDescription;
    private ImageView imgViewPickUpLocation;
    /**
     * Last known fused location. It is refreshed by startLocation(), by onConnected and by the
     * destination button. The pickup button reads it as it stands and falls into its catch toast
     * when it is still null.
     */
    private Location startLocation;
    /**
     * From the "Activity" extra. The value "Pending" keeps Start and Mark Complete hidden even
     * where the trip state would show them; their enabled state is still set.
     */
    private String activityType = "";
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Mode strings compared case-insensitively with the KEY_SELECTED_MODE extra; any other mode
     * value gets none of the mode-specific layouts below.
     */
    private String SELECTED_MODE_COMPLETED = "COMPLETED";
    private String SELECTED_MODE_ASSIGNED = "Assigned";
    private String SELECTED_MODE_CANCELLED = "CANCELLED";
    private String mSelectedMode = "";
    private String mServiceType = "";
    private ImageView cameraImageView;
    private String nominatorName = "";
    private TextView txtViewNominatorName;
    /**
     * When true the job is shown to a nominator: trip, TOJ, noted, call and SMS controls are
     * hidden and the nominated driver's name is shown instead.
     */
    private boolean isNominator = false;
    private Button btnViewNoted;
    /**
     * Integer form of JobPOB from the server, parsed in updateFields. Together with JobStarttrip
     * it selects which of Start and Mark Complete is visible and enabled, and it gates the TOJ
     * button.
     */
    private int isStart = 0;
    /**
     * Balanced-power request with both interval and fastest interval at 120000 ms, so updates
     * arrive at most once every two minutes while the screen is resumed and connected.
     */
    private LocationRequest mLocationRequest;
    /**
     * Static reference to the most recently created instance, used by the static
     * checkRequestPermission and by several tasks and dialogs. Each onCreate overwrites it.
     */
    private static Context mContext;
    /**
     * Snapshot of up to ten running tasks taken once in onCreate; onBackPressed scans this list
     * instead of querying again.
     */
    private List<ActivityManager.RunningTaskInfo> taskList;
    /**
     * Only read from the extras in cancelled mode. The Noted call sends it as JobCanceltype; in
     * other modes it stays "".
     */
    private String jobCancelType = "";
    private Button btnViewChatSupport;
    private Button mTojButton;

    /**
     * Order matters here. mContext is set before upDateJobDetailUI because the handlers and tasks
     * created there use it, and upDateJobDetailUI reads getIntent().getExtras() directly, so a
     * launch without extras fails at the first bundle read. After the views are wired, the
     * location request is prepared and the GoogleApiClient is built and, when permitted,
     * connected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_detail);
        mMediaFetcherUtil = new MediaFetcherUtility(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(10) caps the snapshot at ten tasks; onBackPressed relies on this list to
        // decide whether the job list is behind this screen.
        taskList = mActivityManager.getRunningTasks(10);
        mContext = JobDetailActivity.this;
        upDateJobDetailUI(getIntent().getExtras());
        AppUtility.initializeAppFont(JobDetailActivity.this);
        // 120000 ms is two minutes; the same value is used as the fastest interval on the next
        // line.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setInterval(120000L);
        mLocationRequest.setFastestInterval(120000L);
        googleApiClient();
    }

    /**
     * Builds the client and connects only when fine or coarse location is already granted. With
     * neither, it returns before connect(), so onConnected never runs and startLocationUpdates and
     * startLocation do nothing for this instance. Any exception is printed and swallowed.
     */
    private void googleApiClient() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(JobDetailActivity.this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).
                            addOnConnectionFailedListener(this).build();
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The client is not connected yet at this point, so startLocation() returns the
            // current field, which is null on a fresh instance; a real fix is stored when
            // onConnected runs.
            startLocation = startLocation();
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the app-wide foreground flag and removes this screen's location updates; onResume
     * sets the flag again and restarts updates if the client is connected.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.isAppinForground = false;
        if (mGoogleApiClient != null) {
            stopLocationUpdates();
        }
    }

    /**
     * Publishes this instance through the static handle each time the screen becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        msJobDetailActivity = this;
    }

    /**
     * Clears the static handle and disconnects this screen's client; the application-wide client
     * in MyApplication is not touched.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        msJobDetailActivity = null;
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Reads the launch extras, binds and styles every view, applies mode-based visibility, starts
     * the detail fetch and attaches all click handlers. Precondition: the bundle and its
     * KEY_SELECTED_MODE value are non-null, since the mode is compared without a null check. The
     * fetch's onPostExecute runs on the main thread after this method returns, so updateFields
     * always runs later and its settings win for the views it touches.
     */
    public void upDateJobDetailUI(Bundle bundle) {
        mSelectedMode = bundle.getString(KEY_SELECTED_MODE);
        mJobNo = bundle.getString(KEY_JOB_NO);
        mCompany = bundle.getString(KEY_Company);
        // Service type is only taken when present, so a missing extra leaves the "" initializer
        // rather than null; it is passed on to the feedback screen.
        if (bundle.getString(KEY_Service_Type) != null) {
            mServiceType = bundle.getString(KEY_Service_Type);
        }
        mNotType = bundle.getString(Key_Not_Status);
        if (bundle.getString("Activity") != null) {
            activityType = bundle.getString("Activity");
        }
        isNominator = bundle.getBoolean("isNominator");
        // Bundle.getString returns null for a missing key rather than throwing, so the null check
        // after this try is what turns an absent value into "".
        try {
            pntype = bundle.getString("pntype");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pntype == null) {
            pntype = "";
        }
        try {
            mNotificationSendTime = bundle.getString("NotificationSendTime");
        } catch (Exception e) {

        }
        if (mNotificationSendTime == null) {
            mNotificationSendTime = "";
        }
        // May be null; every use checks for null before building the "Nominated Driver: " text.
        nominatorName = bundle.getString("nominatorName");

        // The cancel type is only read for cancelled jobs; in other modes jobCancelType keeps its
        // "" initializer.
        if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_CANCELLED)) {
            jobCancelType = bundle.getString("JobCancelType");
        }
        // When the intent carried no notification type, the value saved by the push handling is
        // used instead; because AsyncTaskJobDetail clears the saved value, it applies to a single
        // fetch.
        if (mNotType == null) {
            mNotType = PreferenceUtils.getAssignPush(this);
        }
        lyt_root_scroll = (ScrollView) findViewById(R.id.lyt_scroll);
        imgViewback = (ImageView) findViewById(R.id.job_detail_imageView_back);
        imgViewCall = (ImageView) findViewById(R.id.job_detail_imgViewContact);
        imgViewSms = (ImageView) findViewById(R.id.job_detail_imgViewSms);
        imgViewDescription = (ImageView) findViewById(R.id.job_detail_imgViewDescription);
        imgViewPickUpLocation = (ImageView) findViewById(R.id.job_detail_imgViewPicUpLocation);
        txtViewHeader = (TextView) findViewById(R.id.job_detail_headerTxt);
        txtViewJobTime = (TextView) findViewById(R.id.job_detail_txtViewJobTime);
        txtViewJobTime2 = (TextView) findViewById(R.id.job_detail_txtViewJobTime2);
        txtViewCustomerName = (TextView) findViewById(R.id.job_detail_txtViewCustomerName);
        txtViewCustomerName2 = (TextView) findViewById(R.id.job_detail_txtViewCustomerName2);
        txtViewService = (TextView) findViewById(R.id.job_detail_txtViewServiceType);
        txtViewService2 = (TextView) findViewById(R.id.job_detail_txtViewServiceType2);
        txtViewFlight = (TextView) findViewById(R.id.job_detail_txtViewFlightNo);
        txtViewFlight2 = (TextView) findViewById(R.id.job_detail_txtViewFlightNo2);
        job_detail_layoutMeetLocation = (LinearLayout) findViewById(R.id.job_detail_layoutMeetLocation);
        job_detail_txtViewMeetLocation = (TextView) findViewById(R.id.job_detail_txtViewMeetLocation);
        job_detail_txtViewMeetLocation2 = (TextView) findViewById(R.id.job_detail_txtViewMeetLocation2);
        txtViewJobDescription = (TextView) findViewById(R.id.job_detail_txtViewDescription);
        txtViewJobDescription2 = (TextView) findViewById(R.id.job_detail_txtViewDescription2);
        llViewJobExtraStop1 = (LinearLayout) findViewById(R.id.job_detail_llViewExtraStop1);
        llViewJobExtraStop2 = (LinearLayout) findViewById(R.id.job_detail_llViewExtraStop2);
        txt_lblViewJobExtraStop1 = (TextView) findViewById(R.id.job_detail_txt_lblViewJobExtraStop1);
        txt_lblViewJobExtraStop2 = (TextView) findViewById(R.id.job_detail_txt_lblViewJobExtraStop2);
        txtViewJobExtraStop1 = (TextView) findViewById(R.id.job_detail_txtViewExtraStop1);
        txtViewJobExtraStop2 = (TextView) findViewById(R.id.job_detail_txtViewExtraStop2);
        txtViewContact = (TextView) findViewById(R.id.job_detail_txtViewContact);
        txtViewContact2 = (TextView) findViewById(R.id.job_detail_txtViewContact2);
        txtViewJob = (TextView) findViewById(R.id.job_detail_txtViewJob);
        txtViewJob2 = (TextView) findViewById(R.id.job_detail_txtViewJob2);
        txtViewPickUpJob = (TextView) findViewById(R.id.job_detail_txtViewPickUpDescription);
        txtViewPickUpJob2 = (TextView) findViewById(R.id.job_detail_txtViewPickUpDescription2);
        txtViewCompany = (TextView) findViewById(R.id.job_detail_txtViewCompany);
        txtViewCompany2 = (TextView) findViewById(R.id.job_detail_txtViewCompany2);
        txtViewVehicleType = (TextView) findViewById(R.id.job_detail_txtViewVehicleType);
        txtViewVehicleType2 = (TextView) findViewById(R.id.job_detail_txtViewVehicleType2);
        txtViewRemark = (TextView) findViewById(R.id.job_detail_txtViewRemarks);
        txtViewRemark2 = (TextView) findViewById(R.id.job_detail_txtViewRemarks2);
        btnViewAccept = (Button) findViewById(R.id.assigned_schedule_acceptBtn);
        btnViewReject = (Button) findViewById(R.id.assigned_schedule_rejectBtn);
        btnViewMarkComplete = (Button) findViewById(R.id.job_detail_btnViewComplete);
        job_detail_btnViewStart = (Button) findViewById(R.id.job_detail_btnViewStart);
        mTojButton = (Button) findViewById(R.id.job_detail_btnToj);
        job_detail_PagingBtn = (Button) findViewById(R.id.job_detail_PagingBtn);
        job_detail_SignageBtn = (Button) findViewById(R.id.job_detail_SignageBtn);
        btnViewNoted = (Button) findViewById(R.id.job_detail_btnViewNoted);
        txtViewNominatorName = (TextView) findViewById(R.id.job_detail_txtViewNominatorName);
        llViewJobTime = (LinearLayout) findViewById(R.id.job_detail_llViewJobTime);
        llViewCustomerName = (LinearLayout) findViewById(R.id.job_detail_llViewCustomerName);
        llViewService = (LinearLayout) findViewById(R.id.job_detail_llViewServiceType);
        llViewJobDescription = (LinearLayout) findViewById(R.id.job_detail_llViewDescription);
        llViewContact = (LinearLayout) findViewById(R.id.job_detail_llViewContact);
        llViewJob = (LinearLayout) findViewById(R.id.job_detail_llViewJob);
        llViewRemark = (LinearLayout) findViewById(R.id.job_detail_llViewRemarks);
        llAcceptReject = (LinearLayout) findViewById(R.id.job_detail_llAccept);
        llViewVehicleType = (LinearLayout) findViewById(R.id.job_detail_llViewVehicleType);
        llViewJobPickUp = (LinearLayout) findViewById(R.id.job_detail_llViewPickUpDescription);
        btnViewChatSupport = (Button) findViewById(R.id.job_list_chat_support);
        job_detail_txtViewAirportName = (TextView) findViewById(R.id.job_detail_txtViewAirportName);
        job_detail_txtViewAirportName1 = (TextView) findViewById(R.id.job_detail_txtViewAirportName1);
        txtViewETATimeTXT = (TextView) findViewById(R.id.job_detail_txtViewETATimeTXT);
        txtViewETATimeValue = (TextView) findViewById(R.id.job_detail_txtViewETATimeValue);
        txtViewETADateTXT = (TextView) findViewById(R.id.job_detail_txtViewETADateTXT);
        txtViewETADateValue = (TextView) findViewById(R.id.job_detail_txtViewETADateValue);
        txtViewATATimeTXT = (TextView) findViewById(R.id.job_detail_txtViewATATimeTXT);
        txtViewATATimeValue = (TextView) findViewById(R.id.job_detail_txtViewATATimeValue);
        txtViewATADateTXT = (TextView) findViewById(R.id.job_detail_txtViewATADateTXT);
        txtViewATADateValue = (TextView) findViewById(R.id.job_detail_txtViewATADateValue);
        txtViewZipCodeTXT = (TextView) findViewById(R.id.job_detail_txtViewZipCodeTXT);
        txtViewZipCodeValue = (TextView) findViewById(R.id.job_detail_txtViewZipCodeValue);
        cameraImageView = (ImageView) findViewById(R.id.cameraImageView);
        // Labels get the bold typeface and values the light one; the zip-code value is styled bold
        // like its label.
        txtViewHeader.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewJobTime.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewJobTime2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewCustomerName.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewCustomerName2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewService.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewService2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewFlight.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewFlight2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewJobDescription.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewJobDescription2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewContact.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewContact2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewJob.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewJob2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewPickUpJob.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewPickUpJob2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewCompany.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewCompany2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewVehicleType.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewVehicleType2.setTypeface(AppUtility.APP_LIGHT_TF);
        txt_lblViewJobExtraStop1.setTypeface(AppUtility.APP_BOLD_TF);
        txt_lblViewJobExtraStop2.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewJobExtraStop1.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewJobExtraStop2.setTypeface(AppUtility.APP_LIGHT_TF);
        job_detail_txtViewMeetLocation2.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewRemark.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewRemark2.setTypeface(AppUtility.APP_LIGHT_TF);
        job_detail_txtViewAirportName.setTypeface(AppUtility.APP_LIGHT_TF);
        job_detail_txtViewAirportName1.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewETATimeTXT.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewETATimeValue.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewETADateTXT.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewETADateValue.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewATATimeTXT.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewATATimeValue.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewATADateTXT.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewATADateValue.setTypeface(AppUtility.APP_LIGHT_TF);
        txtViewZipCodeTXT.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewZipCodeValue.setTypeface(AppUtility.APP_BOLD_TF);
        mTojButton.setTypeface(AppUtility.APP_BOLD_TF);
        job_detail_PagingBtn.setTypeface(AppUtility.APP_BOLD_TF);
        job_detail_SignageBtn.setTypeface(AppUtility.APP_BOLD_TF);
        // While a finger is down on the remarks text, the outer ScrollView is told not to
        // intercept touches so the remarks view can scroll its own content. On ACTION_UP
        // interception is allowed again. The event is then passed to the view's own handler and
        // reported as consumed.
        txtViewRemark2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (lyt_root_scroll != null) {
                            lyt_root_scroll.requestDisallowInterceptTouchEvent(true);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (lyt_root_scroll != null) {
                            lyt_root_scroll.requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
        btnViewMarkComplete.setTypeface(AppUtility.APP_BOLD_TF);
        job_detail_btnViewStart.setTypeface(AppUtility.APP_BOLD_TF);
        btnViewNoted.setTypeface(AppUtility.APP_BOLD_TF);
        txtViewNominatorName.setTypeface(AppUtility.APP_BOLD_TF);

        // Without connectivity only the alert is shown and no fetch starts, so mJobDetailBean
        // stays null and the action buttons fall back to their Retry dialogs.
        if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
            AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
        } else {
            new AsyncTaskJobDetail().execute();
        }
        // Paging notifications ("paging" or "driverPaging") hide Reject with INVISIBLE rather than
        // GONE, so the button keeps its space in the row; every other type shows it.
        if (pntype.equalsIgnoreCase("paging") || pntype.equalsIgnoreCase("driverPaging")) {
            btnViewReject.setVisibility(View.INVISIBLE);
        } else {
            btnViewReject.setVisibility(View.VISIBLE);
        }
        // Mode defaults: completed hides customer, description, contact and all trip actions;
        // assigned shows Accept/Reject and hides trip actions, signage and customer details;
        // cancelled hides trip actions and shows either the nominated driver's name or the Noted
        // button. A schedule or unknown mode keeps the layout's own visibility here, and
        // updateFields sets the buttons later.
        if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_COMPLETED)) {
            llViewCustomerName.setVisibility(View.GONE);
            llViewJobDescription.setVisibility(View.GONE);
            llViewContact.setVisibility(View.GONE);
            btnViewMarkComplete.setVisibility(View.GONE);
            job_detail_btnViewStart.setVisibility(View.GONE);
            mTojButton.setVisibility(View.GONE);
            btnViewNoted.setVisibility(View.GONE);
            txtViewNominatorName.setVisibility(View.GONE);
            llViewJobExtraStop1.setVisibility(View.VISIBLE);
            llViewJobExtraStop2.setVisibility(View.VISIBLE);
            job_detail_layoutMeetLocation.setVisibility(View.VISIBLE);
        } else if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_ASSIGNED)) {
            llAcceptReject.setVisibility(View.VISIBLE);
            btnViewMarkComplete.setVisibility(View.GONE);
            job_detail_btnViewStart.setVisibility(View.GONE);
            job_detail_SignageBtn.setVisibility(View.GONE);
            mTojButton.setVisibility(View.GONE);
            llViewCustomerName.setVisibility(View.GONE);
            llViewContact.setVisibility(View.GONE);
            llViewJobExtraStop1.setVisibility(View.VISIBLE);
            llViewJobExtraStop2.setVisibility(View.VISIBLE);
            job_detail_layoutMeetLocation.setVisibility(View.VISIBLE);
            // Only the assigned and cancelled modes change the header text; the others keep the
            // layout's default.
            txtViewHeader.setText("Assigned Detail");
        } else if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_CANCELLED)) {
            llViewCustomerName.setVisibility(View.GONE);
            llViewJobDescription.setVisibility(View.GONE);
            llViewContact.setVisibility(View.GONE);
            llViewJobExtraStop1.setVisibility(View.VISIBLE);
            llViewJobExtraStop2.setVisibility(View.VISIBLE);
            job_detail_layoutMeetLocation.setVisibility(View.GONE);
            txtViewHeader.setText("Cancelled Detail");
            // A nominator sees the nominated driver's name and no action buttons; a driver sees
            // the Noted button so the cancellation can be acknowledged through AsyncTaskNoted.
            if (isNominator) {
                if (nominatorName != null) {
                    txtViewNominatorName.setText("Nominated Driver: " + nominatorName);
                }
                txtViewNominatorName.setVisibility(View.VISIBLE);
                btnViewMarkComplete.setVisibility(View.GONE);
                job_detail_btnViewStart.setVisibility(View.GONE);
                mTojButton.setVisibility(View.GONE);
                btnViewNoted.setVisibility(View.GONE);
            } else {
                txtViewNominatorName.setVisibility(View.GONE);
                btnViewMarkComplete.setVisibility(View.GONE);
                job_detail_btnViewStart.setVisibility(View.GONE);
                mTojButton.setVisibility(View.GONE);
                btnViewNoted.setVisibility(View.VISIBLE);
            }
        }

        // The same icon serves as a feedback link for completed jobs and a camera shortcut for
        // scheduled jobs; in every other mode it is removed.
        if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_COMPLETED)) {
            cameraImageView.setImageResource(R.drawable.info);
            cameraImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The feedback screen gets the job number, company and service type from the
                    // launch extras, so it works even before the detail fetch finishes.
                    Intent intent = new Intent(mContext, FeedbackActivity.class);
                    intent.putExtra(FeedbackActivity.Key_Job_JobNo, mJobNo);
                    intent.putExtra(FeedbackActivity.Key_Company, mCompany);
                    intent.putExtra(FeedbackActivity.Key_ServiceType, mServiceType);
                    startActivity(intent);
                }

            });
        } else if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_SCHEDULE)) {
            cameraImageView.setImageResource(R.drawable.camera);
            cameraImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(JobDetailActivity.this, "com.telnovan.driver.one.provider", new File(mMediaFetcherUtil.getCapturedImagePath())));
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mMediaFetcherUtil.getCapturedImagePath())));
                        }
                        // Any earlier capture at the same path is deleted first, so on return the
                        // file exists only if the camera wrote a new picture; onActivityResult
                        // uses that existence check to decide whether to upload.
                        File file = new File(mMediaFetcherUtil.getCapturedImagePath());
                        if (file.exists()) {
                            file.delete();
                        }
                        startActivityForResult(intent, ON_ACT_RESULT_CAMERA);
                    } catch (Exception e) {
                        Log.e("In Camera", e.toString());
                    }
                }
            });
        } else {
            cameraImageView.setVisibility(View.GONE);
        }
        // When ShowTojButton is "2" the button reads "Req TOJ" and a tap does nothing here; any
        // other value opens the TOJ screen for this job and finishes this screen. The bean must
        // already be loaded, since the flag is read before any null check.
        mTojButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mJobDetailBean.getShowTojButton().equalsIgnoreCase("2")) {
                    Intent intent = new Intent(JobDetailActivity.this, TOJActivity.class);
                    intent.putExtra("jobNo", mJobDetailBean.getJobNo());
                    intent.putExtra("company", mJobDetailBean.getCompanyName());
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Needs connectivity and a loaded bean; with a null bean a tap does nothing. The session
        // and driver IDs come from preferences, and on success AsyncTaskPagingJob disables this
        // button.
        job_detail_PagingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtility.isConnectivityAvailable(mContext)) {
                    AppUtility.showAlertDialog("Application requires working internet connection.", (Activity) mContext, true);
                } else if (mJobDetailBean != null) {
                    new AsyncTaskPagingJob(mJobDetailBean.getJobNo(), PreferenceUtils.getSessionID(mContext), mJobDetailBean.getCompanyName(), PreferenceUtils.getDriverID(mContext)).execute();
                }
            }
        });
        // Whether signage is allowed is decided by EnableSignageButton == "1"; any other value
        // only shows a toast, even when ShowSignageButton has made the button visible.
        job_detail_SignageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJobDetailBean.getEnableSignageButton().equalsIgnoreCase("1")) {
                    if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                        AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                    } else {
                        new AsyncTaskSignageJob(mJobDetailBean.getJobNo(), PreferenceUtils.getDriverID(JobDetailActivity.this)).execute();
                    }

                } else {
                    Toast.makeText(mContext, "You are not allowed to signage the job.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Returns result code 133 to the caller, the same code that onBackPressed and the
        // request-133 branch of onActivityResult use.
        imgViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobDetailActivity.this.setResult(133);
                finish();
            }
        });
        // Opens Google Maps directions from the stored startLocation to the pickup address. A
        // leading "A: ", "D: ", "T: " or "H: " tag is removed: substring(2) of "T: Hotel" gives "
        // Hotel", and trim gives "Hotel". A null startLocation or bean throws inside the try and
        // lands in the catch with its enable-location toast.
        imgViewPickUpLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String currentLatitude = String.valueOf(startLocation.getLatitude());
                    String currentLongitude = String.valueOf(startLocation.getLongitude());
                    // The installed-Maps check comes after the location is read, so a missing fix
                    // shows the location toast even when Maps is absent.
                    if (isGoogleMapsInstalled()) {
                        String srcAddress = mJobDetailBean.getJobPickUpDest();
                        if (srcAddress.startsWith("A: ") || srcAddress.startsWith("D: ") || srcAddress.startsWith("T: ") || srcAddress.startsWith("H: ")) {
                            srcAddress = srcAddress.substring(2, srcAddress.length()).trim();
                        }
                        // The destination is URI-encoded; the coordinates are inserted as plain
                        // decimal strings, after a literal space in the saddr value.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr= " + currentLatitude + "," + currentLongitude + "&daddr=" + Uri.encode(srcAddress)));
                        startActivity(intent);
                    } else {
                        Toast.makeText(JobDetailActivity.this, "No Application found to view location.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(JobDetailActivity.this, "Can't load your current location, Please enable location from settings.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Works like the pickup button but for JobDest, and it first re-reads the last known
        // location from this screen's client. Without either location permission it returns
        // silently.
        imgViewDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // getLastLocation can return null when no fix is cached; the dereference on
                    // the next line then throws into the catch toast.
                    startLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    String currentLatitude = String.valueOf(startLocation.getLatitude());
                    String currentLongitude = String.valueOf(startLocation.getLongitude());
                    String jobDest = mJobDetailBean.getJobDest();
                    if (jobDest.startsWith("A: ") || jobDest.startsWith("D: ") || jobDest.startsWith("T: ") || jobDest.startsWith("H: ")) {
                        jobDest = jobDest.substring(2, jobDest.length()).trim();
                    }
                    if (isGoogleMapsInstalled()) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr= " + currentLatitude + "," + currentLongitude + "&daddr=" + Uri.encode(jobDest)));
                        startActivity(intent);
                    } else {
                        Toast.makeText(JobDetailActivity.this, "No Application found to view location.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(JobDetailActivity.this, "Can't load your current location, Please enable location from settings.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Acknowledges a cancelled job. A null bean, or a company of "" or "null" (the text
        // org.json's getString gives for a JSON null), counts as a failed load and offers a Retry
        // that re-fetches. Otherwise AsyncTaskNoted runs with the bean's company and job number
        // and the cancel type from the extras.
        btnViewNoted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity mActivity = JobDetailActivity.this;
                if (!AppUtility.isConnectivityAvailable(mActivity)) {
                    AppUtility.showAlertDialog("Application requires working internet connection.", mActivity, true);
                } else if (mJobDetailBean == null || mJobDetailBean.getCompanyName().equalsIgnoreCase("") || mJobDetailBean.getCompanyName().equalsIgnoreCase("null")) {
                    new AlertDialog.Builder(JobDetailActivity.this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                                AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                            } else {
                                new AsyncTaskJobDetail().execute();
                            }
                        }
                    }).show();
                } else {
                    new AsyncTaskNoted(mJobDetailBean.getCompanyName(), mJobDetailBean.getJobNo(), jobCancelType).execute();
                }
            }
        });
        // In Assigned mode the stored driver type picks the route: an empty type does nothing,
        // "Leasing" first asks the server whether nominated drivers exist, and any other type
        // accepts directly. In every other mode Accept goes straight to invokeAcceptRejectWS. A
        // missing bean gives the Retry dialog in both paths.
        btnViewAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_ASSIGNED)) {
                    String driverType = PreferenceUtils.getDriverType(JobDetailActivity.this);
                    String driverId = PreferenceUtils.getDriverID(JobDetailActivity.this);
                    String sessionId = PreferenceUtils.getSessionID(JobDetailActivity.this);
                    // An empty driver type leaves the tap without effect; no dialog or toast is
                    // shown.
                    if (!driverType.equalsIgnoreCase("")) {
                        if (mJobDetailBean != null) {
                            if (driverType.equalsIgnoreCase("Leasing")) {
                                // The flag is set before the nominator check runs;
                                // AsyncTaskIsDriverHasNominators sets it again from the server's
                                // answer.
                                isDriveHasNominated = true;
                                new AsyncTaskIsDriverHasNominators(driverId, sessionId, mJobDetailBean).execute();
                            } else {
                                isDriveHasNominated = false;
                                invokeAcceptRejectWS(mJobDetailBean.getJobNo(), "Accepted", "", mJobDetailBean.getCompanyName());
                            }
                        } else {
                            new AlertDialog.Builder(JobDetailActivity.this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                                        AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                                    } else {
                                        new AsyncTaskJobDetail().execute();
                                    }
                                }

                            }).show();
                        }
                    }
                } else {
                    if (mJobDetailBean != null) {
                        invokeAcceptRejectWS(mJobDetailBean.getJobNo(), "Accepted", "", mJobDetailBean.getCompanyName());
                    } else {
                        new AlertDialog.Builder(JobDetailActivity.this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                                    AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                                } else {
                                    new AsyncTaskJobDetail().execute();
                                }
                            }
                        }).show();
                    }
                }
            }
        });
        // Rejection is handled by RejectjobActivity, started with request code 151 and given the
        // job, company, push type and send time. onActivityResult finishes this screen and
        // forwards result 151 when that screen returns it.
        btnViewReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJobDetailBean != null) {
                    Intent intent = new Intent(JobDetailActivity.this, RejectjobActivity.class);
                    intent.putExtra(RejectjobActivity.Key_Job_JobNo, mJobDetailBean.getJobNo());
                    intent.putExtra(RejectjobActivity.Key_Company, mJobDetailBean.getCompanyName());
                    intent.putExtra("mNotType", pntype);
                    intent.putExtra("mNotificationSendTime", mNotificationSendTime);
                    startActivityForResult(intent, 151);
                } else {
                    new AlertDialog.Builder(JobDetailActivity.this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                                AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                            } else {
                                new AsyncTaskJobDetail().execute();
                            }
                        }
                    }).show();
                }
            }
        });
        // Only acts when the bean is loaded and its first contact number is non-empty; the number
        // is dialled after the confirmation dialog.
        imgViewCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJobDetailBean != null && mJobDetailBean.getCustCont1Mobile() != null && !mJobDetailBean.getCustCont1Mobile().equalsIgnoreCase("")) {
                    showCallAlertDialog("Call " + mJobDetailBean.getCustCont1Mobile(), JobDetailActivity.this);
                }
            }
        });
        // Fetches a message template from the server and opens the SMS app with it. The bean is
        // passed as it stands, so this relies on a completed fetch.
        imgViewSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                    AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                } else {
                    new AsyncTaskGetSmmData(mJobDetailBean).execute();
                }
            }
        });
        // Completion takes two server calls: AsyncTaskMarkNoted first runs the feedback check, and
        // only when that succeeds does it read a location and run AsyncTaskEndTrip.
        // checkRequestPermission(2) tests coarse location only and, when it is missing, starts the
        // permission prompt and shows this toast instead.
        btnViewMarkComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJobDetailBean != null) {
                    if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                        AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                    } else {
                        if (checkRequestPermission(2)) {
                            // Reads the last location from the application-wide client into
                            // MyApplication.location, not from this screen's client;
                            // AsyncTaskMarkNoted reads it again before ending the trip.
                            MyApplication.location = LocationServices.FusedLocationApi.getLastLocation(MyApplication.mGoogleApiClient);
                            new AsyncTaskMarkNoted(mJobDetailBean.getJobNo(), mJobDetailBean.getCompanyName(),mJobDetailBean.getSrvcName()).execute();
                        } else {
                            Toast.makeText(mContext, "No Location is Found,Please enable Location Services", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    new AlertDialog.Builder(JobDetailActivity.this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                                AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                            } else {
                                new AsyncTaskJobDetail().execute();
                            }
                        }
                    }).show();
                }
            }
        });
        // Needs a loaded bean, connectivity and coarse permission. The application-wide client's
        // last location is tried first; when it is null the fused provider client is asked
        // asynchronously and the trip starts from its callback, or a toast shows if that also
        // yields null.
        job_detail_btnViewStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJobDetailBean != null) {
                    if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                        AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                    } else {
                        if (checkRequestPermission(2)) {
                            MyApplication.location = LocationServices.FusedLocationApi.getLastLocation(MyApplication.mGoogleApiClient);
                            if (MyApplication.location != null) {
                                new AsyncTaskStartTrip(mJobDetailBean.getJobNo(), PreferenceUtils.getSessionID(mContext), mJobDetailBean.getCompanyName(), PreferenceUtils.getDriverID(mContext), String.valueOf(MyApplication.location.getLatitude()), String.valueOf(MyApplication.location.getLongitude())).execute();
                            } else {
                                // Registering the listener with this activity ties it to the
                                // activity's lifecycle, so the callback is dropped if the activity
                                // stops before the location arrives.
                                mFusedLocationClient.getLastLocation().addOnSuccessListener(JobDetailActivity.this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        if (location != null) {
                                            new AsyncTaskStartTrip(mJobDetailBean.getJobNo(), PreferenceUtils.getSessionID(mContext), mJobDetailBean.getCompanyName(), PreferenceUtils.getDriverID(mContext), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())).execute();
                                        } else {
                                            Toast.makeText(mContext, "No Location is Found,Please enable Location Services", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(mContext, "No Location is Found,Please enable Location Services", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    new AlertDialog.Builder(JobDetailActivity.this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                                AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                            } else {
                                new AsyncTaskJobDetail().execute();
                            }
                        }
                    }).show();
                }
            }
        });
        // Delegates to the job list screen through its static instance, so the job list screen
        // must still exist.
        btnViewChatSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JobListActivity.msJobListActivity.openChatSupport();
            }
        });
        // Publishes the instance here as well as in onStart, so it is set once the handlers are
        // attached.
        msJobDetailActivity = this;
    }

    /**
     * Static so the tasks can call it. It uses the static mContext and so acts on the most
     * recently created instance. Only coarse location is checked. On denial it shows the system
     * prompt with the given code and returns false at once; the grant branch for codes 1 and 2
     * does nothing, so the user must repeat the action after granting.
     */
    public static boolean checkRequestPermission(int requestCode) {
        int permissionCheck = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 without line breaks, and uploads
     * it as the "image" form field. With no connectivity only the alert is shown and nothing is
     * uploaded.
     */
    private void updateProfileView(Bitmap bitmapImage) {
        if (!AppUtility.isConnectivityAvailable(mContext)) {
            AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byte_arr = stream.toByteArray();
            String image_str = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
            new UploadImageToServer(image_str).execute();
        }
    }

    /**
     * Codes 1 and 2 come from checkRequestPermission: a grant does nothing further and a denial
     * shows a toast. Code 10 dials the customer when granted. Any other code shows the location
     * toast whatever the result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(mContext, "Please grant the location permissions first", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(mContext, "Please grant the location permissions first", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                invokeCall();
            } else {
                Toast.makeText(mContext, "Please grant the call permissions first", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "Please grant the location permissions first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The checks are separate ifs, some on resultCode and some on requestCode, so a single return
     * can match more than one. Result 110 becomes result 161 for this screen's caller, result 151
     * is forwarded, request 105 just finishes, and request 133 forwards 133.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 110) {
            setResult(161);
            finish();
        }
        if (resultCode == 151) {
            setResult(151);
            finish();
        }
        if (requestCode == 105) {
            finish();
        }
        if (requestCode == 133) {
            setResult(133);
            finish();
        }
        // The result code is not checked. After a cancelled capture the deleted file is absent,
        // compressAndRotateIfNeeded logs a null bitmap and returns, and the exists() check skips
        // the upload. After a capture the picture is downsampled toward 600x600, rotated from its
        // EXIF tag, overwritten in place at quality 100, then reloaded and uploaded.
        if (requestCode == ON_ACT_RESULT_CAMERA) {
            try {
                File f = new File(mMediaFetcherUtil.getCapturedImagePath());
                compressAndRotateIfNeeded(f, f, 100, 600, 600);
                if (f.exists()) {
                    Bitmap bitmapImage = mMediaFetcherUtil.getbitmapImage(f.getPath());
                    updateProfileView(bitmapImage);
                }
            } catch (Exception e) {
                Log.e("In onActivityResult", "ON_ACT_RESULT_CAMERA " + e.toString());
            }
        }
    }

    /**
     * Uses the task snapshot from onCreate. If any listed task has JobListActivity as its top
     * activity (class names compared ignoring case), this screen finishes with result 133;
     * otherwise the default back handling runs. Only the top activity of each task is compared.
     */
    @Override
    public void onBackPressed() {
        boolean isJobListInTheBackStack = false;
        for (ActivityManager.RunningTaskInfo task : taskList) {
            int taskId = task.id;
            CharSequence taskDescription = task.description;
            int taskNumActivities = task.numActivities;
            ComponentName topActivity = task.topActivity;
            String topActivityName = topActivity.getClassName();
            System.out.println("TopActivity is " + topActivityName);
            if (topActivityName.equalsIgnoreCase(JobListActivity.class.getName())) {
                isJobListInTheBackStack = true;
            }
        }
        if (isJobListInTheBackStack) {
            JobDetailActivity.this.setResult(133);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Parses response.job_detail into a new JobDetailBean and renders it. Fields read with
     * getString are required: a missing key throws and the whole parse falls to the Retry dialog,
     * leaving any earlier bean in place. The last four use optString, so absent signage flags,
     * extra stops and meet-up location become "". A JSON null read with getString arrives as the
     * text "null", which is why later checks compare against that string.
     */
    public void getParserModel(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject responseObject = json.getJSONObject("response");
            JSONObject job_detail_JsonObject = responseObject.getJSONObject("job_detail");
            String JobNo = job_detail_JsonObject.getString("JobNo");
            String JobDate = job_detail_JsonObject.getString("JobDate");
            String JobTime = job_detail_JsonObject.getString("JobTime");
            String JobFlight = job_detail_JsonObject.getString("JobFlight");
            String JobRem = job_detail_JsonObject.getString("JobRem");
            String SrvcName = job_detail_JsonObject.getString("SrvcName");
            String CustName = job_detail_JsonObject.getString("CustName");
            String CustCont1Mobile = job_detail_JsonObject.getString("CustCont1Mobile");
            String CustCont2Mobile = job_detail_JsonObject.getString("CustCont2Mobile");
            String CompanyName = job_detail_JsonObject.getString("CompanyName");
            String CustSaluatName = job_detail_JsonObject.getString("CustSaluatName");
            String JobPickUpDest = job_detail_JsonObject.getString("JobPickUpDest");
            String JobDest = job_detail_JsonObject.getString("JobDest");
            String SrvcID = job_detail_JsonObject.getString("SrvcID");
            String JobTimeStatus = job_detail_JsonObject.getString("jobTimeStatus");
            String VehType = job_detail_JsonObject.getString("vehType");
            String CustId = job_detail_JsonObject.getString("CustId");
            String ShowTojButton = job_detail_JsonObject.getString("ShowTojButton");
            String airport_name = job_detail_JsonObject.getString("airport_name");
            String airport_code = job_detail_JsonObject.getString("airport_code");
            String JobETATime = job_detail_JsonObject.getString("JobETATime");
            String JobETADate = job_detail_JsonObject.getString("JobETADate");
            String JobATATime = job_detail_JsonObject.getString("JobATATime");
            String JobATADate = job_detail_JsonObject.getString("JobATADate");
            String JobPostal = job_detail_JsonObject.getString("JobPostal");
            String jobStarttrip = job_detail_JsonObject.getString("jobStarttrip");
            String jobPob = job_detail_JsonObject.getString("JobPOB");
            String ShowPagingButton = job_detail_JsonObject.getString("ShowPagingButton");
            String ShowSignageButton = job_detail_JsonObject.optString("ShowSignageButton");
            String EnableSignageButton = job_detail_JsonObject.optString("EnableSignageButton");
            String JobXtrStops = job_detail_JsonObject.optString("JobXtrStops");
            String JobMeetUpLoc = job_detail_JsonObject.optString("JobMeetUpLoc");
            // The constructor takes 32 strings by position, and its order differs from the read
            // order above: JobDest comes sixth, before SrvcName, and SrvcID follows CompanyName.
            // Any change must follow JobDetailBean's parameter order exactly.
            mJobDetailBean = new JobDetailBean(JobNo, JobDate, JobTime, JobFlight, JobRem, JobDest, SrvcName, CustName, CustCont1Mobile, CustCont2Mobile, CompanyName,
                    SrvcID, CustSaluatName, JobPickUpDest, JobTimeStatus, VehType, CustId, ShowTojButton, airport_name, airport_code, JobETATime, JobETADate,
                    JobATATime, JobATADate, JobPostal, jobStarttrip, jobPob, ShowPagingButton, ShowSignageButton, EnableSignageButton, JobXtrStops, JobMeetUpLoc);
            // updateFields runs inside this try, so its own exceptions, such as a non-numeric
            // JobPOB, also end in the Retry dialog.
            updateFields();
        } catch (Exception e) {
            new AlertDialog.Builder(this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                        AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                    } else {
                        new AsyncTaskJobDetail().execute();
                    }
                }
            }).show();
        }
    }

    /**
     * Renders the freshly parsed bean and sets button state from the server flags; it runs once
     * per successful fetch and overrides the mode defaults from upDateJobDetailUI for the views it
     * touches.
     */
    private void updateFields() {
        // ETA date and formatted time are joined with no separator; AppUtility.getTime decides how
        // the time text looks.
        String job_time = mJobDetailBean.getJob_eta_date() + AppUtility.getTime(mJobDetailBean.getJob_eta_time());
        txtViewJobTime2.setText(job_time);
        // Salutation and name are joined with ". ", so "Mr" and "X" give "Mr. X".
        String name = mJobDetailBean.getCustSaluatName() + ". " + mJobDetailBean.getCustName();
        txtViewCustomerName2.setText(name);
        txtViewService2.setText(mJobDetailBean.getSrvcName());
        txtViewFlight2.setText(mJobDetailBean.getJobFlight());
        txtViewJobDescription2.setText(mJobDetailBean.getJobDest());
        txtViewContact2.setText(mJobDetailBean.getCustCont1Mobile());
        txtViewJob2.setText(mJobDetailBean.getJobNo());
        txtViewCompany2.setText(mJobDetailBean.getCompanyName());
        txtViewVehicleType2.setText(mJobDetailBean.getVehicleType());
        txtViewRemark2.setText(mJobDetailBean.getJobRem());
        txtViewPickUpJob2.setText(mJobDetailBean.getJobPickUpDest());
        // Only the airport code is shown here, and "N/A" unless both the name and the code are
        // non-empty.
        if (!mJobDetailBean.getAirport_name().equalsIgnoreCase("") && !mJobDetailBean.getAirport_code().equalsIgnoreCase("")) {
            job_detail_txtViewAirportName.setText(mJobDetailBean.getAirport_code());
        } else {
            job_detail_txtViewAirportName.setText("N/A");
        }
        // Extra stops arrive as one string separated by "###". "A###B" splits into two parts and
        // fills both rows; "A###" splits into one part because trailing empty strings are dropped,
        // so only the first row shows; "###B" gives an empty first row and "B" second. A value
        // without "###" fills the first row alone, and "" or exactly "###" hides both rows.
        String extraStops = mJobDetailBean.getExtraStops();
        if (!mJobDetailBean.getExtraStops().equalsIgnoreCase("") && !mJobDetailBean.getExtraStops().equalsIgnoreCase("###")) {
            if (extraStops.contains("###")) {
                String[] parts = extraStops.split("###");
                // A split into three or more parts, as in "A###B###C", takes the else branch and
                // shows only the first stop.
                if (parts.length == 2) {
                    txtViewJobExtraStop1.setText(parts[0]);
                    txtViewJobExtraStop2.setText(parts[1]);
                    llViewJobExtraStop1.setVisibility(View.VISIBLE);
                    llViewJobExtraStop2.setVisibility(View.VISIBLE);
                } else {
                    txtViewJobExtraStop1.setText(parts[0]);
                    llViewJobExtraStop1.setVisibility(View.VISIBLE);
                    llViewJobExtraStop2.setVisibility(View.GONE);
                }
            } else {
                txtViewJobExtraStop1.setText(extraStops);
                llViewJobExtraStop1.setVisibility(View.VISIBLE);
                llViewJobExtraStop2.setVisibility(View.GONE);
            }
        } else {
            llViewJobExtraStop1.setVisibility(View.GONE);
            llViewJobExtraStop2.setVisibility(View.GONE);
        }
        // The meet-up row is shown only for a value other than "" or "null"; otherwise it is
        // hidden, overriding the mode default.
        if (!mJobDetailBean.getMeetUpLocationa().equalsIgnoreCase("") && !mJobDetailBean.getMeetUpLocationa().equalsIgnoreCase("null")) {
            job_detail_layoutMeetLocation.setVisibility(View.VISIBLE);
            job_detail_txtViewMeetLocation2.setText(mJobDetailBean.getMeetUpLocationa());
        } else {
            job_detail_layoutMeetLocation.setVisibility(View.GONE);
        }
        // JobPOB is null only if the bean stores null. The text "null" or any other non-number
        // makes parseInt throw NumberFormatException, which getParserModel's catch turns into the
        // Retry dialog.
        if (mJobDetailBean.getJobPOB() != null) {
            isStart = Integer.parseInt(mJobDetailBean.getJobPOB());
        } else {
            isStart = 0;
        }
        txtViewATATimeTXT = (TextView) findViewById(R.id.job_detail_txtViewATATimeTXT);
        txtViewATATimeValue = (TextView) findViewById(R.id.job_detail_txtViewATATimeValue);
        txtViewATADateTXT = (TextView) findViewById(R.id.job_detail_txtViewATADateTXT);
        txtViewATADateValue = (TextView) findViewById(R.id.job_detail_txtViewATADateValue);
        // ETA rows show the raw server values, while the job time row above shows the date joined
        // with the formatted time.
        txtViewETATimeValue.setText(mJobDetailBean.getJob_eta_time());
        txtViewETADateValue.setText(mJobDetailBean.getJob_eta_date());
        // The ATA time row joins the ATA date with the formatted ATA time, as the job time row
        // does for the ETA; the ATA date row below shows the date alone. Each shows "N/A" for ""
        // or "null".
        if (mJobDetailBean.getJob_ata_time().equalsIgnoreCase("") || mJobDetailBean.getJob_ata_time().equalsIgnoreCase("null")) {
            txtViewATATimeValue.setText("N/A");
        } else {
            String ATATime = mJobDetailBean.getJob_ata_date() + AppUtility.getTime(mJobDetailBean.getJob_ata_time());
            txtViewATATimeValue.setText(ATATime);
        }
        if (mJobDetailBean.getJob_ata_date().equalsIgnoreCase("") || mJobDetailBean.getJob_ata_date().equalsIgnoreCase("null")) {
            txtViewATADateValue.setText("N/A");
        } else {
            String ATADate = mJobDetailBean.getJob_ata_date();
            txtViewATADateValue.setText(ATADate);
        }
        // A present postal code is not written to the zip row; it is appended to the destination
        // text with a dash, so "Dest" and "12345" show "Dest-12345". Only a missing code writes
        // "N/A" to the zip row.
        if (mJobDetailBean.getJobPostal().equalsIgnoreCase("") || mJobDetailBean.getJobPostal().equalsIgnoreCase("null")) {
            txtViewZipCodeValue.setText("N/A");
        } else {
            String zipCodeWithDash = ("-" + mJobDetailBean.getJobPostal());
            txtViewJobDescription2.setText(txtViewJobDescription2.getText().toString() + zipCodeWithDash);
        }
        // Departure and hourly jobs relabel the destination row as the pickup location; transfer
        // jobs reveal the separate pickup row.
        if (mJobDetailBean.getSrvcName().equalsIgnoreCase(FeedbackActivity.S_TYPE_DEPARTURE) || mJobDetailBean.getSrvcName().equalsIgnoreCase(FeedbackActivity.S_TYPE_HOURLY)) {
            txtViewJobDescription.setText("Pick up Location:");
        } else if (mJobDetailBean.getSrvcName().equalsIgnoreCase(FeedbackActivity.S_TYPE_TRANSFER)) {
            llViewJobPickUp.setVisibility(View.VISIBLE);
        }

        // Flag "1" labels the button "TOJ" and flag "2" labels it "Req TOJ"; either way it is
        // visible only when isStart is 0 and JobStarttrip is "0". Any other flag hides it.
        if (mJobDetailBean.getShowTojButton().equalsIgnoreCase("1")) {
            if (isStart == 0 && mJobDetailBean.getJobStarttrip().equalsIgnoreCase("0")) {
                mTojButton.setVisibility(View.VISIBLE);
            } else {
                mTojButton.setVisibility(View.GONE);
            }
            mTojButton.setText("TOJ");
        } else if (mJobDetailBean.getShowTojButton().equalsIgnoreCase("2")) {
            if (isStart == 0 && mJobDetailBean.getJobStarttrip().equalsIgnoreCase("0")) {
                mTojButton.setVisibility(View.VISIBLE);
            } else {
                mTojButton.setVisibility(View.GONE);
            }
            mTojButton.setText("Req TOJ");
        } else {
            mTojButton.setVisibility(View.GONE);
        }
        // "0" hides and disables the paging button, "1" shows it enabled, "2" shows it disabled;
        // any other value leaves it as the layout set it.
        if (mJobDetailBean.getShowPagingButton().equalsIgnoreCase("0")) {
            job_detail_PagingBtn.setVisibility(View.GONE);
            job_detail_PagingBtn.setEnabled(false);
        } else if (mJobDetailBean.getShowPagingButton().equalsIgnoreCase("1")) {
            job_detail_PagingBtn.setVisibility(View.VISIBLE);
            job_detail_PagingBtn.setEnabled(true);
        } else if (mJobDetailBean.getShowPagingButton().equalsIgnoreCase("2")) {
            job_detail_PagingBtn.setVisibility(View.VISIBLE);
            job_detail_PagingBtn.setEnabled(false);
        }
        // Trip controls, signage, call and SMS are only decided for scheduled jobs; other modes
        // keep what upDateJobDetailUI set.
        if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_SCHEDULE)) {
            if (mJobDetailBean.getJobtimeStatus().equalsIgnoreCase("0")) {
            }
            // Signage enabling and visibility come from two separate flags, so the button can be
            // visible but disabled, or enabled but hidden.
            if (mJobDetailBean.getEnableSignageButton().equalsIgnoreCase("1")) {
                job_detail_SignageBtn.setEnabled(true);
            } else {
                job_detail_SignageBtn.setEnabled(false);
            }
            if (mJobDetailBean.getShowSignageButton().equalsIgnoreCase("1")) {
                job_detail_SignageBtn.setVisibility(View.VISIBLE);
            } else {
                job_detail_SignageBtn.setVisibility(View.GONE);
            }
            // A nominator gets no trip controls, call or SMS, only the nominated driver's name;
            // these lines also override the TOJ visibility set above.
            if (isNominator) {
                if (nominatorName != null) {
                    txtViewNominatorName.setText("Nominated Driver: " + nominatorName);
                }
                txtViewNominatorName.setVisibility(View.VISIBLE);
                btnViewMarkComplete.setVisibility(View.GONE);
                job_detail_btnViewStart.setVisibility(View.GONE);
                mTojButton.setVisibility(View.GONE);
                btnViewNoted.setVisibility(View.GONE);
                imgViewCall.setVisibility(View.GONE);
                imgViewSms.setVisibility(View.GONE);
            } else {
                txtViewNominatorName.setVisibility(View.GONE);
                // The branch order matters because JobStarttrip "0" appears in several conditions.
                // JobStarttrip "0" with isStart 2 shows Complete, disabled; isStart 1 with
                // JobStarttrip "2" or "0" shows Complete, enabled; any other "0" case hides both;
                // "1" shows Start, enabled; "2" shows Start, disabled, and hides Complete. For
                // example isStart 1 and JobStarttrip "0" skip the first branch and match the
                // second.
                if (mJobDetailBean.getJobStarttrip().equalsIgnoreCase("0") && isStart == 2) {
                    if (!activityType.equalsIgnoreCase("Pending")) {
                        btnViewMarkComplete.setVisibility(View.VISIBLE);
                    }
                    job_detail_btnViewStart.setVisibility(View.GONE);
                    job_detail_btnViewStart.setEnabled(false);
                    job_detail_btnViewStart.setClickable(false);
                    btnViewMarkComplete.setEnabled(false);
                } else if (isStart == 1 && (mJobDetailBean.getJobStarttrip().equalsIgnoreCase("2") || mJobDetailBean.getJobStarttrip().equalsIgnoreCase("0"))) {
                    if (!activityType.equalsIgnoreCase("Pending")) {
                        btnViewMarkComplete.setVisibility(View.VISIBLE);
                    }
                    job_detail_btnViewStart.setVisibility(View.GONE);
                    job_detail_btnViewStart.setEnabled(false);
                    job_detail_btnViewStart.setClickable(false);
                    btnViewMarkComplete.setEnabled(true);
                } else if (mJobDetailBean.getJobStarttrip().equalsIgnoreCase("0")) {
                    btnViewMarkComplete.setVisibility(View.GONE);
                    job_detail_btnViewStart.setVisibility(View.GONE);
                    job_detail_btnViewStart.setEnabled(true);
                    btnViewMarkComplete.setClickable(true);
                } else if (mJobDetailBean.getJobStarttrip().equalsIgnoreCase("1")) {
                    btnViewMarkComplete.setVisibility(View.GONE);
                    if (!activityType.equalsIgnoreCase("Pending")) {
                        job_detail_btnViewStart.setVisibility(View.VISIBLE);
                    }
                    job_detail_btnViewStart.setEnabled(true);
                    job_detail_btnViewStart.setClickable(true);
                } else if (mJobDetailBean.getJobStarttrip().equalsIgnoreCase("2")) {
                    if (!activityType.equalsIgnoreCase("Pending")) {
                        job_detail_btnViewStart.setVisibility(View.VISIBLE);
                    }
                    job_detail_btnViewStart.setEnabled(false);
                    job_detail_btnViewStart.setClickable(false);
                    btnViewMarkComplete.setVisibility(View.GONE);
                    btnViewMarkComplete.setEnabled(false);
                }
                // For a driver the Noted button is always hidden in scheduled mode, while call and
                // SMS are shown.
                btnViewNoted.setVisibility(View.GONE);
                imgViewCall.setVisibility(View.VISIBLE);
                imgViewSms.setVisibility(View.VISIBLE);
            }
            imgViewDescription.setVisibility(View.VISIBLE);
            imgViewPickUpLocation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alternative renderer for a bean supplied by the caller. Its parameter shadows the field, so
     * every read below uses the argument, while isStart is still the value the last fetch parsed.
     * It hides Start, Complete and TOJ first, shows the airport as "name(code)", and leaves extra
     * stops, meet-up location, paging and signage as they are.
     */
    public void updateFields(JobDetailBean mJobDetailBean) {
        String job_time = mJobDetailBean.getJob_eta_date() + AppUtility.getTime(mJobDetailBean.getJob_eta_time());
        btnViewMarkComplete.setVisibility(View.GONE);
        job_detail_btnViewStart.setVisibility(View.GONE);
        mTojButton.setVisibility(View.GONE);
        txtViewJobTime2.setText(job_time);
        String name = mJobDetailBean.getCustSaluatName() + ". " + mJobDetailBean.getCustName();
        txtViewCustomerName2.setText(name);
        txtViewService2.setText(mJobDetailBean.getSrvcName());
        txtViewFlight2.setText(mJobDetailBean.getJobFlight());
        txtViewJobDescription2.setText(mJobDetailBean.getJobDest());
        txtViewContact2.setText(mJobDetailBean.getCustCont1Mobile());
        txtViewJob2.setText(mJobDetailBean.getJobNo());
        txtViewCompany2.setText(mJobDetailBean.getCompanyName());
        txtViewVehicleType2.setText(mJobDetailBean.getVehicleType());
        txtViewRemark2.setText(mJobDetailBean.getJobRem());
        txtViewPickUpJob2.setText(mJobDetailBean.getJobPickUpDest());
        if (!mJobDetailBean.getAirport_name().equalsIgnoreCase("") && !mJobDetailBean.getAirport_code().equalsIgnoreCase("")) {
            // Unlike updateFields(), the airport is shown as name followed by the code in
            // brackets, for example "Name(ABC)".
            job_detail_txtViewAirportName.setText(mJobDetailBean.getAirport_name() + "(" + mJobDetailBean.getAirport_code() + ")");
        } else {
            job_detail_txtViewAirportName.setText("N/A");
        }
        txtViewATATimeTXT = (TextView) findViewById(R.id.job_detail_txtViewATATimeTXT);
        txtViewATATimeValue = (TextView) findViewById(R.id.job_detail_txtViewATATimeValue);
        txtViewATADateTXT = (TextView) findViewById(R.id.job_detail_txtViewATADateTXT);
        txtViewATADateValue = (TextView) findViewById(R.id.job_detail_txtViewATADateValue);
        txtViewETATimeValue.setText(mJobDetailBean.getJob_eta_time());
        txtViewETADateValue.setText(mJobDetailBean.getJob_eta_date());
        if (mJobDetailBean.getJob_ata_time().equalsIgnoreCase("") || mJobDetailBean.getJob_ata_time().equalsIgnoreCase("null")) {
            txtViewATATimeValue.setText("N/A");
        } else {

            String ATATime = mJobDetailBean.getJob_ata_date() + AppUtility.getTime(mJobDetailBean.getJob_ata_time());
            txtViewATATimeValue.setText(ATATime);
        }
        if (mJobDetailBean.getJob_ata_date().equalsIgnoreCase("") || mJobDetailBean.getJob_ata_date().equalsIgnoreCase("null")) {
            txtViewATADateValue.setText("N/A");
        } else {
            String ATADate = mJobDetailBean.getJob_ata_date();
            txtViewATADateValue.setText(ATADate);
        }
        if (mJobDetailBean.getJobPostal().equalsIgnoreCase("") || mJobDetailBean.getJobPostal().equalsIgnoreCase("null")) {
            txtViewZipCodeValue.setText("N/A");
        } else {
            String zipCodeWithDash = ("-" + mJobDetailBean.getJobPostal());
            txtViewJobDescription2.setText(txtViewJobDescription2.getText().toString() + zipCodeWithDash);
        }
        if (mJobDetailBean.getSrvcName().equalsIgnoreCase(FeedbackActivity.S_TYPE_DEPARTURE) || mJobDetailBean.getSrvcName().equalsIgnoreCase(FeedbackActivity.S_TYPE_HOURLY)) {
            txtViewJobDescription.setText("Pick up Location:");
        } else if (mJobDetailBean.getSrvcName().equalsIgnoreCase(FeedbackActivity.S_TYPE_TRANSFER)) {
            llViewJobPickUp.setVisibility(View.VISIBLE);
        }
        // TOJ rules differ from updateFields(): flag "1" shows the button when isStart is 0 or
        // JobStarttrip is "1", and flag "2" looks only at isStart.
        if (mJobDetailBean.getShowTojButton().equalsIgnoreCase("1")) {
            if (isStart == 0 || mJobDetailBean.getJobStarttrip().equalsIgnoreCase("1")) {
                mTojButton.setVisibility(View.VISIBLE);
            } else {
                mTojButton.setVisibility(View.GONE);
            }
            mTojButton.setText("TOJ");
        } else if (mJobDetailBean.getShowTojButton().equalsIgnoreCase("2")) {
            if (isStart == 0) {
                mTojButton.setVisibility(View.VISIBLE);
            } else {
                mTojButton.setVisibility(View.GONE);
            }
            mTojButton.setText("Req TOJ");
        } else {
            mTojButton.setVisibility(View.GONE);
        }
        if (mSelectedMode.equalsIgnoreCase(SELECTED_MODE_SCHEDULE)) {
            if (mJobDetailBean.getJobtimeStatus().equalsIgnoreCase("0")) {
            }
            if (isNominator) {
                if (nominatorName != null) {
                    txtViewNominatorName.setText("Nominated Driver: " + nominatorName);
                }
                txtViewNominatorName.setVisibility(View.VISIBLE);
                btnViewMarkComplete.setVisibility(View.GONE);
                job_detail_btnViewStart.setVisibility(View.GONE);
                mTojButton.setVisibility(View.GONE);
                btnViewNoted.setVisibility(View.GONE);
                imgViewCall.setVisibility(View.GONE);
                imgViewSms.setVisibility(View.GONE);
            } else {
                txtViewNominatorName.setVisibility(View.GONE);
                // Here isStart alone decides: 1 shows Complete, 0 shows Start, and anything else
                // hides both; JobStarttrip and activityType are not consulted, and the enabled
                // state is left as it was.
                if (isStart == 1) {
                    btnViewMarkComplete.setVisibility(View.VISIBLE);
                    job_detail_btnViewStart.setVisibility(View.GONE);
                } else if (isStart == 0) {
                    btnViewMarkComplete.setVisibility(View.GONE);
                    job_detail_btnViewStart.setVisibility(View.VISIBLE);
                } else {
                    btnViewMarkComplete.setVisibility(View.GONE);
                    job_detail_btnViewStart.setVisibility(View.GONE);
                }
                btnViewNoted.setVisibility(View.GONE);
                imgViewCall.setVisibility(View.VISIBLE);
                imgViewSms.setVisibility(View.VISIBLE);
            }
            imgViewDescription.setVisibility(View.VISIBLE);
            imgViewPickUpLocation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-cancelable confirmation. The positive button is labelled Cancel and only closes the
     * dialog; the negative button is labelled Yes and dials.
     */
    public void showCallAlertDialog(String message, final Activity mActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Fleet Driver");
        builder.setMessage(message).setCancelable(false).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                invokeCall();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the call itself is placed by
     * the user. The bean must be loaded because the number is read from it.
     */
    protected void invokeCall() {
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + mJobDetailBean.getCustCont1Mobile()));
        startActivity(i);
    }

    /**
     * Shows the given message in a non-cancelable dialog whose Ok button only closes it; this
     * screen stays open afterwards.
     */
    public void showFeedbackDialog(String message, final Activity mActivity, String text, String JobNo, String Company, String ServiceType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Fleet Driver");
        builder.setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Routes the accept or reject call by push type, matched case-insensitively: "paging" and
     * "driverPaging" use their paging endpoints, "toj" the TOJ endpoint, and anything else,
     * including "", the generic endpoint. Those three variants also send NotificationSendTime.
     * Without connectivity only the alert is shown.
     */
    public void invokeAcceptRejectWS(String mJobNo, String mJobStatus, String mRejection, String company) {
        if (!AppUtility.isConnectivityAvailable(this)) {
            AppUtility.showAlertDialog("Application requires working internet connection.", this, true);
        } else if ((!pntype.equalsIgnoreCase("null")) && (pntype.equalsIgnoreCase("paging"))) {
            new AsyncTaskPagingAcceptReject(mJobNo, mJobStatus, mRejection, PreferenceUtils.getDriverID(this), company).execute();
        } else if ((!pntype.equalsIgnoreCase("null")) && (pntype.equalsIgnoreCase("driverPaging"))) {
            new AsyncTaskDriverPagingAcceptReject1(mJobNo, mJobStatus, mRejection, PreferenceUtils.getDriverID(this), company).execute();
        } else if ((!pntype.equalsIgnoreCase("null")) && (pntype.equalsIgnoreCase("toj"))) {
            new AsyncTaskTojAcceptReject(mJobNo, mJobStatus, mRejection, PreferenceUtils.getDriverID(this), company).execute();
        } else {
            new AsyncTaskAcceptReject(mJobNo, mJobStatus, mRejection, PreferenceUtils.getDriverID(this), company).execute();
        }
    }

    /**
     * Registers this screen as the application's current context and activity, sets the foreground
     * flag and restarts location updates when the client is already connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.currentContext = this;
        MyApplication.currentActivity = this;
        MyApplication.isAppinForground = true;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * Moves the entire task to the background instead of finishing, so this screen keeps its
     * state.
     */
    @Override
    public void setApplicationToBackTray() {
        moveTaskToBack(true);
    }

    /**
     * Starts periodic updates and caches the last known location into startLocation; the return
     * value is not needed because startLocation() also stores it.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
        startLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Requests updates only when the client exists, fine or coarse permission is granted and the
     * client is connected; otherwise it does nothing, and onResume tries again later.
     */
    protected void startLocationUpdates() {
        if (mGoogleApiClient != null && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Removal is skipped when the client is not connected, in which case no updates were
     * registered through it.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Returns a fresh last-known location when the client is connected and a location permission
     * is granted; otherwise it returns the cached field unchanged, which may be null.
     */
    public Location startLocation() {
        if (mGoogleApiClient != null && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && mGoogleApiClient.isConnected()) {
            startLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            return startLocation;
        }
        return startLocation;
    }

    /**
     * Checks for the Maps package by name; a NameNotFoundException means it is not installed and
     * the location buttons show a toast instead.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Downsamples, rotates and re-encodes an image as JPEG; source and destination may be the same
     * file, as onActivityResult uses. With reqWidth or reqHeight at 0 no downsampling happens. An
     * absent or undecodable file is logged and the method returns without writing. After the real
     * decode, options.outWidth and outHeight hold the sampled bitmap's size, so createBitmap
     * covers the whole bitmap.
     */
    public static void compressAndRotateIfNeeded(File sourceFile, File destFile, int quality, int reqWidth, int reqHeight) throws IOException {
        String filePath = sourceFile.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (reqHeight != 0 && reqWidth != 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // The first decode only reads the dimensions into options; inSampleSize is then picked
            // from them and the second decode reads pixels at that reduced size.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            Log.d("compress", "bitmap is null");
            return;
        }
        int rotation = getCameraPhotoOrientation(sourceFile);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        // The stream is flushed and closed only when compress returns; an IOException here
        // propagates to the caller, whose catch logs it.
        FileOutputStream outputStream = new FileOutputStream(destFile.getAbsoluteFile());
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        outputStream.flush();
        outputStream.close();
    }

    // Largest power-of-two sample size that keeps both dimensions at or above the requested size
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Worked example for a 4000x3000 photo and a 600x600 request: the halves are 2000 and
        // 1500; size 1 passes (2000 and 1500 are at least 600), so 2; 1000 and 750 pass, so 4; 500
        // is below 600, so the loop stops and 4 is returned, giving a 1000x750 decode.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within the requested size on both sides keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation tag to degrees for postRotate. A missing tag defaults to normal,
     * and mirrored or transposed orientations also give 0, so such images are not rotated.
     */
    private static int getCameraPhotoOrientation(File imageFile) throws IOException {
        int orientation = new ExifInterface(imageFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Generic accept or reject call. It shows a blocking progress dialog, posts driver, job,
     * reason, status, company and session ID, and reports the reply. As in every task here,
     * response.authorize "0" starts SessionExpired, otherwise response.success picks the message
     * dialog.
     */
    class AsyncTaskAcceptReject extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobNumber = "";
        private String mJobDrvID = "";
        private String mJobStatus = "";
        private String mJobReason = "";
        private String mCompany = "";
        private String mResponseStr = "";

        public AsyncTaskAcceptReject(String mJobNumber, String mJobStatus, String mJobReason, String mJobDrvID, String mCompany) {
            this.mJobNumber = mJobNumber;
            this.mJobStatus = mJobStatus;
            this.mJobReason = mJobReason;
            this.mJobDrvID = mJobDrvID;
            this.mCompany = mCompany;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobDrvID", mJobDrvID));
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("JobRejReason", mJobReason));
                nameValueParam.add(new BasicNameValuePair("JobStatus", mJobStatus));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(JobDetailActivity.this)));
                mResponseStr = WebRequest.jobAcceptReject(nameValueParam);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(JobDetailActivity.this);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, false);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
                AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, JobDetailActivity.this, true);
            }
        }

    }

    /**
     * Sends a signage request for the job with the session ID from preferences and the driver ID
     * given by the signage button.
     */
    class AsyncTaskSignageJob extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobNumber = "";
        private String mJobDrvID = "";
        private String mResponseStr = "";

        public AsyncTaskSignageJob(String mJobNumber, String mJobDrvID) {
            this.mJobNumber = mJobNumber;
            this.mJobDrvID = mJobDrvID;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",

                    true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mContext)));
                nameValueParam.add(new BasicNameValuePair("DriverID", mJobDrvID));
                mResponseStr = WebRequest.signageJob(nameValueParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A failed reply uses the paging-style alert. A parse error, including an empty reply
         * after a failed request, is only logged, so the user sees nothing once the progress
         * dialog closes.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired((Activity) mContext);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertPagingDialog(responseObject.getString("message"), (Activity) mContext, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), (Activity) mContext, false);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }
    }

    /**
     * Accept or reject for a "paging" notification; besides the generic fields it sends
     * NotificationSendTime, read from the activity when the request runs.
     */
    class AsyncTaskPagingAcceptReject extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobNumber = "";
        private String mJobDrvID = "";
        private String mJobStatus = "";
        private String mJobReason = "";
        private String mCompany = "";
        private String mResponseStr = "";

        public AsyncTaskPagingAcceptReject(String mJobNumber, String mJobStatus, String mJobReason, String mJobDrvID, String mCompany) {
            this.mJobNumber = mJobNumber;
            this.mJobStatus = mJobStatus;
            this.mJobReason = mJobReason;
            this.mJobDrvID = mJobDrvID;
            this.mCompany = mCompany;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobDrvID", mJobDrvID));
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("JobRejReason", mJobReason));
                nameValueParam.add(new BasicNameValuePair("JobStatus", mJobStatus));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("NotificationSendTime", mNotificationSendTime));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(JobDetailActivity.this)));
                mResponseStr = WebRequest.jobPagingAcceptReject(nameValueParam);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(JobDetailActivity.this);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertPagingDialog(responseObject.getString("message"), JobDetailActivity.this, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, false);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
                AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, JobDetailActivity.this, true);
            }
        }

    }

    /**
     * Uploads the Base64 JPEG for the job number and company taken from the launch extras, not
     * from the loaded bean. Retry reuses the same encoded string, so the photo does not have to be
     * taken again.
     */
    private class UploadImageToServer extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mResponseStr = "";
        private String encodedImage;

        UploadImageToServer(String encodedImage) {
            this.encodedImage = encodedImage;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(mContext, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNo));
                nameValueParam.add(new BasicNameValuePair("JobDrvID", PreferenceUtils.getDriverID(mContext)));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mContext)));
                nameValueParam.add(new BasicNameValuePair("image", encodedImage));

                mResponseStr = WebRequest.getImageUpload(nameValueParam);
                System.out.println("Resposss is " + mResponseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The dismiss sits in its own try because dismissing a dialog whose window has already
         * gone can throw IllegalArgumentException, and the reply handling below must still run.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            try {
                // Any authorized reply, whatever its success value, deletes the capture directory
                // and shows the server message. An empty or "null" body, or a parse error, offers
                // Retry with the same image.
                if (mResponseStr != null && !mResponseStr.equalsIgnoreCase("") && !mResponseStr.equalsIgnoreCase("null")) {
                    JSONObject json = new JSONObject(mResponseStr);
                    JSONObject responseObject = json.getJSONObject("response");
                    if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                        new SessionExpired((Activity) mContext);
                    } else {
                        // Deleting the capture directory is best effort: a failure is printed and
                        // the message dialog still appears.
                        if (mMediaFetcherUtil != null) {
                            try {
                                mMediaFetcherUtil.deleteDirectory();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.app_name)).setMessage(responseObject.getString("message")).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                } else {
                    new AlertDialog.Builder(mContext).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!AppUtility.isConnectivityAvailable(mContext)) {
                                AppUtility.showAlertDialog("Application requires working internet connection.", (Activity) mContext, true);
                            } else {
                                new UploadImageToServer(encodedImage).execute();
                            }
                        }
                    }).show();
                }
            } catch (Exception e) {
                Log.e("", e.toString());
                new AlertDialog.Builder(mContext).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AppUtility.isConnectivityAvailable(mContext)) {
                            AppUtility.showAlertDialog("Application requires working internet connection.", (Activity) mContext, true);
                        } else {
                            new UploadImageToServer(encodedImage).execute();
                        }
                    }
                }).show();
            }

        }
    }

    /**
     * First step of Mark Complete: posts the feedback check for the job. On success "1" it reads a
     * location and starts AsyncTaskEndTrip with this task's job number and company.
     */
    class AsyncTaskMarkNoted extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobRecID = "";
        private String mJobNo = "";
        private String mCompany = "";
        private String serviceType = "";
        private String mResponseStr = "";

        public AsyncTaskMarkNoted( String mJobNo, String mCompany,String serviceType) {
            this.mJobNo = mJobNo;
            this.mCompany = mCompany;
            this.serviceType = serviceType;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobDrvID", PreferenceUtils.getDriverID(JobDetailActivity.this)));
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNo));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(JobDetailActivity.this)));
                mResponseStr = WebRequest.feedBackCheck(nameValueParam);
            } catch (Exception e) {

            }
            return null;
        }

        /**
         * Permission code 1 is used here and code 2 on the button; onRequestPermissionsResult
         * treats both the same way, showing a toast on denial and doing nothing on a grant.
         */
        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(JobDetailActivity.this);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    // The trip is ended only with a non-null last location from the
                    // application-wide client; otherwise a toast asks the driver to enable
                    // location and the trip stays open.
                    if (checkRequestPermission(1)) {
                        MyApplication.location = LocationServices.FusedLocationApi.getLastLocation(MyApplication.mGoogleApiClient);
                        if (MyApplication.location != null) {
                            new AsyncTaskEndTrip(mJobNo, PreferenceUtils.getSessionID(mContext), mCompany, PreferenceUtils.getDriverID(mContext), String.valueOf(MyApplication.location.getLatitude()), String.valueOf(MyApplication.location.getLongitude())).execute();
                        } else {
                            Toast.makeText(mContext, "No Location is Found,Please enable Location Services", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "No Location is Found,Please enable Location Services", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }
    }

    /**
     * Starts the trip: posts job, session, company, driver and the start coordinates as decimal
     * strings taken from the Start button's location.
     */
    class AsyncTaskStartTrip extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobNumber = "";
        private String mJobDrvID = "";
        private String mCompany = "";
        private String SessionId = "";
        private String latitude = "";
        private String longitude = "";

        private String mResponseStr = "";

        public AsyncTaskStartTrip(String mJobNumber, String SessionId, String mCompany, String mJobDrvID, String latitude, String longitude) {
            this.mJobNumber = mJobNumber;
            this.SessionId = SessionId;
            this.mCompany = mCompany;
            this.mJobDrvID = mJobDrvID;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",

                    true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mContext)));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("DriverID", mJobDrvID));
                nameValueParam.add(new BasicNameValuePair("latitude", latitude));
                nameValueParam.add(new BasicNameValuePair("longitude", longitude));
                mResponseStr = WebRequest.startTrip(nameValueParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * On success the screen switches to the in-trip state without re-fetching: Start and TOJ
         * are hidden and Mark Complete is shown. A parse failure is only logged.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired((Activity) mContext);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertPagingDialog(responseObject.getString("message"), (Activity) mContext, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), (Activity) mContext, false);
                    job_detail_btnViewStart.setVisibility(View.GONE);
                    btnViewMarkComplete.setVisibility(View.VISIBLE);
                    mTojButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }
    }

    /**
     * Ends the trip: posts the same fields as AsyncTaskStartTrip, with the coordinates read after
     * the feedback check succeeded.
     */
    class AsyncTaskEndTrip extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobDrvID = "";
        private String mJobNumber = "";
        private String mCompany = "";
        private String SessionId = "";
        private String latitude = "";
        private String longitude = "";

        private String mResponseStr = "";

        public AsyncTaskEndTrip(String mJobNumber, String SessionId, String mCompany, String mJobDrvID, String latitude, String longitude) {
            this.mJobNumber = mJobNumber;
            this.SessionId = SessionId;
            this.mCompany = mCompany;
            this.mJobDrvID = mJobDrvID;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",

                    true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mContext)));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("DriverID", mJobDrvID));
                nameValueParam.add(new BasicNameValuePair("latitude", latitude));
                nameValueParam.add(new BasicNameValuePair("longitude", longitude));
                mResponseStr = WebRequest.stopTrip(nameValueParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * On success the server message is shown through showFeedbackDialog; the bean is read for
         * the service name, so it must still be loaded.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired((Activity) mContext);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertPagingDialog(responseObject.getString("message"), (Activity) mContext, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    showFeedbackDialog(responseObject.getString("message"), JobDetailActivity.this, "", mJobNumber, mCompany, mJobDetailBean.getSrvcName());
                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }

    }

    /**
     * Accept or reject for a "toj" notification; sends the generic fields plus
     * NotificationSendTime to the TOJ endpoint and handles the reply like the paging tasks, with
     * the server-error alert on a parse failure.
     */
    class AsyncTaskTojAcceptReject extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobNumber = "";
        private String mJobDrvID = "";
        private String mJobStatus = "";
        private String mJobReason = "";
        private String mCompany = "";
        private String mResponseStr = "";

        public AsyncTaskTojAcceptReject(String mJobNumber, String mJobStatus, String mJobReason, String mJobDrvID, String mCompany) {
            this.mJobNumber = mJobNumber;
            this.mJobStatus = mJobStatus;
            this.mJobReason = mJobReason;
            this.mJobDrvID = mJobDrvID;
            this.mCompany = mCompany;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobDrvID", mJobDrvID));
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("JobRejReason", mJobReason));
                nameValueParam.add(new BasicNameValuePair("JobStatus", mJobStatus));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("NotificationSendTime", mNotificationSendTime));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(JobDetailActivity.this)));
                mResponseStr = WebRequest.jobTojAcceptReject(nameValueParam);

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(JobDetailActivity.this);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertPagingDialog(responseObject.getString("message"), JobDetailActivity.this, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, false);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
                AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, JobDetailActivity.this, true);
            }
        }
    }

    /**
     * Accept or reject for a "driverPaging" notification, used by invokeAcceptRejectWS; it sends
     * the same fields as the paging variant to the driver-paging endpoint.
     */
    class AsyncTaskDriverPagingAcceptReject1 extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobNumber = "";
        private String mJobDrvID = "";
        private String mJobStatus = "";
        private String mJobReason = "";
        private String mCompany = "";
        private String mResponseStr = "";

        public AsyncTaskDriverPagingAcceptReject1(String mJobNumber, String mJobStatus, String mJobReason, String mJobDrvID, String mCompany) {
            this.mJobNumber = mJobNumber;
            this.mJobStatus = mJobStatus;
            this.mJobReason = mJobReason;
            this.mJobDrvID = mJobDrvID;
            this.mCompany = mCompany;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobDrvID", mJobDrvID));
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("JobRejReason", mJobReason));
                nameValueParam.add(new BasicNameValuePair("JobStatus", mJobStatus));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("NotificationSendTime", mNotificationSendTime));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(JobDetailActivity.this)));
                mResponseStr = WebRequest.jobDriverPagingAcceptReject(nameValueParam);

            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(JobDetailActivity.this);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertPagingDialog(responseObject.getString("message"), JobDetailActivity.this, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, false);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
                AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, JobDetailActivity.this, true);
            }
        }

    }

    /**
     * Builds the same parameter list as the driver-paging variant plus JobAssignedDrvID, which is
     * filled with the same driver ID as JobDrvID.
     */
    class AsyncTaskdriverPagingAcceptReject extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobNumber = "";
        private String mJobDrvID = "";
        private String mJobStatus = "";
        private String mJobReason = "";
        private String mCompany = "";
        private String mResponseStr = "";

        public AsyncTaskdriverPagingAcceptReject(String mJobNumber, String mJobStatus, String mJobReason, String mJobDrvID, String mCompany) {
            this.mJobNumber = mJobNumber;
            this.mJobStatus = mJobStatus;
            this.mJobReason = mJobReason;
            this.mJobDrvID = mJobDrvID;
            this.mCompany = mCompany;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobDrvID", mJobDrvID));
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("JobAssignedDrvID", mJobDrvID));
                nameValueParam.add(new BasicNameValuePair("JobRejReason", mJobReason));
                nameValueParam.add(new BasicNameValuePair("JobStatus", mJobStatus));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("NotificationSendTime", mNotificationSendTime));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(JobDetailActivity.this)));

            } catch (Exception e) {

            }
            return null;
        }

        /**
         * Same reply handling as the other paging tasks, except that a parse failure is only
         * logged and no alert is shown.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(JobDetailActivity.this);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertPagingDialog(responseObject.getString("message"), JobDetailActivity.this, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, false);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }
    }

    /**
     * Asks the server to page this job. On success the button is disabled so the same page cannot
     * be sent twice from this screen; only a new fetch with ShowPagingButton "1" enables it again.
     */
    class AsyncTaskPagingJob extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mJobNumber = "";
        private String mJobDrvID = "";
        private String mCompany = "";
        private String SessionId = "";
        private String mResponseStr = "";

        public AsyncTaskPagingJob(String mJobNumber, String SessionId, String mCompany, String mJobDrvID) {
            this.mJobNumber = mJobNumber;
            this.SessionId = SessionId;
            this.mCompany = mCompany;
            this.mJobDrvID = mJobDrvID;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(mContext, "", "Loading..",

                    true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNumber));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mContext)));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("JobDrvID", mJobDrvID));
                mResponseStr = WebRequest.driverPagingJob(nameValueParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired((Activity) mContext);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertPagingDialog(responseObject.getString("message"), (Activity) mContext, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), (Activity) mContext, false);
                    job_detail_PagingBtn.setEnabled(false);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }

    }

    /**
     * Checks whether a leasing driver has nominated drivers. The company sent is the outer
     * mCompany from the launch extras, not the bean's company, and the bean is kept for the
     * follow-up accept or nominee screen.
     */
    class AsyncTaskIsDriverHasNominators extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String DriverID;
        private String SessionId;
        private JobDetailBean jobListBean;
        private String mResponseStr = "";

        public AsyncTaskIsDriverHasNominators(String DriverID, String SessionId, JobDetailBean jobListBean) {
            this.DriverID = DriverID;
            this.SessionId = SessionId;
            this.jobListBean = jobListBean;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {

                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("DriverID", DriverID));
                nameValueParam.add(new BasicNameValuePair("SessionId", SessionId));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                mResponseStr = WebRequest.checkNominatedDrivers(nameValueParam);
            } catch (Exception e) {

            }
            return null;
        }

        /**
         * Any success value other than "0" counts as success and requires
         * nominated_drivers_status; a missing key throws into the server-error alert. Status "1"
         * opens the nominee list with request code 110; any other status accepts directly through
         * invokeAcceptRejectWS, as for non-leasing drivers.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(JobDetailActivity.this);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, true);
                } else {
                    String nominated_drivers_status = responseObject.getString("nominated_drivers_status");
                    if (nominated_drivers_status != null && nominated_drivers_status.equalsIgnoreCase("1")) {
                        isDriveHasNominated = true;
                        Intent intent = new Intent(JobDetailActivity.this, NominatedDriverListActivity.class);
                        intent.putExtra("JobNo", jobListBean.getJobNo());
                        intent.putExtra("JobStatus", "Accepted");
                        intent.putExtra("Company", jobListBean.getCompanyName());
                        intent.putExtra("NotiType", pntype);
                        intent.putExtra("mNotificationSendTime", mNotificationSendTime);
                        startActivityForResult(intent, 110);
                    } else {
                        isDriveHasNominated = false;
                        invokeAcceptRejectWS(jobListBean.getJobNo(), "Accepted", "", jobListBean.getCompanyName());
                    }
                }
            } catch (Exception e) {
                Log.e("", e.toString());
                AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, JobDetailActivity.this, true);
            }
        }
    }

    /**
     * Fetches the job detail for mJobNo, mCompany and mNotType; the reply is parsed by
     * getParserModel on the main thread.
     */
    class AsyncTaskJobDetail extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String mResponseStr = "";

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("JobNo", mJobNo));
                nameValueParam.add(new BasicNameValuePair("DriverID", PreferenceUtils.getDriverID(JobDetailActivity.this)));
                nameValueParam.add(new BasicNameValuePair("company", mCompany));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(JobDetailActivity.this)));
                // The stored assign-push type is cleared as soon as the request is built, so a
                // later fetch without a type extra sends "" instead of reusing it.
                nameValueParam.add(new BasicNameValuePair("type", mNotType));
                PreferenceUtils.setAssignPush(JobDetailActivity.this, "");
                System.out.println("Resposss is " + mResponseStr);
                mResponseStr = WebRequest.getJobDetail(nameValueParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The dismiss is guarded because a progress dialog whose window is gone throws
         * IllegalArgumentException when dismissed.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            try {
                // An empty or "null" reply, usually from a swallowed network exception, offers
                // Retry; an authorized reply is parsed again in full by getParserModel, which
                // reads response.job_detail.
                if (mResponseStr != null && !mResponseStr.equalsIgnoreCase("") && !mResponseStr.equalsIgnoreCase("null")) {
                    JSONObject json = new JSONObject(mResponseStr);
                    JSONObject responseObject = json.getJSONObject("response");
                    if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                        new SessionExpired(JobDetailActivity.this);
                    } else {
                        getParserModel(mResponseStr);
                    }
                } else {
                    new AlertDialog.Builder(JobDetailActivity.this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                                AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                            } else {
                                new AsyncTaskJobDetail().execute();
                            }
                        }
                    }).show();
                }
            } catch (Exception e) {
                Log.e("", e.toString());
                new AlertDialog.Builder(JobDetailActivity.this).setTitle("Error").setMessage("Server error!\nPlease try again").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AppUtility.isConnectivityAvailable(JobDetailActivity.this)) {
                            AppUtility.showAlertDialog("Application requires working internet connection.", JobDetailActivity.this, true);
                        } else {
                            new AsyncTaskJobDetail().execute();
                        }
                    }
                }).show();
            }

        }
    }

    /**
     * Requests the SMS template for this job, sending the job's date, time, service, customer and
     * both destinations along with the driver and session IDs.
     */
    class AsyncTaskGetSmmData extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private JobDetailBean mBean;
        private String mResponseStr = "";

        public AsyncTaskGetSmmData(JobDetailBean mBean) {
            this.mBean = mBean;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {

                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("DriverID", PreferenceUtils.getDriverID(JobDetailActivity.this)));
                nameValueParam.add(new BasicNameValuePair("JobNo", mBean.getJobNo()));
                nameValueParam.add(new BasicNameValuePair("JobDate", mBean.getJobDate()));
                nameValueParam.add(new BasicNameValuePair("JobTime", mBean.getJobTime()));
                nameValueParam.add(new BasicNameValuePair("company", mBean.getCompanyName()));
                nameValueParam.add(new BasicNameValuePair("SrvcID", mBean.getSrvcID()));
                nameValueParam.add(new BasicNameValuePair("CustId", mBean.getCustId()));
                nameValueParam.add(new BasicNameValuePair("JobDest", mBean.getJobDest()));
                nameValueParam.add(new BasicNameValuePair("JobPickUpDest", mBean.getJobPickUpDest()));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(JobDetailActivity.this)));

                mResponseStr = WebRequest.getDataForSMS(nameValueParam);
            } catch (Exception e) {

            }
            return null;
        }

        /**
         * A template other than "" or "null" opens an SMSTO intent to the first contact number
         * with the template as the message body. When a default SMS app is set its package is
         * pinned so that app opens directly; when getDefaultSmsPackage returns null the system
         * resolves the intent normally.
         */
        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(JobDetailActivity.this);
                } else if (responseObject.getString("success").equalsIgnoreCase("0")) {
                    AppUtility.showAlertDialog(responseObject.getString("message"), JobDetailActivity.this, true);
                } else if (responseObject.getString("success").equalsIgnoreCase("1")) {
                    if (!responseObject.getString("message_template").equalsIgnoreCase("") && !responseObject.getString("message_template").equalsIgnoreCase("null")) {
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(JobDetailActivity.this);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto: " + mBean.getCustCont1Mobile()));
                        intent.putExtra("sms_body", responseObject.getString("message_template"));
                        if (defaultSmsPackageName != null)
                        {
                            intent.setPackage(defaultSmsPackageName);
                        }
                        JobDetailActivity.this.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }

    }

    /**
     * Acknowledges a cancelled job by posting the company, driver, job number and cancel type. It
     * keeps the activity in mActivity for the session check and the closing dialog.
     */
    class AsyncTaskNoted extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private String company;
        private String jobNo;
        private String jobCancelType;
        private String mResponseStr = "";
        private Activity mActivity;

        public AsyncTaskNoted(String company, String jobNo, String jobCancelType) {
            this.company = company;
            this.jobNo = jobNo;
            this.jobCancelType = jobCancelType;
            mActivity = JobDetailActivity.this;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(JobDetailActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... unsued) {
            try {
                String driverID = PreferenceUtils.getDriverID(JobDetailActivity.this);
                List<BasicNameValuePair> nameValueParam = new ArrayList<BasicNameValuePair>();
                nameValueParam.add(new BasicNameValuePair("company", company));
                nameValueParam.add(new BasicNameValuePair("JobDrvID", driverID));
                nameValueParam.add(new BasicNameValuePair("JobNo", jobNo));
                nameValueParam.add(new BasicNameValuePair("JobCanceltype", jobCancelType));
                nameValueParam.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(mActivity)));
                mResponseStr = WebRequest.noted(nameValueParam);

            } catch (Exception e) {

            }
            return null;
        }

        /**
         * Any authorized reply shows its message, whatever its success value, and closing that
         * dialog ends this screen.
         */
        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            try {
                JSONObject json = new JSONObject(mResponseStr);
                JSONObject responseObject = json.getJSONObject("response");
                if (responseObject.getString("authorize").equalsIgnoreCase("0")) {
                    new SessionExpired(mActivity);
                } else {
                    showAlertDialog(responseObject.getString("message"), mActivity);
                }
            } catch (Exception e) {
                Log.e("", e.toString());
            }
        }

        /**
         * Non-cancelable dialog. Ok finishes this screen and, if the cancelled list's static
         * instance exists, calls invokeCancelledCalenderSort on it so that list is updated.
         */
        public void showAlertDialog(String message, final Activity mActivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Fleet Driver");
            builder.setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    JobDetailActivity.this.finish();
                    if (CancelledFragment.msCancelledFragment != null) {
                        CancelledFragment.msCancelledFragment.invokeCancelledCalenderSort();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
