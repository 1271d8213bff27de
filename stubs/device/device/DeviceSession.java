/*
 * Stand-in for the phone, on Robolectric: the session the README's start command runs. It starts
 * the app on a Device, prints the screen and reads commands from standard input.
 */
package device;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * One session on the phone. Commands, one a line, each followed by the screen:
 * <pre>
 * type ID TEXT          types TEXT into the EditText ID (a DatePicker takes Y-M-D, a TimePicker H:M)
 * tap ID [ROW]          taps view ID; with ROW (0-based), the view ID in that row of the shown list,
 *                       or the row itself when ID is the list
 * tap "TEXT"            taps the open dialog's button (or a button on the screen) with that text
 * pick ID N             selects item N of spinner ID
 * back                  the back key
 * allow                 grants what the permission prompt asks
 * at LAT LNG            the device's GPS position
 * push KEY=VALUE ...    a data message from the push service (values may be "quoted")
 * notes                 lists the posted notifications
 * tapnote N             taps notification N
 * screenoff             turns the screen off
 * open                  taps the app's launcher icon
 * install PACKAGE       installs another app (by package name) that the app looks for
 * wait SECONDS          lets that much time pass
 * quit
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebView.class)
public class DeviceSession {

	@Test
	public void session() throws Exception {
		Device device = new Device();
		device.start();
		System.out.print(device.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			try {
				device.run(line);
			} catch (Device.Refused e) {
				System.out.println("(" + e.getMessage() + ")");
			} catch (Throwable e) {
				System.out.println("(the app failed:)");
				e.printStackTrace(System.out);
			}
			System.out.print(device.screen());
		}
	}

	/** Runs the session outside Maven: java ... device.DeviceSession */
	public static void main(String[] args) {
		Result result = new JUnitCore().run(DeviceSession.class);
		for (Failure failure : result.getFailures()) {
			failure.getException().printStackTrace();
		}
		System.out.flush();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
