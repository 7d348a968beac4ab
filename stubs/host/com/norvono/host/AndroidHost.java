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
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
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

	/** The device: its app data is read from `device` now and written back by save(). */
	public AndroidHost(File device) throws IOException {
		this.device = device;
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		copy(new File(device, "data").toPath(), dataDir());
		copy(new File(device, "sdcard").toPath(), Environment.getExternalStorageDirectory().toPath());
		// the device clock shows the real date and then runs with real time
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		lastReal = System.nanoTime();
		ShadowAlarmManager.setAutoSchedule(true);
		allowEmbeddedActivities();
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(PhoneBookProvider.class).create(contacts).get()
				.load(new File(System.getProperty("phonebook", new File(device, "phonebook.txt").getPath())));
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
		File system = new File(app.getFilesDir(), "system");
		system.mkdirs();
		Properties cfg = new Properties();
		File file = new File(system, "mims.cfg");
		if(file.exists()) try(java.io.InputStream in = new java.io.FileInputStream(file)) { cfg.load(in); }
		cfg.putAll(servers);
		try(FileOutputStream out = new FileOutputStream(file)) { cfg.store(out, null); }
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
		long now = System.nanoTime();
		long elapsed = (now - lastReal) / 1000000L;
		lastReal += elapsed * 1000000L;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
		boolean busy = true;
		while(busy) {
			busy = false;
			Intent intent;
			while((intent = shadowApp.getNextStartedService()) != null) { startService(intent); busy = true; }
			while((intent = shadowApp.getNextStoppedService()) != null) { stopService(intent); busy = true; }
			while((intent = shadowApp.getNextStartedActivity()) != null) { startActivity(intent); busy = true; }
			busy |= finishActivities();
			shadowOf(Looper.getMainLooper()).idle();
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
		View content = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try(FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Writes the app's data back to the device folder. */
	public void save() throws IOException {
		copy(dataDir(), new File(device, "data").toPath());
		copy(Environment.getExternalStorageDirectory().toPath(), new File(device, "sdcard").toPath());
	}

	/** The activity that takes the taps: the tab's own activity inside a tab host, else the top one. */
	public Activity screenActivity() {
		Activity top = current();
		Activity tab = top instanceof ActivityGroup ? ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity() : null;
		return tab != null ? tab : top;
	}

	/** The shown view of that R.id name, in the dialog that shows, else on the screen (tabs keep hidden views). */
	public View view(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = find(root(), id);
		if(v == null) throw new IllegalArgumentException("no view " + idName + " shows");
		return v;
	}

	public void click(String idName) {
		view(idName).performClick();
		step();
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		step();
	}

	/** Taps row n of a list or grid. */
	public void row(String idName, int n) {
		shadowOf((AdapterView<?>) view(idName)).performItemClick(n);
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

	/** Picks an item of the screen's options menu. */
	public void menu(String idName) {
		shadowOf(screenActivity()).clickMenuItem(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
		step();
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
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
		texts(root(), sb);
		return sb.toString();
	}

	private View root() {
		return dialog() != null ? dialog().getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	private static View find(View v, int id) {
		if(v.getId() == id && v.isShown()) return v;
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if(found != null) return found;
			}
		}
		return null;
	}

	private static void texts(View v, StringBuilder sb) {
		if(!v.isShown()) return;
		if(v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
			sb.append(name).append(": ").append(((TextView) v).getText()).append('\n');
		}
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	private Path dataDir() {
		return new File(app.getApplicationInfo().dataDir).toPath();
	}

	private void startService(Intent intent) {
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
			if(forResult != null && forResult.intent == intent) caller = current();
			if(caller != null) shadowOf(caller).getNextStartedActivityForResult();
		}
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		if(ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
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
		controller.setup();
		if(top != null && !top.isFinishing()) stackControllerOf(top).stop();
	}

	/** Destroys the activities that finished, hands results back and resumes the one that comes to the top. */
	private boolean finishActivities() {
		boolean any = false;
		for(int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if(!a.isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			c.pause().stop().destroy();
			Activity caller = resultCallers.remove(a.getIntent());
			if(caller != null && stackControllerOf(caller) != null) {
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

	private static void copy(Path from, Path to) throws IOException {
		if(!Files.isDirectory(from)) return;
		if(Files.exists(to)) try(Stream<Path> old = Files.walk(to)) {
			old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(to)).forEach(p -> p.toFile().delete());
		}
		try(Stream<Path> files = Files.walk(from)) {
			for(Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if(Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
