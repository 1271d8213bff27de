/*
 * Opens job details from the Today, Assigned and Cancelled lists and checks the shown fields, the
 * intents handed to other apps, and the server page that each action reaches. Several accepts show
 * the same form of alert, so pageOf reads the server log to tell which page last got a request for
 * a given job number.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telnovan.utils.AppConstants;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job detail: its fields and hidden rows, call, SMS and map directions, and the actions on an
 * assigned, a scheduled and a cancelled job.
 */
public class JobDetailActivityTest extends DriverAppTest {

	/** The page of the stand-in's last request for the job since it started (its log). */
	private static String pageOf(String jobNo) throws Exception {
		// Each " listening on " line marks a server start, so page resets to null there and only
		// requests since the latest restart count. Later matches overwrite earlier ones, which
		// gives the last page. For example, a line with "/modules/webservice/driver-noted-job.aspx
		// [JobNo=10017]" yields "driver-noted-job.aspx".
		String page = null;
		for (String line : Files.readAllLines(Paths.get("target/server.log"))) {
			if (line.contains(" listening on ")) {
				page = null;
			} else if (line.matches(".*/modules/webservice/\\S+ \\[.*JobNo=" + jobNo + "[,\\]].*")) {
				page = line.replaceAll(".*/modules/webservice/(\\S+) .*", "$1");
			}
		}
		return page;
	}

	@Test
	public void rowOpensTheDetailAndBackReturnsToTheList() throws Exception {
		signIn("john", "john123");
		run("tap row_today_schedule_header 2");
		assertTrue(top() instanceof JobDetailActivity);
		assertEquals("10002", text("job_detail_txtViewJob2"));
		assertEquals("Ms. Sarah Chen", text("job_detail_txtViewCustomerName2"));
		assertEquals("+65 9822 3344", text("job_detail_txtViewContact2"));
		assertEquals("TRANSFER", text("job_detail_txtViewServiceType2"));
		assertEquals("Raffles Hotel, 1 Beach Road", text("job_detail_txtViewPickUpDescription2"));
		// The description carries a "T: " prefix and a hyphenated suffix, both of which the map
		// directions leave out.
		assertEquals("T: Sentosa Cove, 2 Ocean Way-098373", text("job_detail_txtViewDescription2"));
		assertEquals("ION Orchard, 2 Orchard Turn", text("job_detail_txtViewExtraStop1"));
		assertEquals("Dempsey Hill, 8D Dempsey Road", text("job_detail_txtViewExtraStop2"));
		assertEquals("Mercedes-Benz S-Class", text("job_detail_txtViewVehicleType2"));
		assertEquals("Wedding anniversary, bottled water please", text("job_detail_txtViewRemarks2"));
		run("back");
		assertTrue(top() instanceof JobListActivity);
	}

	@Test
	public void rowsWithoutAValueAreHiddenOrShowNotAvailable() throws Exception {
		signIn("john", "john123");
		// A departure: no extra stops, no meeting point, not started.
		run("tap row_today_schedule_header 1");
		assertFalse(shown("job_detail_llViewExtraStop1"));
		assertFalse(shown("job_detail_llViewExtraStop2"));
		assertFalse(shown("job_detail_layoutMeetLocation"));
		assertFalse(shown("job_detail_llViewPickUpDescription"));
		// On a departure, the label reads as the pickup location. ATA date and time show N/A
		// because the trip has not started.
		assertEquals("Pick up Location:", text("job_detail_txtViewDescription"));
		assertEquals("N/A", text("job_detail_txtViewATADateValue"));
		assertEquals("N/A", text("job_detail_txtViewATATimeValue"));
		assertEquals("SIN", text("job_detail_txtViewAirportName"));
		// An hourly job: one extra stop, no airport.
		run("back", "tap row_today_schedule_header 4");
		assertEquals("Gardens by the Bay", text("job_detail_txtViewExtraStop1"));
		assertTrue(shown("job_detail_llViewExtraStop1"));
		assertFalse(shown("job_detail_llViewExtraStop2"));
		// An hourly job has no airport, and that row shows N/A instead of being hidden.
		assertEquals("N/A", text("job_detail_txtViewAirportName"));
	}

	@Test
	public void callSmsAndMapDirectionsOpenTheOtherApps() throws Exception {
		signIn("john", "john123");
		// The contact icon first asks for confirmation, and only "Yes" sends the DIAL intent.
		run("at 1.29 103.85", "tap row_today_schedule_header 2", "tap job_detail_imgViewContact", "tap \"Yes\"");
		assertTrue(device.leftIntents().toString(),
				device.leftIntents().contains("intent: android.intent.action.DIAL tel:+65 9822 3344"));
		run("tap job_detail_imgViewSms");
		// The SMS is the latest intent. Its body greets the customer by name and names the job and
		// the pickup.
		String sms = device.leftIntents().get(device.leftIntents().size() - 1);
		assertTrue(sms, sms.startsWith("intent: android.intent.action.SENDTO smsto: +65 9822 3344 sms_body=Dear Ms. Sarah Chen"));
		assertTrue(sms, sms.contains("job 10002") && sms.contains("Raffles Hotel, 1 Beach Road"));
		// Without a maps app the directions are refused; with one they open from here.
		run("tap job_detail_imgViewPicUpLocation");
		assertEquals("No Application found to view location.", ShadowToast.getTextOfLatestToast());
		// Installing a maps app makes the directions resolvable, so the two taps add the last two
		// VIEW intents. The source is the set position after "saddr= ". The destination is the
		// URL-encoded address, where ", " becomes "%2C%20".
		run("install com.google.android.apps.maps", "tap job_detail_imgViewPicUpLocation", "tap job_detail_imgViewDescription");
		List<String> left = device.leftIntents();
		assertEquals("intent: android.intent.action.VIEW http://maps.google.com/maps?saddr= 1.29,103.85&daddr=Raffles%20Hotel%2C%201%20Beach%20Road",
				left.get(left.size() - 2));
		assertEquals("intent: android.intent.action.VIEW http://maps.google.com/maps?saddr= 1.29,103.85&daddr=Sentosa%20Cove%2C%202%20Ocean%20Way",
				left.get(left.size() - 1));
	}

	@Test
	public void acceptGoesToThePageOfTheNotificationTypeAndRejectOpensTheReason() throws Exception {
		signIn("john", "john123");
		// Assigned rows by time: 10013 paging, 10012 toj, 10011 plain, 10015 amended, 10014 driver paging.
		run("tap job_list_assignedBtn", "tap row_assigned_schedule_rl 0");
		// On the paging job's detail, reject is invisible while accept remains.
		assertEquals(View.INVISIBLE, view("assigned_schedule_rejectBtn").getVisibility());
		run("tap assigned_schedule_acceptBtn");
		assertEquals("Job 10013 has been accepted.", dialogMessage());
		// Each accepted job leaves the assigned list, so row 0 then holds the next job: 10012,
		// then 10011, then 10015. 10014 is taken from row 1, so the final reject opens for 10015.
		assertEquals("driver-update-job-status-paging.aspx", pageOf("10013"));
		run("tap \"Ok\"", "tap job_list_assignedBtn", "tap row_assigned_schedule_rl 0", "tap assigned_schedule_acceptBtn");
		assertEquals("Job 10012 has been accepted.", dialogMessage());
		assertEquals("driver-update-job-status-toj.aspx", pageOf("10012"));
		run("tap \"Ok\"", "tap job_list_assignedBtn", "tap row_assigned_schedule_rl 0", "tap assigned_schedule_acceptBtn");
		assertEquals("Job 10011 has been accepted.", dialogMessage());
		assertEquals("driver-update-job-status.aspx", pageOf("10011"));
		run("tap \"Ok\"", "tap job_list_assignedBtn", "tap row_assigned_schedule_rl 1", "tap assigned_schedule_acceptBtn");
		assertEquals("Job 10014 has been accepted.", dialogMessage());
		assertEquals("driver-paging-job-accept.aspx", pageOf("10014"));
		run("tap \"Ok\"", "tap job_list_assignedBtn", "tap row_assigned_schedule_rl 0", "tap assigned_schedule_rejectBtn");
		assertTrue(top() instanceof RejectjobActivity);
	}

	@Test
	public void acceptLostOnTheNetworkSaysSo() throws Exception {
		signIn("john", "john123");
		run("tap job_list_assignedBtn", "tap row_assigned_schedule_rl 2");
		stopStandIn();
		run("tap assigned_schedule_acceptBtn");
		assertEquals(AppConstants.MSG_SERVER_ERROR, dialogMessage());
	}

	@Test
	public void callOnADetailThatFailedToLoadDoesNothing() throws Exception {
		signIn("john", "john123");
		stopStandIn();
		// The server is stopped before the detail opens. After back, the detail stays on top, and
		// tapping contact shows no dialog.
		run("tap row_today_schedule_header 2", "back", "tap job_detail_imgViewContact");
		assertTrue(top() instanceof JobDetailActivity);
		assertEquals(null, dialogMessage());
	}

	@Test
	public void leasingDriverAcceptsThroughTheNominatedDrivers() throws Exception {
		signIn("lee", "lee123");
		run("tap job_list_assignedBtn", "tap row_assigned_schedule_rl 0", "tap assigned_schedule_acceptBtn");
		assertTrue(top() instanceof NominatedDriverListActivity);
	}

	@Test
	public void scheduledJobActionsWorkFromTheDetail() throws Exception {
		signIn("john", "john123");
		run("at 1.29 103.85", "tap row_today_schedule_header 1", "tap job_detail_btnViewStart");
		assertEquals("The trip for job 10001 has been started.", dialogMessage());
		// Completing 10001 takes it off Today, so row 1 then holds job 10002 for the signage,
		// photo and paging checks.
		run("tap \"Ok\"", "tap row_today_schedule_header 1", "tap job_detail_btnViewComplete");
		assertEquals("Job 10001 has been completed.", dialogMessage());
		run("tap \"Ok\"", "back", "tap row_today_schedule_header 1", "tap job_detail_SignageBtn");
		assertEquals("Signage for job 10002 has been flagged.", dialogMessage());
		run("tap \"Ok\"", "tap row_today_schedule_header 1", "tap cameraImageView");
		assertEquals("The photo for job 10002 has been uploaded (1 on file).", dialogMessage());
		run("tap \"Ok\"", "tap job_detail_PagingBtn");
		assertEquals("Job 10002 has been paged out to 1 driver(s).", dialogMessage());
		// Tomorrow's job cannot be started yet; it may be handed over.
		run("tap \"Ok\"", "tap row_today_schedule_header 2");
		assertFalse(shown("job_detail_btnViewStart"));
		run("tap job_detail_btnToj");
		assertTrue(top() instanceof TOJActivity);
	}

	@Test
	public void cancelledJobIsNoted() throws Exception {
		signIn("john", "john123");
		run("tap job_list_cancelledBtn", "tap row_cancelled_schedule_baseLinear 0");
		assertEquals("Cancelled Detail", text("job_detail_headerTxt"));
		run("tap job_detail_btnViewNoted");
		assertEquals("The cancellation of job 10017 has been noted.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof JobListActivity);
		// pageOf confirms that the noted action reached the noted-job page.
		assertEquals("driver-noted-job.aspx", pageOf("10017"));
	}
}
