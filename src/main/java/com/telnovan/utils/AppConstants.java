/*
 * Holds shared constants: web service endpoints, user-facing message texts, and a few mutable
 * static fields for calendar dates and a build string. Each endpoint is built by appending a page
 * name to one base address. The final String fields are compile-time constants, so Java inlines
 * them into every class that reads them. A change here only takes effect in classes recompiled
 * against this one.
 */
package com.telnovan.utils;

/**
 * Class hold constants.
 */
public class AppConstants {

	public static final String APP_VERSION = "android";
	public static final String APP_NAME = "Fleetride";
	public static final String EMPTY_STRING = "";
	
	/**
	 * Every endpoint URL below is this address plus a page name, so changing it moves all of them.
	 * It must keep its trailing slash, since the page names are appended without one.
	 */
	public static final String BASE_URL = "https://service.example/modules/webservice/";
	/**
	 * A separate base for user images; none of the endpoint constants are derived from it.
	 */
	public static final String BASE_IMAGE_URL = "https://service.example/Uploads/UserImages/";

	/**
	 * The leading empty string does not change the result; each of these equals BASE_URL followed
	 * by the page name, e.g. BASE_URL + "driver-login.aspx".
	 */
	public static final String DRIVER_VEHICAL_TYPE_URL = "" + BASE_URL
			+ "driver-vehicle-types.aspx";
	
	public static final String DRIVER_LOGIN_URL = "" + BASE_URL
			+ "driver-login.aspx";
	public static final String DRIVER_LOGOUT_URL = "" + BASE_URL
			+ "driver-logout.aspx";

	public static final String DRIVER_PROFILE_DETAILS_URL = "" + BASE_URL
			+ "driver-profile-detail.aspx";

	public static final String DRIVER_PROFILE_UPDATE_URL = ""
			+ BASE_URL + "driver-update-profile.aspx";

	public static final String DRIVER_JOB_LIST_URL = "" + BASE_URL
			+ "driver-job-listing-app-update1.aspx";

	public static final String DRIVER_JOB_DETAIL_URL = "" + BASE_URL
			+ "driver-job-detail.aspx";

	public static final String DRIVER_JOB_ACCEPT_REJECT_URL = ""
			+ BASE_URL + "driver-update-job-status.aspx";

	public static final String DRIVER_PAGE_OUT_JOB_URL = "" + BASE_URL
			+ "driver-pageout-job.aspx";

	public static final String DRIVER_LOCATION_TRACKING_URL = ""
			+ BASE_URL + "Driver-Location-Tracking.aspx";

	public static final String DRIVER_PAGE_OUT_ACCEPT_URL = ""
			+ BASE_URL + "driver-update-job-status-driver-paging.aspx";

	public static final String DRIVER_START_TRIP_URL = ""
			+ BASE_URL + "driver-job-start-trip1.aspx";

	public static final String DRIVER_CRON_SERVICE_URL = ""
			+ BASE_URL + "driver-job-cron-reminder-acknowledge.aspx";

	public static final String DRIVER_STOP_TRIP_URL = ""
			+ BASE_URL + "driver-job-end-trip.aspx";
	
	public static final String DRIVER_IMAGE_UPLOAD_URL = "" + BASE_URL
			+ "driver-job-image.aspx";

	public static final String DRIVER_SIGNAGE_JOB_URL = "" + BASE_URL
			+ "FlagSignage.aspx";

	public static final String DRIVER_UPDATE_PASS_URL = "" + BASE_URL
			+ "driver-change-password.aspx";

	public static final String DRIVER_SOA_URL = "" + BASE_URL
			+ "driver-soa.aspx";

	public static final String DRIVER_SOA_SHARE_REPORT_URL = ""
			+ BASE_URL + "driver-soa-email.aspx";

	/**
	 * Constants from here on drop the leading empty string but are built the same way.
	 */
	public static final String DRIVER_FEEDBACK_URL = BASE_URL+ "driver-job-feedback.aspx";
	public static final String DRIVER_FEEDBACK_CHECK_URL = BASE_URL+ "driver-job-feedback-check.aspx";
	public static final String GET_NOTIFICATION_LIST = BASE_URL+ "driver-notification-listing.aspx";

	public static final String DRIVER_NOTED_JOB_URL =  BASE_URL+ "driver-noted-job.aspx";
	public static final String DRIVER_NOMINATED_DRIVER_CHECK_URL = BASE_URL+ "nominated-driver-check.aspx";
	public static final String DRIVER_GET_NOMINATED_LIST_URL = BASE_URL+ "nominated-driver-list.aspx";
	public static final String DRIVER_TOJ_JOB_URL = ""+ BASE_URL
            + "toj-driver-detail.aspx";
	public static final String DRIVER_UPDATE_JOB_STATUS_TOJ_URL = ""+ BASE_URL
            + "driver-update-job-status-toj.aspx";
	
	public static final String DRIVER_UPDATE_JOB_STATUS_PAGING_URL = ""+ BASE_URL
            + "driver-update-job-status-paging.aspx";
	public static final String DRIVER_UPDATE_JOB_STATUS_DRIVER_PAGING_URL = ""+ BASE_URL
            + "driver-paging-job-accept.aspx";
	public static final String DRIVER_GET_SMS_DATA_URL = "" + BASE_URL	+ "message-from-driver.aspx";
	public static final String GET_PENDING_MARK_COMPLETE_JOBS = ""+ BASE_URL
            + "driver-job-listing-app-need-complete.aspx";
	
	/**
	 * Three-element arrays with no final modifier on the field or its contents. Any class can
	 * overwrite elements or replace the array, and all readers share the same instance.
	 */
	public static int[] CAL_FROM_DATE_Array = new int[3];
	public static int[] CAL_TO_DATE_Array = new int[3];

	/**
	 * Date strings paired with the arrays above; both start empty.
	 */
	public static String CAL_FROM_DATE_STR = "";
	public static String CAL_TO_DATE_STR = "";

	/**
	 * Starts empty and is not final; nothing in this class assigns it.
	 */
	public static String BUILD_VERSION = "";

	// For Chat Support
	public static String CHAT_SUPPORT_URL = "https://portal.example/Modules/DriverPortal/Reservation/DriverChatRoom.aspx?";

	// Messages
	public static final String WARN_DATE_MSG = "To Date should be greater than From Date.";
	public static final String WARN_MSG_INTERNET = "Application requires working internet connection.";
	public static final String MSG_APP_SESSION_OUT = "Your session is expired, Please login again to continue.";
	public static final String MSG_APP_LOG_OUT = "Are you sure, you want to logout from application.";
	public static final String TELNOVAN_SUPPORT_NUM = "0000 00000000";
	public static final String MSG_NO_RECORD_FOUND = "No record found.";
	public static final String MSG_LOADING = "Loading..";
	public static final String MSG_PROFILE_UPDATED = "Profile updated successfully.";
	public static final String MSG_ENTER_MESSAGE = "Please enter message.";
	/**
	 * The embedded newline splits this message over two lines when shown.
	 */
	public static final String MSG_SERVER_ERROR = "Server error!\nPlease try again";
}
