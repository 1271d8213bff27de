/*
 * Exercises the profile screen opened from the job list: editing and saving profile fields,
 * changing the password, requesting a statement of account for a date range, and signing out.
 * openProfile signs in and taps the profile button, and pickDate sets one date dialog. Some tests
 * call WebRequest directly to check or end the server's session behind the app's back.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.telnovan.utils.AppConstants;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The profile (ProfileActivity, from the job list): profile and vehicle type, password change,
 * statement of account and its e-mail, sign out.
 */
public class ProfileActivityTest extends DriverAppTest {

	private void openProfile() throws Exception {
		signIn("john", "john123");
		run("tap job_list_profileBtn");
	}

	private String selectedVehicle() {
		// The vehicle spinner's items are Strings, so the selected item is cast directly.
		return (String) ((Spinner) view("profile_spinnerVehType")).getSelectedItem();
	}

	/** Picks a date in the dialog the From or To button opens. */
	private void pickDate(String buttonId, LocalDate date) throws Exception {
		run("tap " + buttonId, "type datePicker " + date, "tap \"OK\"");
	}

	@Test
	public void editedProfileIsSavedAndShownAfterReopening() throws Exception {
		openProfile();
		assertEquals("John", text("profile_edtFirstName"));
		assertEquals("SGX1234A", text("profile_edtCarPlate"));
		assertEquals("Mercedes-Benz E-Class", selectedVehicle());
		assertNotNull("photo", ((ImageView) view("profile_image")).getDrawable());

		// Item 2 is the third entry, read back as Toyota Alphard after reopening.
		run("type profile_edtVehColor Blue", "pick profile_spinnerVehType 2", "tap profile_btnUpdate");
		assertEquals(AppConstants.MSG_PROFILE_UPDATED, dialogMessage());
		// Kept before leaving, so its result code can still be read after back finishes it.
		Activity profile = top();
		run("tap \"Ok\"", "back");
		assertEquals(133, shadowOf(profile).getResultCode());
		assertTrue(top() instanceof JobListActivity);

		run("tap job_list_profileBtn");
		assertEquals("Blue", text("profile_edtVehColor"));
		assertEquals("Toyota Alphard", selectedVehicle());
	}

	@Test
	public void passwordChangeNeedsTheCurrentOneAndTheNewOneSignsIn() throws Exception {
		openProfile();
		// The confirmation differs from the new password only in letter case.
		run("tap profile_btnChangePassword", "type updated_password_EdtCurrent john123",
				"type updated_password_edtNew newpass1", "type updated_password_edtConfirm NEWPASS1",
				"tap updated_password_btnSubmit");
		assertEquals("New password & confirm password should be same.", dialogMessage());

		// Only the current and confirmation fields are retyped; the new one still holds newpass1,
		// so now only the current password is wrong.
		run("tap \"Ok\"", "type updated_password_EdtCurrent wrong", "type updated_password_edtConfirm newpass1",
				"tap updated_password_btnSubmit");
		assertEquals("Your current password is incorrect.", dialogMessage());
		run("tap \"Ok\"");
		// The change-password form is gone after this dialog and has to be opened and filled in
		// again.
		assertTrue(top() instanceof ProfileActivity);

		run("tap profile_btnChangePassword", "type updated_password_EdtCurrent john123",
				"type updated_password_edtNew newpass1", "type updated_password_edtConfirm newpass1",
				"tap updated_password_btnSubmit");
		assertEquals("Your password has been changed.", dialogMessage());

		// Signed out, the permissions are granted already.
		run("tap \"Ok\"", "tap profile_btnLogout", "tap \"Yes\"", "type login_userName_editText john",
				"type login_password_editText john123", "tap login_login_btn");
		assertEquals("Invalid user name or password.", dialogMessage());
		run("tap \"Ok\"", "type login_password_editText newpass1", "tap login_login_btn");
		assertTrue(top() instanceof JobListActivity);
	}

	@Test
	public void statementShowsBalancesAndEntriesAndIsSentByEmail() throws Exception {
		openProfile();
		// Seeded entries of john fall 95 to 2 days back; from 40 days back six are in the range.
		pickDate("profile_btnFromDate", LocalDate.now().minusDays(40));
		run("tap profile_btnStatement");
		assertTrue(top() instanceof SOAReportsActivity);
		assertEquals("595.84", text("soa_txt_begin"));
		assertEquals("2219.34", text("soa_txt_end"));
		ListView list = (ListView) view("soa_listview");
		assertEquals(6, list.getAdapter().getCount());

		run("tap soa_txt_share");
		// The message is built from LocalDate's ISO form, and its count of 6 matches the list
		// rows.
		assertEquals("Your statement of account from " + LocalDate.now().minusDays(40) + " to " + LocalDate.now()
				+ " (6 transaction(s)) has been sent to john.lim@fleetride.example.", dialogMessage());
	}

	@Test
	public void dateRangeAllowsOneDayAndRefusesToBeforeFrom() throws Exception {
		openProfile();
		// Both dates start at today: no entries, both balances the whole account, nothing to share.
		run("tap profile_btnStatement");
		assertTrue(top() instanceof SOAReportsActivity);
		assertEquals("2219.34", text("soa_txt_begin"));
		assertEquals("2219.34", text("soa_txt_end"));
		// With no entries the list has no adapter at all, and the share tap opens no dialog.
		assertNull(((ListView) view("soa_listview")).getAdapter());
		run("tap soa_txt_share");
		assertNull(dialogMessage());

		run("back");
		// To set to yesterday is before From (today), so the statement is refused and the profile
		// stays on top.
		pickDate("profile_btnToDate", LocalDate.now().minusDays(1));
		run("tap profile_btnStatement");
		assertEquals(AppConstants.WARN_DATE_MSG, dialogMessage());
		assertTrue(top() instanceof ProfileActivity);
	}

	@Test
	public void signOutEndsTheSessionAndReturnsToSignIn() throws Exception {
		openProfile();
		Context context = RuntimeEnvironment.getApplication();
		// Saved before sign-out so the ended session can be queried afterwards.
		String session = PreferenceUtils.getSessionID(context);
		run("tap profile_btnLogout");
		assertEquals(AppConstants.MSG_APP_LOG_OUT, dialogMessage());
		// Answering No keeps the driver signed in on the profile.
		run("tap \"No\"");
		assertTrue(top() instanceof ProfileActivity);

		run("tap profile_btnLogout", "tap \"Yes\"");
		assertTrue(top() instanceof LoginActivity);
		assertEquals("", PreferenceUtils.getDriverID(context));

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("DrvID", "D101"));
		params.add(new BasicNameValuePair("SessionId", session));
		// The server reports an authorize value of "0" for the old session after sign-out.
		assertEquals("0", new JSONObject(WebRequest.getProfile(params)).getJSONObject("response")
				.getString("authorize"));
	}

	@Test
	public void sessionEndedElsewhereShowsSessionExpired() throws Exception {
		signIn("john", "john123");
		Context context = RuntimeEnvironment.getApplication();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("DrvID", PreferenceUtils.getDriverID(context)));
		params.add(new BasicNameValuePair("SessionId", PreferenceUtils.getSessionID(context)));
		// The session is ended on the server while the app still holds it, so its next profile
		// request finds it expired.
		WebRequest.doLogOut(params);

		run("tap job_list_profileBtn");
		assertEquals("Your session is expired, Please login again to continue.", dialogMessage());
		run("tap \"Ok\"");
		assertTrue(top() instanceof LoginActivity);
	}
}
