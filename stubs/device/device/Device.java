/*
 * Stand-in for the phone, on Robolectric: its screen, touch, keyboard, permission prompt, camera,
 * push delivery, GPS, notification shade, launcher badge and task list, driven by text commands.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone the app runs on. It launches the app's launcher activity, keeps the task's activities
 * as a stack (following the ones the app starts and finishes), plays the apps outside it (the
 * camera answers, other intents are only recorded), runs commands and prints the screen.
 * In a Robolectric test: new Device(), start(), run("tap ..."), screen(). WebViews load pages only
 * with @Config(shadows = DeviceWebView.class); the camera writes through Robolectric's
 * ParcelFileDescriptor, which needs --add-opens java.base/java.io=ALL-UNNAMED on Java 17.
 */
public class Device {

	private static final long SETTLE_TIMEOUT = 60 * 1000;

	/** Page loads of WebViews (DeviceWebView) waiting for the web engine: view, url, post data. */
	private static final List<Object[]> sPageLoads = new ArrayList<Object[]>();

	/** A command the screen does not allow, such as a tap on a view that is not shown. */
	public static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	/** An activity of the task, and who started it for a result. */
	private static class Entry {
		ActivityController<? extends Activity> mController;
		ComponentName mComponent;
		Intent mIntent;
		Activity mCaller;
		int mRequestCode;
		boolean mResumed;
		boolean mStopped;
	}

	private final Application mApp;
	private final String mPackage;
	private final List<Entry> mStack = new ArrayList<Entry>();
	private final List<String> mLeft = new ArrayList<String>();
	private final Map<Object, Boolean> mAnswered = new IdentityHashMap<Object, Boolean>();
	private final AtomicInteger mBusy = new AtomicInteger();
	private final ShadowLooper mMainLooper = shadowOf(Looper.getMainLooper());
	private boolean mInBackground;
	private int mToastCount;
	private int mBadge;
	private int mShownBadge;

	public Device() {
		mApp = RuntimeEnvironment.getApplication();
		mPackage = mApp.getPackageName();
		// AsyncTasks run one after another on a real thread, counted so commands can wait for them.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(final Runnable task) {
				mBusy.incrementAndGet();
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						try {
							task.run();
						} finally {
							mBusy.decrementAndGet();
						}
					}
				});
			}
		});
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The launcher: the app's icon badge, as ShortcutBadger's broadcast sets it (0 removes it).
		mApp.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mBadge = intent.getIntExtra("badge_count", 0);
			}
		}, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"), Context.RECEIVER_EXPORTED);
	}

	/** Taps the app's launcher icon: starts the launcher activity, or brings the task back. */
	public void start() {
		if (mStack.isEmpty()) {
			launch(mApp.getPackageManager().getLaunchIntentForPackage(mPackage), null, -1);
		} else if (mInBackground) {
			mInBackground = false;
			resume(mStack.get(mStack.size() - 1));
		}
		settle();
	}

	/** The activity on the screen, or null when the home screen shows. */
	public Activity top() {
		return mStack.isEmpty() || mInBackground ? null : mStack.get(mStack.size() - 1).mController.get();
	}

	/** The count on the app's launcher icon; 0 when it has no badge. */
	public int launcherBadge() {
		return mBadge;
	}

	/** What left the app (intents, camera, web pages) since the screen was last printed. */
	public List<String> leftIntents() {
		return mLeft;
	}

	/** Runs one command line (see DeviceSession for the list) and waits until the app is quiet. */
	public void run(String line) throws Exception {
		List<String> words = split(line);
		String cmd = words.isEmpty() ? "" : words.get(0);
		String rest = line.trim().substring(cmd.length()).trim();
		if (cmd.equals("type") && words.size() >= 2) {
			type(words.get(1), unquote(rest.substring(words.get(1).length()).trim()));
		} else if (cmd.equals("tap") && rest.startsWith("\"")) {
			tapText(unquote(rest));
		} else if (cmd.equals("tap") && (words.size() == 2 || words.size() == 3)) {
			tap(words.get(1), words.size() == 3 ? Integer.parseInt(words.get(2)) : -1);
		} else if (cmd.equals("pick") && words.size() == 3) {
			pick(words.get(1), Integer.parseInt(words.get(2)));
		} else if (cmd.equals("back")) {
			back();
		} else if (cmd.equals("allow")) {
			allow();
		} else if (cmd.equals("at") && words.size() == 3) {
			at(Double.parseDouble(words.get(1)), Double.parseDouble(words.get(2)));
		} else if (cmd.equals("push")) {
			push(words.subList(1, words.size()));
		} else if (cmd.equals("notes")) {
			System.out.print(notes());
		} else if (cmd.equals("tapnote") && words.size() == 2) {
			tapNote(Integer.parseInt(words.get(1)));
		} else if (cmd.equals("screenoff")) {
			mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		} else if (cmd.equals("open")) {
			start();
		} else if (cmd.equals("install") && words.size() == 2) {
			install(words.get(1));
		} else if (cmd.equals("wait") && words.size() == 2) {
			waitFor(Double.parseDouble(words.get(1)));
		} else {
			throw new Refused("unknown command: " + line);
		}
		settle();
	}

	// ---- commands

	/** Types into an EditText, replacing its text; a DatePicker takes Y-M-D, a TimePicker H:M. */
	public void type(String id, String text) {
		View view = find(id);
		if (view instanceof DatePicker) {
			String[] ymd = text.split("-");
			((DatePicker) view).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
					Integer.parseInt(ymd[2]));
		} else if (view instanceof TimePicker) {
			String[] hm = text.split(":");
			((TimePicker) view).setHour(Integer.parseInt(hm[0]));
			((TimePicker) view).setMinute(Integer.parseInt(hm[1]));
		} else if (view instanceof EditText && view.isEnabled()) {
			view.requestFocus();
			((EditText) view).setText(text);
		} else {
			throw new Refused(id + " takes no typing");
		}
	}

	/** Taps a view by id name; with a row, the view of that id in that row of the shown list. */
	public void tap(String id, int row) {
		if (row < 0) {
			click(find(id), id);
			return;
		}
		int wanted = idOf(id);
		for (View view : shown(screenRoots())) {
			if (!(view instanceof AdapterView) || view instanceof Spinner) {
				continue;
			}
			AdapterView<?> list = (AdapterView<?>) view;
			View rowView = rowView(list, row);
			if (rowView != null && list.getId() == wanted) {
				list.performItemClick(rowView, row, list.getAdapter().getItemId(row));
				return;
			}
			if (rowView != null && rowView.findViewById(wanted) != null) {
				click(rowView.findViewById(wanted), id);
				return;
			}
		}
		throw new Refused("no row " + row + " with " + id + (dialogs().isEmpty() ? "" : " (a dialog is open)"));
	}

	/** Taps a button by its text: the open dialog's, else one on the screen. */
	public void tapText(String text) {
		for (View view : shown(screenRoots())) {
			if (view instanceof TextView && (view.isClickable() || view.hasOnClickListeners())
					&& text.equalsIgnoreCase(((TextView) view).getText().toString())) {
				click(view, text);
				return;
			}
		}
		throw new Refused("no button \"" + text + "\"");
	}

	/** Selects item N of a spinner. */
	public void pick(String id, int item) {
		View view = find(id);
		if (!(view instanceof Spinner) || item < 0 || item >= ((Spinner) view).getCount()) {
			throw new Refused(id + " has no item " + item);
		}
		((Spinner) view).setSelection(item);
	}

	/** The back key: cancels the open dialog when it may be cancelled, else goes to the activity. */
	public void back() {
		List<Dialog> dialogs = dialogs();
		if (!dialogs.isEmpty()) {
			dialogs.get(0).onBackPressed();
		} else if (top() != null) {
			top().onBackPressed();
		}
	}

	/** Answers the permission prompt: grants all that was asked. */
	public void allow() {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Activity activity = mStack.get(i).mController.get();
			ShadowActivity.PermissionsRequest request = pendingRequest(activity);
			if (request != null) {
				mAnswered.put(request, Boolean.TRUE);
				shadowOf(mApp).grantPermissions(request.requestedPermissions);
				// All PERMISSION_GRANTED (0).
				int[] results = new int[request.requestedPermissions.length];
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
				return;
			}
		}
		throw new Refused("no permission prompt");
	}

	/** The device's position: a fix on the GPS provider. */
	public void at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager()).simulateLocation(location);
	}

	/** Hands the app's messaging service a data message, as Google Play services would. */
	public void push(List<String> pairs) throws Exception {
		Bundle data = new Bundle();
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			data.putString(pair.substring(0, eq), pair.substring(eq + 1));
		}
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(mPackage);
		ResolveInfo info = mApp.getPackageManager().queryIntentServices(event, 0).get(0);
		ServiceController<? extends FirebaseMessagingService> service = Robolectric.buildService(
				Class.forName(info.serviceInfo.name).asSubclass(FirebaseMessagingService.class), event).create();
		service.get().onMessageReceived(new RemoteMessage(data));
		settle();
		service.destroy();
		System.out.print(notes());
	}

	/** The notification shade. */
	public String notes() {
		StringBuilder out = new StringBuilder("notifications:\n");
		StatusBarNotification[] posted = shadowOf(notificationManager()).getActiveNotifications();
		for (int i = 0; i < posted.length; i++) {
			Bundle extras = posted[i].getNotification().extras;
			out.append("  [").append(i).append("] ").append(extras.getCharSequence(Notification.EXTRA_TITLE))
					.append(": ").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		return out.toString();
	}

	/** Taps notification N: the system sends its content intent and clears it if auto-cancel. */
	public void tapNote(int index) {
		StatusBarNotification[] posted = shadowOf(notificationManager()).getActiveNotifications();
		if (index < 0 || index >= posted.length) {
			throw new Refused("no notification " + index);
		}
		Notification notification = posted[index].getNotification();
		if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notificationManager().cancel(posted[index].getTag(), posted[index].getId());
		}
		PendingIntent content = notification.contentIntent;
		if (shadowOf(content).isActivity()) {
			for (Intent intent : shadowOf(content).getSavedIntents()) {
				launch(intent, null, -1);
			}
		} else if (shadowOf(content).isBroadcast()) {
			mApp.sendBroadcast(shadowOf(content).getSavedIntent());
		}
	}

	/** Installs another app, by package name, for the app's checks of what is installed. */
	public void install(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		shadowOf(mApp.getPackageManager()).installPackage(app);
	}

	/** Lets time pass: the main looper's clock and, for the app's Timer threads, real time. */
	public void waitFor(double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		for (long now = System.currentTimeMillis(); now < end; now = System.currentTimeMillis()) {
			long step = Math.min(100, end - now);
			Thread.sleep(step);
			mMainLooper.idleFor(Duration.ofMillis(step));
			follow();
		}
	}

	// ---- the main thread, background work, the task

	/** Runs the main looper and follows the task until the app and its AsyncTasks are quiet. */
	public void settle() {
		long deadline = System.currentTimeMillis() + SETTLE_TIMEOUT;
		while (System.currentTimeMillis() < deadline) {
			mMainLooper.idle();
			if (!follow() && mMainLooper.isIdle()) {
				if (mBusy.get() == 0) {
					return;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		System.out.println("(the app is still busy after " + SETTLE_TIMEOUT / 1000 + " s)");
	}

	/** Follows started and finished activities, page loads, a task sent back; true on a change. */
	private boolean follow() {
		boolean changed = false;
		// Robolectric keeps one list for the whole app, newest last.
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		for (ShadowActivity.IntentForResult next = shadowOf(mApp).getNextStartedActivityForResult(); next != null;
				next = shadowOf(mApp).getNextStartedActivityForResult()) {
			started.add(next);
		}
		shadowOf(mApp).clearNextStartedActivities();
		Collections.reverse(started);
		for (ShadowActivity.IntentForResult next : started) {
			launch(next.intent, mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).mController.get(),
					next.requestCode);
			changed = true;
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Entry entry = mStack.get(i);
			Activity activity = entry.mController.get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				boolean wasTop = i == mStack.size() - 1;
				mStack.remove(i);
				pause(entry);
				if (entry.mRequestCode >= 0 && entry.mCaller != null && !entry.mCaller.isDestroyed()) {
					shadowOf(entry.mCaller).receiveResult(entry.mIntent, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
				if (wasTop && !mStack.isEmpty() && !mInBackground) {
					resume(mStack.get(mStack.size() - 1));
				}
				destroy(entry);
				changed = true;
			}
		}
		while (!sPageLoads.isEmpty()) {
			Object[] load = sPageLoads.remove(0);
			web((WebView) load[0], (String) load[1], (byte[]) load[2]);
			changed = true;
		}
		if (!mStack.isEmpty() && shadowOf(mStack.get(mStack.size() - 1).mController.get()).isTaskMovedToBack()) {
			// moveTaskToBack: the home screen shows; the flag is cleared to see the next one.
			setField(shadowOf(mStack.get(mStack.size() - 1).mController.get()), "isTaskMovedToBack", false);
			mInBackground = true;
			stop(mStack.get(mStack.size() - 1));
			changed = true;
		}
		if (changed) {
			updateTasks();
		}
		return changed;
	}

	/** Starts an intent as the system would: an app activity, the camera, or another app. */
	private void launch(Intent intent, Activity caller, int requestCode) {
		ComponentName component = intent.getComponent();
		ResolveInfo info = component == null ? mApp.getPackageManager().resolveActivity(intent, 0) : null;
		if (info != null && info.activityInfo != null) {
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
			// The system's permission prompt: printed from the activity's request, answered by allow.
			return;
		}
		if (component == null || !component.getPackageName().equals(mPackage)) {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && caller != null) {
				camera(intent, caller);
			} else {
				mLeft.add("intent: " + describe(intent));
			}
			return;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!mStack.isEmpty()) {
				destroy(mStack.remove(mStack.size() - 1));
			}
		}
		// Started by the app or from a notification, the task comes to the front.
		mInBackground = false;
		Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		if (below != null) {
			pause(below);
		}
		Entry entry = new Entry();
		entry.mComponent = component;
		entry.mIntent = intent;
		entry.mCaller = caller;
		entry.mRequestCode = requestCode;
		try {
			entry.mController = Robolectric.buildActivity(
					Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		mStack.add(entry);
		updateTasks();
		try {
			entry.mController.setup();
			entry.mResumed = true;
		} catch (RuntimeException e) {
			// It crashed while starting: gone, and the one below comes back.
			mStack.remove(entry);
			if (below != null) {
				resume(below);
			}
			updateTasks();
			throw e;
		}
		if (below != null) {
			stop(below);
		}
	}

	/** The camera app: a small JPEG written at EXTRA_OUTPUT, then RESULT_OK to the caller. */
	private void camera(Intent intent, Activity caller) {
		Entry callerEntry = mStack.get(mStack.size() - 1);
		stop(callerEntry);
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		int result = Activity.RESULT_CANCELED;
		try {
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0x3366cc));
			g.fillRect(0, 0, 64, 48);
			g.setColor(Color.WHITE);
			g.fillOval(16, 8, 32, 32);
			g.dispose();
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpeg);
			OutputStream out = mApp.getContentResolver().openOutputStream(output);
			out.write(jpeg.toByteArray());
			out.close();
			result = Activity.RESULT_OK;
			mLeft.add("camera: took a photo (" + jpeg.size() + " bytes) into " + output);
		} catch (Exception e) {
			mLeft.add("camera: could not write " + output + ": " + e);
		}
		shadowOf(caller).receiveResult(intent, result, null);
		resume(callerEntry);
	}

	static void load(WebView view, String url, byte[] postData) {
		sPageLoads.add(new Object[] { view, url, postData });
	}

	/** The web engine: fetches the page (GET, or POST with the data) and tells the WebViewClient. */
	private void web(WebView view, final String url, byte[] postData) {
		String line = "web: " + (postData == null ? "GET " + url : "POST " + url + " [" + new String(postData,
				StandardCharsets.UTF_8) + "]") + " -> ";
		if (shadowOf(view).wasDestroyCalled() || shadowOf(view).getWebViewClient() == null) {
			mLeft.add(line + "not loaded (no WebViewClient)");
			return;
		}
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		WebResourceRequest request = new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return new HashMap<String, String>();
			}
		};
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (postData != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.getOutputStream().write(postData);
			}
			int status = connection.getResponseCode();
			mLeft.add(line + status);
			if (status >= 400) {
				shadowOf(view).getWebViewClient().onReceivedHttpError(view, request, new WebResourceResponse(
						"text/html", "utf-8", status, connection.getResponseMessage(), null, null));
			}
			connection.disconnect();
		} catch (final Exception e) {
			mLeft.add(line + e);
			shadowOf(view).getWebViewClient().onReceivedError(view, request, new WebResourceError() {
				public int getErrorCode() {
					return WebViewClient.ERROR_CONNECT;
				}

				public CharSequence getDescription() {
					return e.toString();
				}
			});
		}
		if (shadowOf(view).getWebViewClient() != null) {
			shadowOf(view).getWebViewClient().onPageFinished(view, url);
		}
	}

	private void pause(Entry entry) {
		if (entry.mResumed) {
			entry.mResumed = false;
			entry.mController.pause();
		}
	}

	private void stop(Entry entry) {
		pause(entry);
		if (!entry.mStopped) {
			entry.mStopped = true;
			entry.mController.stop();
		}
	}

	private void resume(Entry entry) {
		if (entry.mStopped) {
			entry.mStopped = false;
			entry.mController.restart();
		}
		if (!entry.mResumed) {
			entry.mResumed = true;
			entry.mController.resume();
		}
	}

	private void destroy(Entry entry) {
		stop(entry);
		if (!entry.mController.get().isDestroyed()) {
			entry.mController.destroy();
		}
	}

	/** What the ActivityManager reports: the one task, its base and top activities. */
	private void updateTasks() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (!mStack.isEmpty()) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.id = 1;
			task.numActivities = mStack.size();
			task.baseActivity = mStack.get(0).mComponent;
			task.topActivity = mStack.get(mStack.size() - 1).mComponent;
			tasks.add(task);
		}
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	// ---- the screen

	/** The screen as text: activity, views by id, list rows, dialogs, prompt, toast, what left. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Activity top = top();
		if (top == null) {
			out.append(mStack.isEmpty() ? "== home screen (the app is closed)\n"
					: "== home screen (the app is in the background)\n");
		} else {
			out.append("== ").append(top.getClass().getSimpleName()).append('\n');
			views(top.getWindow().getDecorView(), "  ", out);
			List<Dialog> dialogs = dialogs();
			for (int i = dialogs.size() - 1; i >= 0; i--) {
				dialog(dialogs.get(i), out);
			}
			ShadowActivity.PermissionsRequest request = pendingRequest(top);
			if (request != null) {
				out.append("permission prompt:");
				for (String permission : request.requestedPermissions) {
					out.append(' ').append(permission.substring(permission.lastIndexOf('.') + 1));
				}
				out.append('\n');
			}
		}
		if (mBadge != mShownBadge) {
			mShownBadge = mBadge;
			out.append("launcher badge: ").append(mBadge == 0 ? "none" : String.valueOf(mBadge)).append('\n');
		}
		if (ShadowToast.shownToastCount() != mToastCount) {
			mToastCount = ShadowToast.shownToastCount();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		for (String left : mLeft) {
			out.append(left).append('\n');
		}
		mLeft.clear();
		return out.toString();
	}

	/** One line a shown view with an id of the app (and date/time pickers); lists row by row. */
	private void views(View root, String indent, StringBuilder out) {
		List<View> views = new ArrayList<View>();
		shown(root, views);
		for (View view : views) {
			if (isAppId(view.getId()) || view instanceof DatePicker || view instanceof TimePicker) {
				out.append(indent).append(describe(view)).append('\n');
			}
			if (view instanceof AdapterView && !(view instanceof Spinner)) {
				rows((AdapterView<?>) view, indent + "  ", out);
			}
		}
	}

	/** "[N] id "text" | id Class ..." a row: its views with ids (containers that take taps). */
	private void rows(AdapterView<?> list, String indent, StringBuilder out) {
		int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		int first = list.getFirstVisiblePosition();
		int offset = list.getChildCount() == 0 ? 0 : list.getChildAt(0).getTop();
		for (int row = 0; row < count; row++) {
			View rowView = rowView(list, row);
			List<View> views = new ArrayList<View>();
			shown(rowView, views);
			StringBuilder items = new StringBuilder();
			for (View view : views) {
				if (view.getId() != View.NO_ID && (isAppId(view.getId()) || view instanceof TextView)
						&& (!(view instanceof ViewGroup) || view.hasOnClickListeners())) {
					items.append(items.length() == 0 ? " " : " | ").append(name(view.getId())).append(' ')
							.append(view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
									: view.getClass().getSimpleName())
							.append(view.isEnabled() ? "" : " disabled");
				}
			}
			if (items.length() == 0 && rowView != null) {
				items.append(" (").append(rowView.getClass().getSimpleName()).append(')');
			}
			out.append(indent).append('[').append(row).append(']').append(items).append('\n');
		}
		if (list instanceof ListView && count > 0) {
			((ListView) list).setSelectionFromTop(first, offset);
			relayout(list);
		}
	}

	private void dialog(Dialog dialog, StringBuilder out) {
		out.append("dialog:");
		CharSequence title = shadowOf(dialog).getTitle();
		if (title != null && title.length() > 0) {
			out.append(' ').append(title).append(" /");
		}
		if (dialog instanceof AlertDialog) {
			CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
			TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
			if ((message == null || message.length() == 0) && messageView != null && messageView.isShown()) {
				message = messageView.getText();
			}
			if (message != null && message.length() > 0) {
				out.append(' ').append(message);
			}
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
					AlertDialog.BUTTON_NEUTRAL }) {
				TextView button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.isShown() && button.getText().length() > 0) {
					out.append(" [").append(button.getText()).append(']');
				}
			}
		}
		out.append('\n');
		views(dialog.getWindow().getDecorView(), "    ", out);
	}

	/** A view's line: id name, class, text or value, disabled. */
	private String describe(View view) {
		StringBuilder out = new StringBuilder(name(view.getId())).append(' ')
				.append(view.getClass().getSimpleName());
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			out.append(" [").append(spinner.getSelectedItemPosition()).append(" of ").append(spinner.getCount())
					.append("] \"").append(shownText(spinner)).append('"');
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			out.append(" \"").append(text.getText()).append('"');
			if (view instanceof EditText && text.getText().length() == 0 && text.getHint() != null) {
				out.append(" hint \"").append(text.getHint()).append('"');
			}
			if (view instanceof CompoundButton) {
				out.append(((CompoundButton) view).isChecked() ? " checked" : " unchecked");
			}
		} else if (view instanceof DatePicker) {
			DatePicker date = (DatePicker) view;
			out.append(' ').append(date.getYear()).append('-').append(date.getMonth() + 1).append('-')
					.append(date.getDayOfMonth());
		} else if (view instanceof TimePicker) {
			out.append(' ').append(((TimePicker) view).getHour()).append(':')
					.append(((TimePicker) view).getMinute());
		}
		if (!view.isEnabled()) {
			out.append(" disabled");
		}
		return out.toString();
	}

	/** What a spinner shows: the text of its selected view, else its selected item. */
	private static Object shownText(Spinner spinner) {
		List<View> views = new ArrayList<View>();
		shown(spinner.getSelectedView(), views);
		for (View view : views) {
			if (view instanceof TextView) {
				return ((TextView) view).getText();
			}
		}
		return spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem();
	}

	private static String describe(Intent intent) {
		StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			out.append(' ').append(intent.getData());
		}
		if (intent.getType() != null) {
			out.append(" type ").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
			Object value = extras.get(key);
			out.append(' ').append(key).append('=')
					.append(value instanceof Intent ? "(" + describe((Intent) value) + ")" : value);
		}
		return out.toString();
	}

	// ---- finding views

	/** The open dialogs of the screen, topmost first. */
	private List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : top() == null ? Collections.<Dialog>emptyList() : ShadowDialog.getShownDialogs()) {
			Activity owner = activityOf(dialog.getContext());
			if (dialog.isShowing() && (owner == null || owner == top()) && !shown.contains(dialog)) {
				shown.add(0, dialog);
			}
		}
		return shown;
	}

	/** What takes touches: the open dialogs, topmost first, or else the activity. */
	private List<View> screenRoots() {
		List<View> roots = new ArrayList<View>();
		for (Dialog dialog : dialogs()) {
			roots.add(dialog.getWindow().getDecorView());
		}
		if (roots.isEmpty() && top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	/** The shown view with this id name that takes touches. */
	private View find(String id) {
		int wanted = idOf(id);
		for (View root : screenRoots()) {
			View view = root.findViewById(wanted);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		throw new Refused(id + " is not on the screen" + (dialogs().isEmpty() ? "" : " (a dialog is open)"));
	}

	/** Shown views of the roots, depth first; the rows of lists are not descended into. */
	private static List<View> shown(List<View> roots) {
		List<View> views = new ArrayList<View>();
		for (View root : roots) {
			shown(root, views);
		}
		return views;
	}

	private static void shown(View view, List<View> views) {
		if (view == null || !view.isShown()) {
			return;
		}
		views.add(view);
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	/** The laid-out view of a row, scrolling the list to it when it is off the screen. */
	private static View rowView(AdapterView<?> list, int row) {
		if (list.getAdapter() == null || row >= list.getAdapter().getCount()) {
			return null;
		}
		if (list.getChildAt(row - list.getFirstVisiblePosition()) == null
				|| row > list.getLastVisiblePosition()) {
			list.setSelection(row);
			relayout(list);
		}
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	private static void relayout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	private static void click(View view, String what) {
		if (!view.isEnabled()) {
			throw new Refused(what + " is disabled");
		}
		if (!view.performClick()) {
			System.out.println("(nothing happens on " + what + ")");
		}
	}

	private int idOf(String name) {
		int id = mApp.getResources().getIdentifier(name, "id", mPackage);
		id = id != 0 ? id : mApp.getResources().getIdentifier(name, "id", "android");
		if (id == 0) {
			throw new Refused("no id " + name);
		}
		return id;
	}

	private static boolean isAppId(int id) {
		return id != View.NO_ID && (id >>> 24) == 0x7f;
	}

	private String name(int id) {
		try {
			return mApp.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return "#" + Integer.toHexString(id);
		}
	}

	private ShadowActivity.PermissionsRequest pendingRequest(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		return request == null || mAnswered.containsKey(request) ? null : request;
	}

	private static Activity activityOf(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private LocationManager locationManager() {
		return (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void setField(Object target, String name, Object value) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Words of a command line; "double quotes" keep spaces, also after KEY=. */
	static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : line.trim().toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				word = word == null ? new StringBuilder() : word;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (word != null) {
					words.add(word.toString());
				}
				word = null;
			} else {
				word = word == null ? new StringBuilder() : word;
				word.append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words;
	}

	private static String unquote(String text) {
		return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
				? text.substring(1, text.length() - 1) : text;
	}
}
