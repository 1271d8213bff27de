/*
 * Opens the notification list from the job list and reads it through rows(), which builds each
 * adapter row and joins its action label and message as "label: message". row() finds a row by a
 * fragment of its message, and label() returns that row's label, so tests address rows by their
 * content rather than by position. Marking a notification read removes its row and lowers the
 * launcher badge by one.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The notification list: the driver's notifications from the server with each type's action, and
 * the launcher badge that counts them.
 */
public class NotificationListTest extends DriverAppTest {

	@Test
	public void listShowsTheNotificationsAndAReminderIsMarkedRead() throws Exception {
		signIn("john", "john123");
		run("tap job_list_notification_list");
		assertTrue(top() instanceof NotificationList);
		// At the start, the 13 rows and the launcher badge of 13 agree.
		assertEquals(13, rows().size());
		assertEquals(13, device.launcherBadge());
		assertEquals("Action", label("New job 10011"));
		assertEquals("Mark Read", label("Reminder: you have job 10001"));
		// Labels depend on each notification's state: the two reservation notices differ, with
		// Noted for 10016 and Mark Read for 10018.
		assertEquals("Noted", label("reservation for job 10016"));
		assertEquals("Mark Read", label("reservation for job 10018"));

		// row() gives the index that the tap command takes as its row argument, so the action
		// label in that row is tapped.
		run("tap lyt_txt_action " + row("Reminder: you have job 10001"));
		assertEquals("The notification for job 10001 has been marked as read.", dialogMessage());
		run("tap \"OK\"");
		// After marking it read, both the list and the badge go from 13 to 12.
		assertEquals(12, rows().size());
		assertEquals(-1, row("Reminder: you have job 10001"));
		// The second reminder for the same job keeps its own Mark Read, so only the tapped
		// notification was removed.
		assertEquals("Mark Read", label("Second reminder: you have job 10001"));
		assertEquals(12, device.launcherBadge());
	}

	@Test
	public void offerNoticeOpensTheJobToAnswer() throws Exception {
		signIn("john", "john123");
		run("tap job_list_notification_list");
		run("tap lyt_txt_action " + row("wants to hand job 10012"));
		assertTrue(top() instanceof JobDetailActivity);
		assertEquals("10012", text("job_detail_txtViewJob2"));
		assertEquals(View.VISIBLE, view("assigned_schedule_acceptBtn").getVisibility());
		run("back");
		assertTrue(top() instanceof NotificationList);
		// Opening the offer and going back leaves all 13 notifications in place.
		assertEquals(13, rows().size());
	}

	@Test
	public void nominatedCancelIsNotedBeforeItIsMarkedReadAndNominatedNoticesAreNoted() throws Exception {
		signIn("lee", "lee123");
		run("tap job_list_notification_list");
		assertEquals("Note", label("assigned to Ahmad Bin Ali"));
		assertEquals("Note", label("of Ahmad Bin Ali has been amended"));

		// A nominated cancellation takes two taps: the first notes it, and the second marks it
		// read and removes it.
		run("tap lyt_txt_action " + row("job 10033"));
		assertEquals("The cancellation of job 10033 has been noted.", dialogMessage());
		// The list is not loading while the noted dialog is up.
		assertFalse(MyApplication.isNotificationListLoading);
		run("tap \"Ok\"");
		assertEquals("Mark Read", label("job 10033"));
		run("tap lyt_txt_action " + row("job 10033"), "tap \"OK\"");
		assertEquals(-1, row("job 10033"));
	}

	/** The shown rows as "action label: message". */
	private List<String> rows() {
		ListView list = (ListView) view("notification_list");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build every row afresh, including rows scrolled
			// off the screen.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.lyt_txt_action)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.lyt_txt_msg)).getText());
		}
		return rows;
	}

	/** The index of the first row whose message contains the text, or -1. */
	private int row(String text) {
		List<String> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			// Only the text after the first ": " is searched, so a match inside the label is
			// ignored.
			if (rows.get(i).substring(rows.get(i).indexOf(": ") + 2).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private String label(String text) {
		// With no match, row() returns -1 and get(-1) throws, which fails the test.
		String row = rows().get(row(text));
		return row.substring(0, row.indexOf(": "));
	}
}
