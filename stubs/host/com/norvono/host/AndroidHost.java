/*
 * Stand-in for Android's own part in running the app, which Robolectric only records: it starts the
 * services that the app asks for (startService, alarms' PendingIntents), shows the activities that it
 * starts (back stack, results, finish), keeps the device clock in step with real time, and keeps the app's
 * data in a device folder from one start to the next. It does no more than Android would.
 */
package com.norvono.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Application;
import android.app.ActivityThread;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AndroidHost {
	private final Application app;
	private final ShadowApplication shadowApp;
	private final File device;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<Intent, Activity> resultCallers = new HashMap<>();
	private long lastReal;
	private int startId;
	/** Google's push service on this device: where it fetches pushes, the app's registration id, the last fetch. */
	private String pushServer, pushId;
	private long pushFetched;
	/** Texts of the toasts that showed, in order (Android shows each a moment; Robolectric only records them). */
	public final List<String> toasts = new ArrayList<>();
	private int toastsSeen;
	private ShadowSmsManager.TextSmsParams smsSeen;
	private Properties servers;
	private final MediaProvider media;
	/** The intents for other apps, which this device lacks (a browser, a market...). */
	public final List<Intent> otherApps = new ArrayList<>();
	/** The microphone, the speaker and the media framework (AudioDevices). */
	public final AudioDevices audio;

	/**
	 * The device: the app's data folder is `device`/data and its shared storage `device`/sdcard, at the same
	 * paths at every start, as on a phone (the app records the paths of the files it keeps).
	 */
	public AndroidHost(File device) throws IOException {
		this.device = device;
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		useDataDir(new File(device, "data").getAbsoluteFile());
		File sdcard = new File(device, "sdcard").getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		// the device clock shows the real date and then runs with real time
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		lastReal = System.nanoTime();
		ShadowAlarmManager.setAutoSchedule(true);
		allowEmbeddedActivities();
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(PhoneBookProvider.class).create(contacts).get()
				.load(new File(System.getProperty("phonebook", new File(device, "phonebook.txt").getPath())));
		ProviderInfo mediaInfo = new ProviderInfo();
		mediaInfo.authority = MediaStore.AUTHORITY;
		media = Robolectric.buildContentProvider(MediaProvider.class).create(mediaInfo).get();
		// a phone's shared storage is there (Robolectric starts with it removed)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the space that StatFs reports for the phone's storage: this machine's disk (Robolectric reports none)
		File disk = new File(app.getApplicationInfo().dataDir);
		for(File storage : new File[] { Environment.getDataDirectory(), Environment.getExternalStorageDirectory() }) {
			ShadowStatFs.registerStats(storage, (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) Math.min(Integer.MAX_VALUE, disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		}
		audio = new AudioDevices(app, device);
		// the phone's own id (one per device folder), and a SIM only when the run asks for one: -Dsim=ITS_NUMBER
		// or a file <device>/sim.txt holding that number
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(String.format("35%013d", device.getAbsolutePath().hashCode() & 0x7fffffffL));
		File simFile = new File(device, "sim.txt");
		String sim = System.getProperty("sim", simFile.isFile() ? new String(Files.readAllBytes(simFile.toPath()), "UTF-8").trim() : null);
		shadowOf(tm).setSimState(sim != null ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
		if(sim != null) {
			shadowOf(tm).setLine1Number(sim);
			shadowOf(tm).setSubscriberId("310260" + String.format("%09d", Math.abs(sim.hashCode()) % 1000000000));
		}
	}

	/**
	 * A tab host starts its tabs' activities through ActivityThread, which needs the system context and asks
	 * its package manager for the SDK sandbox package; Robolectric's package manager doesn't answer that.
	 */
	private static void allowEmbeddedActivities() {
		Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
		PackageManager pm = system.getPackageManager();
		Object pms = ReflectionHelpers.getField(pm, "mPM");
		Class<?> type = pms.getClass().getInterfaces()[0];
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
			if(m.getName().equals("getSdkSandboxPackageName")) return "";
			try {
				return m.invoke(pms, args);
			} catch(InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}

	/** Points every server of the app at the given addresses: `<files>/system/mims.cfg`. */
	public void writeConfig(Properties servers) throws IOException {
		this.servers = servers;
		File system = new File(app.getFilesDir(), "system");
		system.mkdirs();
		Properties cfg = new Properties();
		File file = new File(system, "mims.cfg");
		if(file.exists()) try(java.io.InputStream in = new java.io.FileInputStream(file)) { cfg.load(in); }
		cfg.putAll(servers);
		try(FileOutputStream out = new FileOutputStream(file)) { cfg.store(out, null); }
		// the push service's stand-in runs with the stand-in servers, at the web server's address
		pushServer = "http://" + cfg.getProperty("WEB_SERVER") + ":" + cfg.getProperty("WEB_SERVER_PORT");
	}

	/** Starts the launcher activity as the home screen does. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		startActivity(main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return current();
	}

	/** Lets the device run for the given time: loopers, clock, services, activities and alarms. */
	public void run(long millis) {
		long end = System.nanoTime() + millis * 1000000L;
		do {
			step();
			try { Thread.sleep(10); } catch(InterruptedException e) { return; }
		} while(System.nanoTime() < end);
		step();
	}

	/** One round of the host's work, then the main looper runs what is due. */
	public void step() {
		// the run's servers stay named after the app deletes its settings file (account delete, data wipe), so that
		// the addresses compiled into the app are never used
		if(servers != null && !new File(app.getFilesDir(), "system/mims.cfg").isFile()) {
			try { writeConfig(servers); } catch(IOException e) { throw new IllegalStateException(e); }
		}
		long now = System.nanoTime();
		long elapsed = (now - lastReal) / 1000000L;
		lastReal += elapsed * 1000000L;
		addressAlarms();
		receivePushes();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
		boolean busy = true;
		while(busy) {
			busy = false;
			addressAlarms();
			Intent intent;
			while((intent = shadowApp.getNextStartedService()) != null) { startService(intent); busy = true; }
			while((intent = shadowApp.getNextStoppedService()) != null) { stopService(intent); busy = true; }
			while((intent = shadowApp.getNextStartedActivity()) != null) { startActivity(intent); busy = true; }
			busy |= finishActivities();
			// the network takes an SMS that the app sends: its sent-intent goes out with RESULT_OK, as Android sends it
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			if(sms != null && sms != smsSeen && sms.getSentIntent() != null) {
				app.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
				busy = true;
			}
			smsSeen = sms;
			if(ShadowToast.shownToastCount() > toastsSeen) {
				toastsSeen = ShadowToast.shownToastCount();
				String text = ShadowToast.getTextOfLatestToast();
				toasts.add(text == null && ShadowToast.getLatestToast().getView() != null ? words(ShadowToast.getLatestToast().getView()) : text);
			}
			// the person swipes the keyguard away once the screen shows something that does not show over it
			if(keyguard().isKeyguardLocked() && ((PowerManager) app.getSystemService(Context.POWER_SERVICE)).isInteractive() && !showsWhenLocked(current())) {
				unlock();
				busy = true;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * An alarm starts its service through the app's implicit intent, as Android does for an app that targets
	 * SDK 19; Robolectric's startService asks for a package: the intents get the app's own.
	 */
	private void addressAlarms() {
		for(ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if(a.operation != null && shadowOf(a.operation).isService()) shadowOf(a.operation).getSavedIntent().setPackage(app.getPackageName());
		}
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The screen that shows: the top activity, and the tab's own activity inside a tab host. */
	public String screen() {
		Activity top = current();
		if(top == null) return "(none)";
		Activity tab = screenActivity();
		return top.getClass().getSimpleName() + (tab != top ? " > " + tab.getClass().getSimpleName() : "") + (dialog() != null ? " + dialog" : "");
	}

	/** Draws the top activity's content into a PNG file. */
	public void screenshot(File png) throws IOException {
		if(current() == null) return; // the app shows no screen (it was left): the home screen is not drawn
		View content = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The activity that takes the taps: the tab's own activity inside a tab host, else the top one. */
	public Activity screenActivity() {
		Activity top = current();
		Activity tab = top instanceof ActivityGroup ? ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity() : null;
		return tab != null ? tab : top;
	}

	/** The shown view of that R.id name, in the dialog that shows, else on the screen (tabs keep hidden views). */
	public View view(String idName) {
		return view(idName, 0);
	}

	/** The n-th (from 0) shown view of that R.id name, where a screen shows several. */
	public View view(String idName, int n) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		List<View> found = new ArrayList<>();
		findAll(root(), id, found);
		if(n >= found.size()) throw new IllegalArgumentException("no view " + idName + (n > 0 ? " #" + n : "") + " shows");
		return found.get(n);
	}

	/** Taps a view; a disabled view takes no tap, as on a device. */
	public void click(String idName) {
		View v = view(idName);
		if(v.isEnabled()) v.performClick();
		step();
	}

	/** Taps the n-th (from 0) shown view of that R.id name, where a screen shows several. */
	public void click(String idName, int n) {
		view(idName, n).performClick();
		step();
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		step();
	}

	/** Taps row n of a list or grid; on a spinner, picks item n of its drop-down list. */
	public void row(String idName, int n) {
		if(view(idName) instanceof AbsSpinner) ((AbsSpinner) view(idName)).setSelection(n);
		else shadowOf((AdapterView<?>) view(idName)).performItemClick(n);
		step();
	}

	/** Presses a view, keeps it pressed for the given time while the device runs, and lets it go. */
	public void hold(String idName, long millis) {
		View v = view(idName);
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		run(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		step();
	}

	/** A finger's tap at a point of the screen (pixels, as in the screenshot): down and up on what is there. */
	public void touch(int x, int y) {
		View v = root();
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		step();
	}

	/** A long press that opens the view's context menu as a list (the long press of a key or trackball does that). */
	public void longPress(String idName) {
		view(idName).performLongClick();
		step();
	}

	/** Picks an item of the context menu that shows (a dialog of menu items), else of the screen's options menu. */
	public void menu(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		ListView list = dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getListView() : null;
		for(int i = 0; list != null && i < list.getCount(); i++) {
			// a context menu item that has no R.id name is picked by its title, as a person reads it
			if(list.getItemAtPosition(i) instanceof MenuItem && (((MenuItem) list.getItemAtPosition(i)).getItemId() == id
					|| ((MenuItem) list.getItemAtPosition(i)).getTitle().toString().equals(idName))) {
				shadowOf(list).performItemClick(i);
				step();
				return;
			}
		}
		shadowOf(screenActivity()).clickMenuItem(id);
		step();
	}

	/**
	 * The power key: the screen turns off (the top activity is paused and stopped, SCREEN_OFF goes out) or on
	 * again (SCREEN_ON, the top activity comes back; the keyguard that came up with the screen off goes with a
	 * swipe, USER_PRESENT, unless the activity on top shows over it).
	 */
	public void setScreenOn(boolean on) {
		PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		if(pm.isInteractive() == on) return;
		shadowOf(pm).setIsInteractive(on);
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if(!on && top != null) top.pause().stop();
		if(!on) {
			// the keyguard comes up as the screen goes off
			shadowOf(keyguard()).setKeyguardLocked(true);
			shadowOf(keyguard()).setinRestrictedInputMode(true);
		}
		app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
		step();
		if(on && top != null) top.restart().resume();
		step();
	}

	private KeyguardManager keyguard() {
		return (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
	}

	/** The keyguard (a swipe, no PIN) goes away: USER_PRESENT, as Android sends it. */
	private void unlock() {
		shadowOf(keyguard()).setKeyguardLocked(false);
		shadowOf(keyguard()).setinRestrictedInputMode(false);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
	}

	private static boolean showsWhenLocked(Activity a) {
		return a != null && (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0;
	}

	/** The notifications in the status bar, oldest first, each as "title: text". */
	public List<String> notifications() {
		List<String> shown = new ArrayList<>();
		for(StatusBarNotification n : notificationManager().getActiveNotifications()) {
			Bundle x = n.getNotification().extras;
			shown.add(x.getCharSequence(Notification.EXTRA_TITLE) + ": " + x.getCharSequence(Notification.EXTRA_TEXT));
		}
		return shown;
	}

	/** Taps the newest notification in the status bar: its content intent goes out, and an auto-cancel one goes away. */
	public void openNotification() {
		StatusBarNotification[] shown = notificationManager().getActiveNotifications();
		if(shown.length == 0) throw new IllegalStateException("no notification shows");
		Notification n = shown[shown.length - 1].getNotification();
		if((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) notificationManager().cancel(shown[shown.length - 1].getTag(), shown[shown.length - 1].getId());
		try {
			n.contentIntent.send();
		} catch(PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		step();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The dialog on top: the last shown of those that still show (one may show over another). */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for(int i = shown.size() - 1; i >= 0; i--) if(shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	/** Taps the positive (yes) or negative button of the alert that shows. */
	public void dialog(boolean yes) {
		((AlertDialog) dialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		step();
	}

	public void back() {
		screenActivity().onBackPressed();
		step();
	}

	/** The texts that show, "id: text" a line. */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		if(current() != null) texts(root(), sb);
		return sb.toString();
	}

	private View root() {
		return dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	private static void findAll(View v, int id, List<View> found) {
		if(v.getId() == id && v.isShown()) found.add(v);
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), id, found);
		}
	}

	/** The words of a view that is not on screen (a toast that the app draws itself), joined with " / ". */
	private static String words(View v) {
		if(v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String w = words(((ViewGroup) v).getChildAt(i));
			if(!w.isEmpty()) sb.append(sb.length() > 0 ? " / " : "").append(w);
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if(!v.isShown()) return;
		if(v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
			sb.append(name).append(": ").append(((TextView) v).getText()).append('\n');
		}
		if(v instanceof WebView && ((WebView) v).getUrl() != null) {
			sb.append(v.getResources().getResourceEntryName(v.getId())).append(": ").append(((WebView) v).getUrl()).append('\n');
		}
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Robolectric gives the app a new temporary data folder at each start: the app's context takes this one. */
	private void useDataDir(File dir) {
		dir.mkdirs();
		app.getApplicationInfo().dataDir = dir.getPath();
		Context base = app.getBaseContext();
		Object loadedApk = ReflectionHelpers.getField(base, "mPackageInfo");
		ReflectionHelpers.setField(loadedApk, "mDataDir", dir.getPath());
		ReflectionHelpers.setField(loadedApk, "mDataDirFile", dir);
		// the folders that the context found so far are found again under the new one
		for(String f : new String[] { "mFilesDir", "mDatabasesDir", "mPreferencesDir", "mCacheDir", "mNoBackupFilesDir", "mCodeCacheDir", "mSharedPrefsPaths" }) {
			ReflectionHelpers.setField(base, f, null);
		}
	}

	/**
	 * Google's push service: once a second it fetches what the stand-in servers pushed to the registration id that
	 * went to the app (GCMRegistrar's REGISTRATION intent), and hands each push to the app's GCMIntentService as a
	 * RECEIVE intent with its extras, as Google's GCM receiver does.
	 */
	private void receivePushes() {
		if(pushServer == null || pushId == null || System.currentTimeMillis() - pushFetched < 1000) return;
		pushFetched = System.currentTimeMillis();
		try(InputStream in = new URL(pushServer + "/gcm/receive?id=" + URLEncoder.encode(pushId, "UTF-8")).openStream()) {
			for(String line : new String(in.readAllBytes(), "UTF-8").split("\n")) {
				if(line.isEmpty()) continue;
				Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(app.getPackageName(), app.getPackageName() + ".GCMIntentService");
				for(String kv : line.split("&")) {
					push.putExtra(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
				}
				app.startService(push);
			}
		} catch(IOException e) {
			// the push service is out of reach: nothing arrives this time
		}
	}

	private void startService(Intent intent) {
		if("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) pushId = intent.getStringExtra("registration_id");
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		if(ri == null) return;
		ComponentName name = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
		ServiceController<? extends Service> controller = services.get(name);
		if(controller == null) {
			controller = Robolectric.buildService(load(ri.serviceInfo.name, Service.class), intent).create();
			services.put(name, controller);
		}
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(Intent intent) {
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		if(ri == null) return;
		ServiceController<? extends Service> controller = services.remove(new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name));
		if(controller != null) controller.destroy();
	}

	private void startActivity(Intent intent) {
		// an activity started for a result hands it back to its caller when it finishes
		Activity caller = null;
		if(current() != null) {
			ShadowActivity.IntentForResult forResult = shadowOf(current()).peekNextStartedActivityForResult();
			// a tab host starts for its tab's own activity (startActivityFromChild): the result goes back to that tab
			if(forResult != null && forResult.intent == intent) caller = screenActivity();
			if(caller != null) shadowOf(caller).getNextStartedActivityForResult();
		}
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		if(ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
			otherApps.add(intent);
			if(caller != null && answerPicture(intent, caller)) return;
			// no other app on this device: the caller gets RESULT_CANCELED as Android gives it
			if(caller != null) shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
			return;
		}
		String cls = ri.activityInfo.name;
		Activity top = current();
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || ri.activityInfo.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for(int i = stack.size() - 1; i >= 0; i--) {
				if(stack.get(i).get().getClass().getName().equals(cls)) {
					while(stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
					if(singleTop) {
						ActivityController<? extends Activity> c = stack.get(i);
						c.newIntent(intent);
						if(c.get() != top) c.restart().resume();
						return;
					}
					stack.remove(i).pause().stop().destroy();
					break;
				}
			}
		} else if(singleTop && top != null && top.getClass().getName().equals(cls)) {
			stack.get(stack.size() - 1).pause().newIntent(intent).resume();
			return;
		}
		top = current();
		if(top != null && !top.isFinishing()) stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(load(cls, Activity.class), intent);
		stack.add(controller);
		if(caller != null) resultCallers.put(intent, caller);
		// an activity that finishes in onCreate is never started or resumed (Android's ActivityThread skips it)
		controller.create();
		if(!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		// an activity that asks for it turns the screen on (the keyguard stays)
		PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		if(!pm.isInteractive() && (controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0) {
			shadowOf(pm).setIsInteractive(true);
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		}
		if(top != null && !top.isFinishing()) stackControllerOf(top).stop();
	}

	/**
	 * The gallery, camera and crop screen, answered with the picture file that the run names (-Dpicture, else
	 * <device>/picture.png): a pick gets it as a media store URI, the camera writes it to EXTRA_OUTPUT, and the
	 * crop keeps the whole picture it gets and writes it to EXTRA_OUTPUT (file or content URIs). False: not
	 * such an intent, or no file.
	 */
	private boolean answerPicture(Intent intent, Activity caller) {
		File picture = new File(System.getProperty("picture", new File(device, "picture.png").getPath()));
		String action = String.valueOf(intent.getAction());
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent result;
		try {
			if(!picture.isFile()) {
				return false;
			} else if(action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
				result = new Intent().setData(media.add(picture));
				// a pick that asks for a crop into a file gets the whole picture written there, as the gallery's crop does
				if(out != null && "true".equals(intent.getStringExtra("crop"))) {
					try(OutputStream o = app.getContentResolver().openOutputStream(out)) {
						o.write(Files.readAllBytes(picture.toPath()));
					}
				}
			} else if((action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals("com.android.camera.action.CROP")) && out != null) {
				byte[] data;
				try(InputStream in = action.equals(MediaStore.ACTION_IMAGE_CAPTURE) ? Files.newInputStream(picture.toPath())
						: app.getContentResolver().openInputStream(intent.getData())) {
					data = in.readAllBytes();
				}
				try(OutputStream o = app.getContentResolver().openOutputStream(out)) {
					o.write(data);
				}
				result = new Intent().setData(out);
			} else {
				return false;
			}
		} catch(IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, result);
		return true;
	}

	/** Destroys the activities that finished, hands results back and resumes the one that comes to the top. */
	private boolean finishActivities() {
		boolean any = false;
		for(int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			// a tab's own activity that finishes takes its tab host along, as Activity.finish() does for a child
			Activity tab = a instanceof ActivityGroup ? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : null;
			if(tab != null && tab.isFinishing() && !a.isFinishing()) a.finishFromChild(tab);
			if(!a.isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			c.pause().stop().destroy();
			Activity caller = resultCallers.remove(a.getIntent());
			// a tab's activity: its tab host must still be there (Robolectric's getParent() answers null: read mParent)
			if(caller != null && stackControllerOf(caller.isChild() ? ReflectionHelpers.<Activity>getField(caller, "mParent") : caller) != null) {
				shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			if(wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
			any = true;
		}
		return any;
	}

	private ActivityController<? extends Activity> stackControllerOf(Activity a) {
		for(ActivityController<? extends Activity> c : stack) if(c.get() == a) return c;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> load(String name, Class<T> type) {
		try {
			return (Class<? extends T>) Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
