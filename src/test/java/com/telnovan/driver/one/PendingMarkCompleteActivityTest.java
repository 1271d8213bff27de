package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/**
 * The pending screen: the driver's jobs that still need completing, started and completed from
 * their rows, with feedback after Mark Complete.
 */
public class PendingMarkCompleteActivityTest extends DriverAppTest {

	@Test
	public void pendingJobsAreStartedAndCompletedWithFeedback() throws Exception {
		signIn("john", "john123");
		run("tap job_list_uncomplete_list");
		// Yesterday's 10009 (not started) and 10010 (started), today's started 10005.
		ListView list = (ListView) view("pending_mark_complete_list");
		assertEquals(3, list.getCount());
		// 10009's row, due and showing the status icon, reused for the started 10010 hides it.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.GONE, row.findViewById(R.id.row_today_status).getVisibility());
		run("tap row_today_schedule_markStartBtn 1");
		assertEquals("The trip for job 10010 has already been started.", dialogMessage());
		run("tap \"Ok\"", "tap row_today_schedule_markStartBtn 0");
		assertEquals("The trip for job 10009 has been started.", dialogMessage());
		run("tap \"Ok\"", "tap row_today_schedule_markCompleteBtn 0");
		assertEquals("Please give your feedback for job 10009.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof FeedbackActivity);
		assertTrue(view("ll_TimeMet_main").isShown());
		assertFalse(view("ll_Actual_main").isShown());
		run("tap feedback_flightTimeMet_llText", "tap \"Set\"", "tap feedback_btnViewSubmit");
		assertEquals("Thank you, your feedback for job 10009 has been saved and the job is completed.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof PendingMarkCompleteActivity);
		assertEquals(2, ((ListView) view("pending_mark_complete_list")).getCount());
	}
}
