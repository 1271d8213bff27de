/*
 * Drives the job list screen with tap commands and checks which job numbers each tab shows, read
 * from the list adapter's JobListBean items by jobNos. Every test signs in first, and dates are
 * taken relative to TODAY so the seeded jobs keep their offsets from the day the test runs.
 * pickRange only fills the calendar's two date dialogs; the list changes once
 * calender_btnViewSubmit is tapped. Some tests reach past the screen: fields builds name/value
 * pairs for direct WebRequest calls that change the server's data, and reflection shortens the
 * activity's refresh period.
 */
package com.telnovan.driver.one;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.telnovan.objModel.JobListBean;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/**
 * The job list: its tabs, the date range, the badges, the refresh timer, the update prompt and an
 * expired session (john has jobs on every tab, mary has no cancelled, pending or chat count).
 */
public class JobListActivityTest extends DriverAppTest {

	/**
	 * Read once when the class loads, so every range in these tests is measured from the same day.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	@Test
	public void tabsListTheDriversJobs() throws Exception {
		signIn("john", "john123");
		// Today and tomorrow, accepted or started, by time; not the completed, cancelled or offered ones.
		assertEquals(asList("10005", "10001", "10002", "10003", "10004"), jobNos());
		// The completed tab lists two jobs, and its badge shows the same count.
		run("tap today_layout_completedBtn");
		assertEquals(asList("10006", "10019"), jobNos());
		assertEquals("2", text("job_list_completed_badge"));
		run("tap job_list_assignedBtn");
		// List equality is order-sensitive, so a change in how a tab sorts its jobs fails these
		// assertions even when the same jobs are shown.
		assertEquals(asList("10013", "10012", "10011", "10015", "10014"), jobNos());
		// The cancellation of 10018 has been noted.
		run("tap job_list_cancelledBtn");
		// 10018 is absent here although it was cancelled.
		assertEquals(asList("10017", "10016"), jobNos());
	}

	@Test
	public void calendarRangeNarrowsTheListUntilCleared() throws Exception {
		signIn("john", "john123");
		run("tap today_layout_completedBtn");
		// Picking the dates alone filters nothing; the submit tap on the next line applies them.
		pickRange(TODAY.minusDays(5), TODAY.minusDays(2));
		run("tap calender_btnViewSubmit");
		// Both ends count: 10008 was five days ago, 10007 two.
		assertEquals(asList("10008", "10007"), jobNos());

		// From (one day back) is later than To (three days back), so the screen refuses it.
		pickRange(TODAY.minusDays(1), TODAY.minusDays(3));
		run("tap calender_btnViewSubmit");
		assertEquals("To Date should be greater than From Date.", dialogMessage());
		run("tap \"Ok\"");
		// After the refusal is dismissed, the earlier five-to-two-days filter is still in effect.
		assertEquals(asList("10008", "10007"), jobNos());

		// Clear drops the range and brings back the tab's full completed list.
		run("tap calender_btnViewClear");
		assertEquals(asList("10006", "10019"), jobNos());
	}

	@Test
	public void rangeStaysWithTheTabItWasPickedOn() throws Exception {
		signIn("john", "john123");
		run("tap job_list_assignedBtn");
		pickRange(TODAY.plusDays(2), TODAY.plusDays(3));
		run("tap calender_btnViewSubmit");
		// Two to three days ahead leaves out 10013 and 10012.
		assertEquals(asList("10011", "10015", "10014"), jobNos());
		run("tap job_list_cancelledBtn", "tap job_list_assignedBtn");
		// After switching to Cancelled and back, Assigned shows all five jobs again, so the range
		// is not reapplied on return.
		assertEquals(asList("10013", "10012", "10011", "10015", "10014"), jobNos());
	}

	@Test
	public void serverCountsShowOnTheBadgesAndTheLauncher() throws Exception {
		signIn("john", "john123");
		// Badge texts come from the server's counts rather than from list lengths.
		assertEquals("5", text("job_list_assignedBadgeBtn"));
		assertEquals("2", text("job_list_cancelledBadgeBtn"));
		assertEquals("13", text("job_list_notification_badge"));
		assertEquals("3", text("job_list_uncomplete_badge"));
		assertEquals("2", text("job_list_message_unread_count"));
		// The launcher badge matches the notification count, 13.
		assertEquals(13, device.launcherBadge());
	}

	@Test
	public void zeroCountsHideTheirBadges() throws Exception {
		signIn("mary", "mary123");
		// A zero count hides its badge entirely (GONE) rather than showing an empty or "0" badge.
		assertEquals(View.GONE, view("job_list_cancelledBadgeBtn").getVisibility());
		assertEquals(View.GONE, view("job_list_uncomplete_badge").getVisibility());
		assertEquals(View.GONE, view("job_list_message_unread_count").getVisibility());
		assertEquals(View.VISIBLE, view("job_list_assignedBadgeBtn").getVisibility());
		assertEquals("1", text("job_list_assignedBadgeBtn"));
		// For this driver the launcher badge is 2, not the assigned count of 1.
		assertEquals(2, device.launcherBadge());
	}

	@Test
	public void listReloadsOnItsOwnTimer() throws Exception {
		signIn("john", "john123");
		run("tap job_list_assignedBtn");
		assertEquals(asList("10013", "10012", "10011", "10015", "10014"), jobNos());
		// Meanwhile mary, on her own phone, takes the paging job 10013 that was offered to both.
		String session = new JSONObject(WebRequest.doLogin(fields("DrvName", "mary", "DrvPassword", "mary123")))
				.getJSONObject("response").getString("SessionId");
		// The acceptance is made as D102 with that driver's own new session, directly on the
		// server, so the open list can only learn of it by reloading.
		WebRequest.jobPagingAcceptReject(fields("JobNo", "10013", "JobDrvID", "D102", "SessionId", session,
				"JobStatus", "Accepted"));

		// The timer's own period, 15 minutes, is cut to a second and the timer started again.
		JobListActivity activity = (JobListActivity) top();
		// TIMER_EXECUTION_TIME is an instance field, set here through reflection to 1000 ms on the
		// shown activity.
		Field period = JobListActivity.class.getDeclaredField("TIMER_EXECUTION_TIME");
		period.setAccessible(true);
		period.setLong(activity, 1000);
		// The timer is stopped and started again after the field changes, so the new period is the
		// one startTimer uses.
		activity.stoptimertask();
		activity.startTimer();
		// Three seconds give a one-second timer several runs; the wait command also lets real time
		// pass for Timer threads, not only the main looper's clock.
		run("wait 3");
		// 10013 is gone and the badge falls from 5 to 4, brought about by the timer's reload
		// alone.
		assertEquals(asList("10012", "10011", "10015", "10014"), jobNos());
		assertEquals("4", text("job_list_assignedBadgeBtn"));
	}

	@Test
	public void recreatedListStillWorks() throws Exception {
		signIn("john", "john123");
		// recreate() replaces the activity; settle lets the new instance finish loading before the
		// next tap.
		top().recreate();
		device.settle();
		run("tap job_list_assignedBtn");
		assertEquals(asList("10013", "10012", "10011", "10015", "10014"), jobNos());
	}

	@Test
	public void resumeReloadsTheListAfterAPhotoWithoutNetwork() throws Exception {
		signIn("john", "john123");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored after the check.
		NetworkInfo connected = network.getActiveNetworkInfo();
		// A null active network means no connection at all.
		shadowOf(network).setActiveNetworkInfo(null);
		// Taps cameraImageView inside row 1 of the shown list.
		run("tap cameraImageView 1");
		assertEquals("Application requires working internet connection.", dialogMessage());
		shadowOf(network).setActiveNetworkInfo(connected);
		// More than one dialog may be open; Ok is tapped until dialogMessage reports none, so the
		// later taps reach the screen.
		while (dialogMessage() != null) {
			run("tap \"Ok\"");
		}
		// A resume reloads the list on the Scheduled tab.
		run("tap today_layout_completedBtn", "screenoff", "open");
		// Completed was shown just before the screen went off, so these Scheduled jobs can only
		// come back through the resume.
		assertEquals(asList("10005", "10001", "10002", "10003", "10004"), jobNos());
	}

	@Test
	public void olderBuildGetsTheUpdatePrompt() throws Exception {
		// Restarted with a latest version of 2.0, newer than this build, so sign-in stops at the
		// update dialog.
		restartStandIn("LATEST_VERSION=2.0");
		signIn("john", "john123");
		assertEquals("You will need to update your app to new version to use it. Please install the new version by "
				+ "clicking \"Update\" button.", dialogMessage());
		// With the prompt up, no list is loaded; jobNos returns an empty list when the adapter is
		// null.
		assertEquals(new ArrayList<String>(), jobNos());
		run("tap \"Update\"");
		// The recorded intents are passed as the failure message, so a failing run shows what
		// actually left the app.
		assertTrue(device.leftIntents().toString(), device.leftIntents()
				.contains("intent: android.intent.action.VIEW https://portal.example/apps/fleetride-driver.apk"));
	}

	@Test
	public void unknownSessionShowsSessionExpiredAndSignsOut() throws Exception {
		signIn("john", "john123");
		// The stand-in keeps sessions in memory: after a restart it knows john's no more.
		restartStandIn();
		// Any server call now carries a session the server no longer knows; the assigned tab's
		// request is enough to trigger it.
		run("tap job_list_assignedBtn");
		assertEquals("Your session is expired, Please login again to continue.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof LoginActivity);
		// Signing out clears the driver ID to an empty string and removes the launcher badge (0).
		assertEquals("", PreferenceUtils.getDriverID(RuntimeEnvironment.getApplication()));
		assertEquals(0, device.launcherBadge());
	}

	/** Opens the calendar and picks From and To in their date dialogs. */
	private void pickRange(LocalDate from, LocalDate to) throws Exception {
		// LocalDate prints as yyyy-mm-dd, the Y-M-D form that the type command splits on '-' for a
		// DatePicker; each dialog is confirmed with OK, From before To.
		run("tap job_list_calendar", "tap calendar_FromSpinner", "type datePicker " + from, "tap \"OK\"",
				"tap calendar_toSpinner", "type datePicker " + to, "tap \"OK\"");
	}

	/** The job numbers of the shown tab's rows. */
	private List<String> jobNos() {
		ListView list = (ListView) view("today_layout_list");
		List<String> jobs = new ArrayList<String>();
		// A null adapter gives an empty result, and items that are not JobListBean are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof JobListBean) {
				jobs.add(((JobListBean) list.getAdapter().getItem(i)).getmJobNo());
			}
		}
		return jobs;
	}

	private static List<BasicNameValuePair> fields(String... namesAndValues) {
		List<BasicNameValuePair> fields = new ArrayList<BasicNameValuePair>();
		// Arguments are read in pairs, name then value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			fields.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return fields;
	}
}
