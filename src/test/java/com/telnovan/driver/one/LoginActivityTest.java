/*
 * Signs in through the login screen and checks both the stored preferences and the screen that
 * follows; blank fields and refused credentials leave LoginActivity on top.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telnovan.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in: the session is stored and the job list opens; refusals keep the driver on the screen.
 */
public class LoginActivityTest extends DriverAppTest {

	@Test
	public void signInStoresSessionAndOpensJobList() throws Exception {
		signIn("john", "john123");
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(top() instanceof JobListActivity);
		// A successful sign-in stores driver ID D101, a non-empty session and the driver type.
		assertEquals("D101", PreferenceUtils.getDriverID(context));
		assertFalse(PreferenceUtils.getSessionID(context).isEmpty());
		assertEquals("Individual", PreferenceUtils.getDriverType(context));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
		// A blank user name is checked first, then a blank password, each with its own dialog.
		run("tap login_login_btn");
		assertEquals("Please enter user name.", dialogMessage());
		run("tap \"Ok\"", "type login_userName_editText john", "tap login_login_btn");
		assertEquals("Please enter password.", dialogMessage());
		assertTrue(top() instanceof LoginActivity);
	}

	@Test
	public void refusedCredentialsShowTheServerMessage() throws Exception {
		signIn("john", "wrong");
		assertEquals("Invalid user name or password.", dialogMessage());
		assertTrue(top() instanceof LoginActivity);
		// A refused sign-in stores no session; the preference reads as an empty string.
		assertEquals("", PreferenceUtils.getSessionID(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void forgotPasswordOffersTheSupportCall() throws Exception {
		run("tap login_forgotPassword", "tap \"OK\"");
		// The dial intent is only recorded among the intents that left the app, not carried out.
		assertTrue(device.leftIntents().toString(), device.leftIntents().toString().contains("tel:0065 55501234"));
	}
}
