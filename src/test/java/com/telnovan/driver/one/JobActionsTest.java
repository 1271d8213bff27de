/*
 * Exercises each job action from the list screens of a signed-in driver. It checks the alert text,
 * the badge counts, and the rows as device.screen() prints them, which row(n) finds by their "[n]"
 * prefix. Tests that call stopStandIn before a tap expect the app's shared server-error message
 * and, where checked, that the screen stays in place. Two tests change server state by calling
 * WebRequest directly with the stored session id: one starts a trip behind the app's back, and one
 * signs in again after a server restart.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.telnovan.utils.AppConstants;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Acting on jobs from the job list: accept (plain, TOJ, for a nominated driver), reject, noted,
 * start and complete a trip, page out, signage, job photo and TOJ hand-over. Seeded Today rows of
 * john: 0 job 10005 (started), 1 job 10001, 2 job 10002 (signage), 3 job 10003 (tomorrow), 4 job
 * 10004 (no paging).
 */
public class JobActionsTest extends DriverAppTest {

	/** Row N of the shown list as the screen prints it, or null. */
	private String row(int n) {
		// Lines are trimmed before matching, so indentation in the printed screen does not matter.
		// The first line with the prefix wins, and null is returned when fewer than n+1 rows are
		// printed.
		for (String line : device.screen().split("\n")) {
			if (line.trim().startsWith("[" + n + "]")) {
				return line.trim();
			}
		}
		return null;
	}

	@Test
	public void acceptSendsPlainAndTojJobsToTheirPagesAndMovesThemToToday() throws Exception {
		signIn("john", "john123");
		// Assigned rows: 0 job 10013 (paging), 1 job 10012 (TOJ), 2 job 10011 (plain), 3 10015, 4 10014
		run("tap job_list_assignedBtn", "tap assigned_schedule_acceptBtn 2");
		assertTrue(top() instanceof JobListActivity);
		assertEquals("Job 10011 has been accepted.", dialogMessage());
		run("tap \"Ok\"", "tap job_list_assignedBtn", "tap assigned_schedule_acceptBtn 1");
		assertEquals("Job 10012 has been accepted.", dialogMessage());
		run("tap \"Ok\"");
		// Accepting two of the five assigned jobs leaves the badge at 3. It moves them to Today,
		// where one of them appears at row 5, after the five seeded rows 0 to 4.
		assertEquals("3", text("job_list_assignedBadgeBtn"));
		assertTrue(row(5), row(5).contains("\"T: Marina Bay Financial Centre, 8 Marina Boulevard\""));
	}

	@Test
	public void acceptWithTheServerDownSaysSo() throws Exception {
		signIn("john", "john123");
		run("tap job_list_assignedBtn");
		stopStandIn();
		// The server is stopped after the assigned list has loaded, so the rows are still on
		// screen and only the accept request fails. The second tap checks that the TOJ job at row
		// 1 fails the same way.
		run("tap assigned_schedule_acceptBtn 2");
		assertEquals(AppConstants.MSG_SERVER_ERROR, dialogMessage());
		run("tap \"Ok\"", "tap assigned_schedule_acceptBtn 1");
		assertEquals(AppConstants.MSG_SERVER_ERROR, dialogMessage());
	}

	@Test
	public void leasingAcceptWithTheServerDownSaysSo() throws Exception {
		signIn("lee", "lee123");
		run("tap job_list_assignedBtn");
		stopStandIn();
		// Here the leasing driver's accept ends in the server error, whereas with a reachable
		// server it opens the nominated-driver list.
		run("tap assigned_schedule_acceptBtn 0");
		assertEquals(AppConstants.MSG_SERVER_ERROR, dialogMessage());
	}

	@Test
	public void leasingDriverAcceptsForTheNominatedDriverPicked() throws Exception {
		signIn("lee", "lee123");
		// Assigned rows: 0 job 10031 (plain), 1 job 10032 (paging)
		run("tap job_list_assignedBtn", "tap assigned_schedule_acceptBtn 0");
		assertTrue(top() instanceof NominatedDriverListActivity);
		run("tap nominated_driver_btnAccept");
		assertEquals("Please select a driver for the job.", dialogMessage());
		// The first accept, made before any pick, is refused, so the spinner's starting entry
		// counts as no driver. Position 2 is Tan Wei Ming.
		run("tap \"Ok\"", "pick nominated_driver_spinner 2", "tap nominated_driver_btnAccept");
		assertEquals("Job 10031 has been accepted for Tan Wei Ming.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof JobListActivity);
		assertTrue(row(2), row(2).contains("\"Nominated Driver: Tan Wei Ming\""));

		// Afterwards an Ok on the list's own dialogs keeps the list open.
		run("tap row_today_schedule_signageBtn 1");
		// Row 1 of lee's Today list is job 10034. The Ok leaves the list on top rather than moving
		// to another screen.
		assertEquals("Signage for job 10034 has been flagged.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof JobListActivity);

		// A paging job goes to its own page, which also sends NotificationSendTime.
		run("tap job_list_assignedBtn", "tap assigned_schedule_acceptBtn 0", "pick nominated_driver_spinner 1",
				"tap nominated_driver_btnAccept");
		assertEquals("Job 10032 has been accepted for Ahmad Bin Ali.", dialogMessage());
	}

	@Test
	public void rejectNeedsAReasonAndTakesTheJobOffTheList() throws Exception {
		signIn("john", "john123");
		run("tap job_list_assignedBtn", "tap assigned_schedule_rejectBtn 0", "tap reject_btnViewSubmit");
		assertEquals("Please enter message.", dialogMessage());
		run("tap \"Ok\"", "type reject_editText Car is in the workshop", "tap reject_btnViewSubmit");
		assertEquals("Job 10013 has been rejected.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof JobListActivity);
		// Rejecting job 10013 takes the badge from five to 4 and puts the TOJ job 10012 first.
		assertEquals("4", text("job_list_assignedBadgeBtn"));

		// The TOJ job, now first, is rejected on the TOJ page.
		run("tap assigned_schedule_rejectBtn 0", "type reject_editText Off duty tomorrow", "tap reject_btnViewSubmit");
		assertEquals("Job 10012 has been rejected.", dialogMessage());
		run("tap \"Ok\"");
		// With 10013 and 10012 gone, the plain job 10011 now leads the assigned list, showing its
		// drop-off.
		assertTrue(row(0), row(0).contains("\"D: Sofitel Sentosa, 2 Bukit Manis Road\""));
		assertEquals("3", text("job_list_assignedBadgeBtn"));
	}

	@Test
	public void rejectShowsTheServerErrorWhenTheRequestFails() throws Exception {
		signIn("john", "john123");
		run("tap job_list_assignedBtn", "tap assigned_schedule_rejectBtn 0", "type reject_editText Car is in the workshop");
		stopStandIn();
		run("tap reject_btnViewSubmit");
		assertEquals(AppConstants.MSG_SERVER_ERROR, dialogMessage());
		// Back returns to the assigned list that loaded before the server stopped, where row 1 is
		// still job 10012. The failed reject keeps the reject screen open.
		run("tap \"Ok\"", "back", "tap assigned_schedule_rejectBtn 1", "type reject_editText Off duty", "tap reject_btnViewSubmit");
		assertEquals(AppConstants.MSG_SERVER_ERROR, dialogMessage());
		assertTrue(top() instanceof RejectjobActivity);
	}

	@Test
	public void notedCancelledJobLeavesTheCancelledList() throws Exception {
		signIn("john", "john123");
		run("tap job_list_cancelledBtn", "tap row_cancelled_schedule_markCompleteBtn 0");
		assertEquals("The cancellation of job 10017 has been noted.", dialogMessage());
		run("tap \"Ok\"");
		// Noting 10017 leaves 10016 as the only cancelled job. A row 1 is still printed, but it
		// carries no job number, so row(1) is not null here.
		assertEquals("1", text("job_list_cancelledBadgeBtn"));
		assertTrue(row(0), row(0).contains("\"Job No.: 10016\""));
		assertFalse(row(1), row(1).contains("Job No."));
	}

	@Test
	public void startedTripIsMarkedCompleteAndShowsUnderCompleted() throws Exception {
		// "at" sets the device position. Without it the start is refused, as the next test shows.
		run("at 1.2834 103.8607");
		signIn("john", "john123");
		run("tap row_today_schedule_markStartBtn 1");
		assertEquals("The trip for job 10001 has been started.", dialogMessage());
		run("tap \"Ok\"");
		// After the start, row 1 swaps Start for Mark Complete.
		assertTrue(row(1), row(1).contains("row_today_schedule_markCompleteBtn \"Mark Complete\""));
		assertFalse(row(1), row(1).contains("markStartBtn"));

		run("tap row_today_schedule_markCompleteBtn 1");
		assertEquals("Job 10001 has been completed.", dialogMessage());
		run("tap \"Ok\"", "tap today_layout_completedBtn");
		// Completed goes from the two seeded completed jobs to 3.
		assertEquals("3", text("job_list_completed_badge"));
		assertTrue(device.screen(), device.screen().contains("\"Job Number: 10001\""));
	}

	@Test
	public void startNeedsThePositionAndIsRefusedOnceStarted() throws Exception {
		signIn("john", "john123");
		run("tap row_today_schedule_markStartBtn 1");
		// A missing position gives a toast rather than an alert, and the row keeps its Start
		// button.
		assertEquals("No Location is Found,Please enable Location Services", ShadowToast.getTextOfLatestToast());
		assertNull(dialogMessage());
		assertTrue(row(1), row(1).contains("row_today_schedule_markStartBtn \"Start\" |"));

		// Started elsewhere meanwhile: the row still offers Start, and the server refuses it.
		Context context = RuntimeEnvironment.getApplication();
		// Starting trip 10001 directly, with the session id stored at sign-in, marks it started on
		// the server while the list on screen still offers Start. The server then answers the
		// app's own start with the "already" message.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("JobNo", "10001"));
		params.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(context)));
		params.add(new BasicNameValuePair("company", "Fleetride Limousine"));
		params.add(new BasicNameValuePair("DriverID", "D101"));
		params.add(new BasicNameValuePair("latitude", "1.3"));
		params.add(new BasicNameValuePair("longitude", "103.8"));
		assertTrue(WebRequest.startTrip(params).contains("\"success\":\"1\""));
		run("at 1.2834 103.8607", "tap row_today_schedule_markStartBtn 1");
		assertEquals("The trip for job 10001 has already been started.", dialogMessage());
	}

	@Test
	public void rowButtonsFollowTheTripState() throws Exception {
		signIn("john", "john123");
		// Row 0 is the started job 10005, which ends with Mark Complete only. Row 1 offers Start,
		// Paging and TOJ in that order. Tomorrow's row 3 has no Start, and row 4 has no Paging.
		String started = row(0);
		assertTrue(started, started.endsWith("row_today_schedule_markCompleteBtn \"Mark Complete\""));
		assertFalse(started, started.contains("markStartBtn") || started.contains("PagingBtn"));
		assertTrue(row(1), row(1).contains("markStartBtn \"Start\" | row_today_schedule_PagingBtn \"Paging\" | button_job_toj \"TOJ\""));
		assertFalse(row(3), row(3).contains("markStartBtn"));
		assertFalse(row(4), row(4).contains("PagingBtn"));

		run("tap today_layout_completedBtn");
		String completed = row(0);
		assertTrue(completed, completed.contains("\"Job Number: 10006\""));
		// On the Completed tab, Mark Complete is printed but disabled.
		assertTrue(completed, completed.contains("\"Mark Complete\" disabled"));
		assertFalse(completed, completed.contains("markStartBtn"));
	}

	@Test
	public void signageIsFlaggedOnceAndPageOutDisablesTheRow() throws Exception {
		signIn("john", "john123");
		run("tap row_today_schedule_signageBtn 2");
		assertEquals("Signage for job 10002 has been flagged.", dialogMessage());
		run("tap \"Ok\"", "tap row_today_schedule_signageBtn 2");
		// A second flag on 10002 gets the "already" message instead of flagging it again.
		assertEquals("Signage for job 10002 has already been flagged.", dialogMessage());

		run("tap \"Ok\"", "tap row_today_schedule_PagingBtn 2");
		assertEquals("Job 10002 has been paged out to 1 driver(s).", dialogMessage());
		run("tap \"Ok\"");
		String row = row(2);
		// After paging out, Start and Paging are both disabled and TOJ is gone from the row.
		assertTrue(row, row.contains("\"Start\" disabled | row_today_schedule_PagingBtn \"Paging\" disabled"));
		assertFalse(row, row.contains("TOJ"));
	}

	@Test
	public void jobPhotoIsTakenAndUploaded() throws Exception {
		signIn("john", "john123");
		run("tap cameraImageView 1");
		// The device answers the camera and logs the shot among the intents leaving the app. The
		// upload count rises from 1 to 2 as photos accumulate on the server, and the local
		// JobImages folder is checked as gone after the first upload.
		assertTrue(device.leftIntents().toString(), device.leftIntents().toString().contains("camera: took a photo"));
		assertEquals("The photo for job 10001 has been uploaded (1 on file).", dialogMessage());
		File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "JobImages");
		assertFalse("photo folder removed after the upload", folder.exists());

		run("tap \"Ok\"", "tap cameraImageView 1");
		assertEquals("The photo for job 10001 has been uploaded (2 on file).", dialogMessage());

		// An upload that failed is retried for the tapped job, though the rows were bound again since.
		stopStandIn();
		// A restart resets the server's seed state and sessions. That is why a fresh session id is
		// stored before Retry, and why the count is back at 1.
		run("tap \"Ok\"", "tap cameraImageView 1");
		assertEquals(AppConstants.MSG_SERVER_ERROR, dialogMessage());
		restartStandIn();
		List<BasicNameValuePair> login = new ArrayList<BasicNameValuePair>();
		login.add(new BasicNameValuePair("DrvName", "john"));
		login.add(new BasicNameValuePair("DrvPassword", "john123"));
		PreferenceUtils.setSessionID(RuntimeEnvironment.getApplication(),
				new JSONObject(WebRequest.doLogin(login)).getJSONObject("response").getString("SessionId"));
		// Rebinding row 4 with getView rebinds a row other than the tapped one. Retry must still
		// upload for job 10001, the job that was tapped at row 1.
		ListView list = (ListView) view("today_layout_list");
		list.getAdapter().getView(4, null, list);
		run("tap \"Retry\"");
		assertEquals("The photo for job 10001 has been uploaded (1 on file).", dialogMessage());
	}

	@Test
	public void tojHandOverNeedsPlateAndMobileAndMarksTheJob() throws Exception {
		signIn("john", "john123");
		run("tap button_job_toj 1", "tap buttonTOJ");
		assertTrue(top() instanceof TOJActivity);
		// Tapping buttonTOJ with both fields empty gives the required-fields alert, which is
		// dismissed with its Retry button.
		assertEquals("Feilds are required", dialogMessage());
		run("tap \"Retry\"", "type editTextCarplateNo SJK5678B", "type editTextMobileNo +65 9234 5678", "tap buttonTOJ");
		assertEquals("The hand-over of job 10001 to Mary Tan has been requested.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof JobListActivity);
		// Once the hand-over is requested, row 1 shows Start disabled and the TOJ button
		// relabelled "Req TOJ".
		assertTrue(row(1), row(1).contains("markStartBtn \"Start\" disabled | button_job_toj \"Req TOJ\""));
	}

	@Test
	public void tojHandOverShowsTheServerErrorWhenTheRequestFails() throws Exception {
		signIn("john", "john123");
		run("tap button_job_toj 1", "type editTextCarplateNo SJK5678B", "type editTextMobileNo +65 9234 5678");
		stopStandIn();
		run("tap buttonTOJ");
		assertEquals(AppConstants.MSG_SERVER_ERROR, dialogMessage());
		// The failed hand-over leaves the TOJ screen on top with the typed fields.
		assertTrue(top() instanceof TOJActivity);
	}
}
