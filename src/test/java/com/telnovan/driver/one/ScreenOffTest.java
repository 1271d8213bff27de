package com.telnovan.driver.one;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screen off sends the app to the back; the launcher icon brings it back where it was.
 */
public class ScreenOffTest extends DriverAppTest {

	@Test
	public void screenOffSendsTheAppToTheBack() throws Exception {
		signIn("john", "john123");
		run("tap job_list_notification_list", "screenoff");
		assertNull(top());
		run("open");
		assertTrue(top() instanceof NotificationList);
	}
}
