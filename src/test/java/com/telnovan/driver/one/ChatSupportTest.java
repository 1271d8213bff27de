/*
 * Drives the chat screen for a signed-in driver and checks it through the log of requests leaving
 * the phone, which web() joins into one string. The first test takes the thread query from the
 * chat page's GET and expects the same URL, encoded, in the POST sent on closing. The second opens
 * a chat from a push note whose page answers 404, and expects the error to be posted and the job
 * list back on top. The third sends a subresource error straight to the page's WebViewClient and
 * expects no report.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;

/**
 * Chat support: the chat screen loads the support page for the driver and tells the chat service
 * when it is closed.
 */
public class ChatSupportTest extends DriverAppTest {

	private static final String CHAT_ROOM = "https://portal.example/Modules/DriverPortal/Reservation/DriverChatRoom.aspx?";

	@Test
	public void chatFromJobDetailLoadsTheDriversPageAndClosingPostsStatusOff() throws Exception {
		signIn("john", "john123");
		run("tap row_today_schedule_header 1", "tap job_list_chat_support");
		assertTrue(top() instanceof TelnovanWebViewActivity);
		// The regex keeps only the captured query, so loaded becomes for example
		// "threadId=<digits>_D101&DriverID=D101". If no line matches, replaceAll returns the whole
		// log unchanged and the startsWith check fails.
		String loaded = web().replaceAll("(?s).*web: GET " + quote(CHAT_ROOM) + "(threadId=\\d+_D101&DriverID=D101) -> 200.*", "$1");
		assertTrue(web(), loaded.startsWith("threadId="));

		run("tap profile_backBtn");
		assertTrue(top() instanceof JobDetailActivity);
		assertTrue(web(), web().contains("web: POST https://support.example/chat.aspx [url="
				+ URLEncoder.encode(CHAT_ROOM + loaded, "UTF-8") + "&message=D101&status=off] -> 200"));
	}

	@Test
	public void chatPageThatFailsToLoadIsReportedAndTheChatCloses() throws Exception {
		signIn("john", "john123");
		String chat = CHAT_ROOM + "threadId=T9&DriverID=D999";
		run("push message=\"Support wants to talk\" type=chat chat_url=" + chat, "tapnote 0");
		assertTrue(web(), web().contains("web: GET " + chat + " -> 404"));
		assertTrue(web(), web().contains("web: POST https://support.example/chat.aspx [url="
				+ URLEncoder.encode(chat, "UTF-8") + "&message=Not+Found] -> 200"));
		assertTrue(top() instanceof JobListActivity);
	}

	@Test
	public void imageOfTheChatPageThatFailsToLoadLeavesTheChatOpen() throws Exception {
		signIn("john", "john123");
		run("tap job_list_chat_support");
		WebView page = (WebView) view("web_view_section");
		// The proxy answers false for isForMainFrame and null for every other method, so the error
		// reads as one for an image or other subresource rather than for the page itself.
		WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
		shadowOf(page).getWebViewClient().onReceivedError(page, image, new WebResourceError() {
			public int getErrorCode() {
				return WebViewClient.ERROR_FILE_NOT_FOUND;
			}

			public CharSequence getDescription() {
				return "net::ERR_FILE_NOT_FOUND";
			}
		});
		device.settle();
		assertTrue(top() instanceof TelnovanWebViewActivity);
		assertFalse(web(), web().contains("support.example"));
	}

	private String web() {
		List<String> left = device.leftIntents();
		return String.join("\n", left);
	}

	/**
	 * Quoting makes the dots and the question mark in CHAT_ROOM match literally.
	 */
	private static String quote(String text) {
		return java.util.regex.Pattern.quote(text);
	}
}
