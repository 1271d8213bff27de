/*
 * Checks in the server's log file that a position fix sent after sign-in reaches the location
 * tracking call with the driver's ID and coordinates, while a fix given before sign-in does not.
 */
package com.telnovan.driver.one;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Location tracking: once signed in, each new position of the device goes to the server.
 */
public class LocationTrackingTest extends DriverAppTest {

	@Test
	public void newPositionIsReportedAfterSignIn() throws Exception {
		// Only log text written after this length is searched, so entries from earlier tests
		// cannot match.
		int logStart = Files.readAllBytes(Paths.get("target/server.log")).length;
		run("at 1.2901 103.852");
		signIn("john", "john123");
		run("at 1.3521 103.8198");
		String log = new String(Files.readAllBytes(Paths.get("target/server.log"))).substring(logStart);
		assertTrue(log.contains("Driver-Location-Tracking.aspx [DriverID=D101, latitude=1.3521, longitude=103.8198"));
		// The fix set before sign-in must not appear.
		assertFalse(log.contains("latitude=1.2901"));
	}
}
