package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import device.Device;
import device.DeviceWebView;

/**
 * Base of the app's tests: a fresh web service stand-in (stubs/server, its seeded state) and the
 * phone (stubs/device) on the sign-in screen, as the start command has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebView.class)
public abstract class DriverAppTest {

	protected Device device;

	@Before
	public void startApp() throws Exception {
		restartStandIn();
		device = new Device();
		device.start();
	}

	/**
	 * The job list's 15-minute refresh timer runs on a thread of its own, and the static
	 * JobDetailActivity.msJobDetailActivity outlives the test: both are ended so that they cannot
	 * act in a later test.
	 */
	@After
	public void stopStaticState() {
		if (JobListActivity.msJobListActivity != null) {
			JobListActivity.msJobListActivity.stoptimertask();
		}
		if (JobDetailActivity.msJobDetailActivity != null) {
			JobDetailActivity.msJobDetailActivity.finish();
			device.settle();
		}
	}

	/** Restarts the stand-in (fresh seed state, sessions gone); settings such as LATEST_VERSION=2.0 go into its environment. */
	protected static void restartStandIn(String... settings) throws Exception {
		ProcessBuilder server = new ProcessBuilder("stubs/server/start.sh", "--restart")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT);
		for (String setting : settings) {
			server.environment().put(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		}
		assertEquals("stand-in restart", 0, server.start().waitFor());
	}

	/** Stops the stand-in, so that the app's next request fails as on a lost connection. */
	protected static void stopStandIn() throws Exception {
		assertEquals("stand-in stop", 0, new ProcessBuilder("stubs/server/stop.sh")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	/** Runs start-command lines on the phone (see device.DeviceSession), each until the app is quiet. */
	protected void run(String... lines) throws Exception {
		for (String line : lines) {
			device.run(line);
		}
	}

	/** Signs a seeded driver in from the sign-in screen. */
	protected void signIn(String userName, String password) throws Exception {
		run("allow", "type login_userName_editText " + userName, "type login_password_editText " + password,
				"tap login_login_btn");
	}

	protected Activity top() {
		return device.top();
	}

	protected View view(String idName) {
		Activity activity = top();
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id",
				activity.getPackageName()));
	}

	protected String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	protected boolean shown(String idName) {
		return view(idName).isShown();
	}

	/**
	 * The message of the alert dialog on the screen, or null; the progress dialogs of a list reload
	 * that follows the alert are passed over.
	 */
	protected static String dialogMessage() {
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(i);
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return shadowOf((AlertDialog) dialog).getMessage().toString();
			}
		}
		return null;
	}
}
