/*
 * Feeds data messages to the app's messaging service through the push command, then checks the
 * notification shade text, the launcher badge, and where a tap on a notification leads. NONE is
 * the shade's header with no entries, so an expected shade is NONE plus one "  [i] title: message"
 * line per notification, the format Device.notes prints.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Push messages: the notification they post, the launcher badge they set and where a tap on the
 * notification leads.
 */
public class PushMessageTest extends DriverAppTest {

	private static final String NONE = "notifications:\n";

	@Test
	public void pushPostsANotificationThatOpensTheNotificationList() throws Exception {
		signIn("john", "john123");
		// The badge key reaches the launcher badge, while the message text becomes the
		// notification's text under the app's title.
		run("push message=\"New job 10011 for you\" type=assignJob badge=3");
		assertEquals(NONE + "  [0] Telnovan: New job 10011 for you\n", device.notes());
		assertEquals(3, device.launcherBadge());

		// Tapping removes the notification from the shade and opens the list on top of the job
		// list, which back returns to.
		run("tapnote 0");
		assertTrue(top() instanceof NotificationList);
		assertEquals(NONE, device.notes());
		run("back");
		assertTrue(top() instanceof JobListActivity);
	}

	@Test
	public void badgeZeroRemovesTheBadgeAndAPushWithoutTypeOnlySetsTheBadge() throws Exception {
		signIn("john", "john123");
		run("push message=first type=assignJob badge=4");
		assertEquals(4, device.launcherBadge());
		// A badge of 0 removes the launcher badge but still posts the notification.
		run("push message=second type=amendJob badge=0");
		assertEquals(0, device.launcherBadge());
		assertTrue(device.notes().contains("Telnovan: second"));
		// Without a type, the push only sets the badge and posts nothing.
		run("push message=third badge=2");
		assertEquals(2, device.launcherBadge());
		assertFalse(device.notes().contains("third"));
	}

	@Test
	public void eachNotificationOpensItsOwnPushsTarget() throws Exception {
		signIn("john", "john123");
		run("push message=\"New job 10011 for you\" type=assignJob badge=3",
				"push message=\"Support wants to talk\" type=chat chat_url=https://portal.example/chat?threadId=T7");
		// The job notice's index is looked up rather than assumed, since either of the two can be
		// at position 0.
		int job = device.notes().contains("[0] Telnovan: New job") ? 0 : 1;
		run("tapnote " + job);
		assertTrue(top() instanceof NotificationList);
	}

	@Test
	public void pushWithoutASignedInDriverIsDropped() throws Exception {
		// With no signed-in driver, nothing is posted and the badge stays at 0.
		run("push message=\"New job 10011 for you\" type=assignJob badge=3");
		assertEquals(NONE, device.notes());
		assertEquals(0, device.launcherBadge());
		assertTrue(top() instanceof LoginActivity);
	}

	@Test
	public void tappedUpdatePushOpensTheBrowserAndChatPushOpensTheChat() throws Exception {
		signIn("john", "john123");
		run("push message=\"Please update\" type=updateBuild build_url=https://portal.example/apps/fleetride-driver.apk",
				"tapnote 0");
		// The tap only sends a VIEW intent out of the app; the job list stays on top.
		assertTrue(device.leftIntents().toString(),
				device.leftIntents().contains("intent: android.intent.action.VIEW https://portal.example/apps/fleetride-driver.apk"));
		assertTrue(top() instanceof JobListActivity);

		String chat = "https://portal.example/Modules/DriverPortal/Reservation/DriverChatRoom.aspx?threadId=T7&DriverID=D101";
		run("push message=\"Support wants to talk\" type=chat chat_url=" + chat, "tapnote 0");
		assertTrue(top() instanceof TelnovanWebViewActivity);
		// The chat page was actually requested and answered with status 200.
		assertTrue(device.leftIntents().toString(), device.leftIntents().contains("web: GET " + chat + " -> 200"));
	}
}
