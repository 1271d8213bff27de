/*
 * Opens feedback from the info icon of a completed job and checks which rows each service type
 * shows, the order in which submit asks for missing times, and the text of the saved message. On
 * the Completed tab, row 1 is hourly job 10019 and row 0 is transfer job 10006.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Feedback from the info icon of a completed job's detail: the rows its service type asks for,
 * the date-time pickers, the required rows and the submit the server keeps.
 */
public class FeedbackActivityTest extends DriverAppTest {

	@Test
	public void hourlyFeedbackFromTheDetailAsksForStartAndEndOnly() throws Exception {
		signIn("john", "john123");
		// Completed today: 10006 transfer, 10019 hourly.
		run("tap today_layout_completedBtn", "tap row_today_schedule_header 1", "tap cameraImageView");
		assertTrue(top() instanceof FeedbackActivity);
		assertTrue(shown("ll_Start_main"));
		assertTrue(shown("ll_End_main"));
		assertFalse(shown("ll_Actual_main"));
		assertFalse(shown("ll_TimeMet_main"));
		assertFalse(shown("ll_feedback_textWaiting"));
		assertFalse(shown("ll_feedback_textExtraStop"));
		run("tap feedback_btnViewSubmit");
		assertEquals("Please enter start time.", dialogMessage());
		// Dates are typed as year-month-day with an unpadded month. The field then shows them
		// padded, with seconds at zero, so 2026-3-4 and 6:30 become "2026-03-04 06:30:00".
		run("tap \"Ok\"", "tap feedback_start", "type date_time_picker_date 2026-3-4", "type date_time_picker_time 6:30",
				"tap \"Set\"", "tap feedback_btnViewSubmit");
		assertEquals("Please enter end time.", dialogMessage());
		run("tap \"Ok\"", "tap feedback_ending", "type date_time_picker_date 2026-3-4", "type date_time_picker_time 14:05",
				"tap \"Set\"");
		// Both fields are checked only after the end time is set, which shows that the start value
		// survives the second picker dialog.
		assertEquals("2026-03-04 06:30:00", text("feedback_start_editText"));
		assertEquals("2026-03-04 14:05:00", text("feedback_end_editText"));
		run("type feedback_editText Client asked for an extra hour", "tap feedback_btnViewSubmit");
		assertEquals("Thank you, your feedback for job 10019 has been saved.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof JobDetailActivity);
	}

	@Test
	public void transferFeedbackAsksForTheTimeMetAndAmounts() throws Exception {
		signIn("john", "john123");
		run("tap today_layout_completedBtn", "tap row_today_schedule_header 0", "tap cameraImageView");
		assertFalse(shown("ll_Actual_main"));
		assertFalse(shown("ll_Start_main"));
		assertTrue(shown("ll_feedback_textWaiting"));
		assertTrue(shown("ll_feedback_textExtraStop"));
		run("tap feedback_btnViewSubmit");
		assertEquals("Please enter time met with customer.", dialogMessage());
		// Pressing Set without typing keeps the picker's starting values, and that is enough to
		// pass the time-met check. The two spinner picks, positions 3 and 12, then let the submit
		// go through.
		run("tap \"Ok\"", "tap feedback_flightTimeMet_llText", "tap \"Set\"", "pick feedback_spinnerState 3",
				"pick feedback_spinnerState2 12", "tap feedback_btnViewSubmit");
		assertEquals("Thank you, your feedback for job 10006 has been saved.", dialogMessage());
	}
}
