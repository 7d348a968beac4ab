/*
 * The app's start under Robolectric (not a test: surefire's includes don't match its name): on the device
 * folder given by -Ddevice, it points the app at the servers, starts the launcher activity through
 * AndroidHost, prints the screen that shows and writes it to a PNG. Then it reads a person's taps from
 * standard input, one a line, until "quit" or the end of input:
 *   click ID | type ID TEXT | row ID N | hold ID MS | menu ID | dialog yes|no | back | texts | wait MS | shot [FILE] | quit
 * (ID: a view id name of R.id; "dialog" taps a button of the dialog that shows).
 */
package com.norvono.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private AndroidHost host;
	private File shot;

	@Test
	public void start() throws Exception {
		File device = new File(System.getProperty("device", "target/devices/default"));
		shot = new File(device, "screen.png");
		host = new AndroidHost(device);
		host.writeConfig(AppStart.serverConfig());
		host.launch();
		host.run(Long.getLong("startup.ms", 8000));
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("quit")) {
			try {
				command(line.trim().split(" ", 3));
			} catch(RuntimeException e) {
				System.out.println("? " + e);
			}
			host.run(Long.getLong("step.ms", 1500));
			show();
		}
		host.save();
	}

	private void show() throws Exception {
		host.screenshot(shot);
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("screen: " + host.screen() + (dialog != null && dialog.isShowing() ? " + dialog" : "") + "  (" + shot + ")");
	}

	private void command(String[] c) {
		switch(c[0]) {
		case "click": view(c[1]).performClick(); break;
		case "type": ((TextView) view(c[1])).setText(c.length > 2 ? c[2] : ""); break;
		case "row": shadowOf((AdapterView<?>) view(c[1])).performItemClick(Integer.parseInt(c[2])); break;
		case "hold": hold(view(c[1]), Long.parseLong(c[2])); break;
		case "menu": shadowOf(activity()).clickMenuItem(id(c[1])); break;
		case "dialog": ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(c[1].equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick(); break;
		case "back": activity().onBackPressed(); break;
		case "texts": texts(root()); break;
		case "wait": host.run(Long.parseLong(c[1])); break;
		case "shot": shot = new File(c[1]); break;
		default: System.out.println("? " + c[0]);
		}
	}

	/** Presses a view, keeps it pressed for the given time, and lets it go, as a finger does. */
	private void hold(View v, long millis) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		host.run(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private Activity activity() {
		Activity top = host.current();
		Activity tab = top instanceof android.app.ActivityGroup ? ((android.app.ActivityGroup) top).getLocalActivityManager().getCurrentActivity() : null;
		return tab != null ? tab : top;
	}

	private View root() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : host.current().getWindow().getDecorView();
	}

	private int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The shown view of that id (tabs keep the views of the tabs that don't show). */
	private View view(String name) {
		View v = find(root(), id(name));
		if(v == null) throw new IllegalArgumentException("no view " + name + " shows");
		return v;
	}

	private static View find(View v, int id) {
		if(v.getId() == id && v.isShown()) return v;
		if(v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for(int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), id);
				if(found != null) return found;
			}
		}
		return null;
	}

	private static void texts(View v) {
		if(!v.isShown()) return;
		if(v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
			System.out.println("  " + name + ": " + ((TextView) v).getText());
		}
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
		}
	}
}
