/*
 * The app's start under Robolectric (not a test: surefire's includes don't match its name): on the device
 * folder given by -Ddevice, it points the app at the servers, starts the launcher activity through
 * AndroidHost, prints the screen that shows and writes it to a PNG. Then it reads a person's taps from
 * standard input, one a line, until "quit" or the end of input (ID: a view id name of R.id):
 *   click ID | type ID TEXT | row ID N | hold ID MS | menu ID | dialog yes|no | back | texts | wait MS | shot FILE | quit
 *   tap ID N (the n-th, from 0, of several views with that id) | power off|on (the screen)
 *   speaker FILE (writes what the speaker played since the last time to a WAV file)
 *   launch (taps the app's icon again, e.g. after leaving it with back); toasts that show print as "toast: TEXT"
 *   back N (N presses at once, e.g. "back 2": a tab screen closes the app on a second back within 2 s)
 *   longpress ID (opens the view's context menu) | item TITLE (picks a menu item by its title)
 *   notification (taps the newest notification); the status bar prints as "status bar: [...]" when it changes
 *   touch X Y (a finger's tap at that point of the screen, in pixels of screen.png, e.g. a letter of an index bar)
 *   an intent for another app (dialer, SMS app...), which this device lacks, prints as "other app: URI"
 *   a sound that the media framework starts (a replay, a preview, a raw sound) prints as "media: SOURCE"
 */
package com.norvono.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		File device = new File(System.getProperty("device", "target/devices/default"));
		File shot = new File(device, "screen.png");
		AndroidHost host = new AndroidHost(device);
		host.writeConfig(AppStart.serverConfig());
		host.launch();
		host.run(Long.getLong("startup.ms", 8000));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line = "";
		String bar = "[]";
		do {
			String[] c = line.trim().split(" ", 3);
			try {
				switch(c[0]) {
				case "click": host.click(c[1]); break;
				case "tap": host.click(c[1], Integer.parseInt(c[2])); break;
				case "power": host.setScreenOn(c[1].equals("on")); break;
				case "speaker": host.audio.speaker(new File(c[1])); break;
				case "type": host.type(c[1], c.length > 2 ? c[2] : ""); break;
				case "row": host.row(c[1], Integer.parseInt(c[2])); break;
				case "hold": host.hold(c[1], Long.parseLong(c[2])); break;
				case "touch": host.touch(Integer.parseInt(c[1]), Integer.parseInt(c[2])); break;
				case "menu": host.menu(c[1]); break;
				case "dialog": host.dialog(c[1].equals("yes")); break;
				case "back": for(int i = c.length > 1 ? Integer.parseInt(c[1]) : 1; i > 0; i--) host.back(); break;
				case "launch": host.launch(); break;
				case "longpress": host.longPress(c[1]); break;
				case "item": host.menu(line.trim().substring(5)); break;
				case "notification": host.openNotification(); break;
				case "texts": System.out.print(host.texts()); break;
				case "wait": host.run(Long.parseLong(c[1])); break;
				case "shot": shot = new File(c[1]); break;
				case "": break;
				default: System.out.println("? " + c[0]);
				}
			} catch(RuntimeException e) {
				System.out.println("? " + e);
			}
			host.run(Long.getLong("step.ms", 1500));
			host.screenshot(shot);
			while(!host.toasts.isEmpty()) System.out.println("toast: " + host.toasts.remove(0));
			while(!host.audio.mediaPlayed.isEmpty()) System.out.println("media: " + host.audio.mediaPlayed.remove(0));
			while(!host.otherApps.isEmpty()) System.out.println("other app: " + host.otherApps.remove(0).toUri(0));
			if(!bar.equals(bar = host.notifications().toString())) System.out.println("status bar: " + bar);
			System.out.println("screen: " + host.screen() + "  (" + shot + ")");
		} while((line = in.readLine()) != null && !line.trim().equals("quit"));
	}
}
