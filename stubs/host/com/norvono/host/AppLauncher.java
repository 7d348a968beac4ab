/*
 * The app's start under Robolectric (not a test: surefire's includes don't match its name): on the device
 * folder given by -Ddevice, it points the app at the servers, starts the launcher activity through
 * AndroidHost, prints the screen that shows and writes it to a PNG. Then it reads a person's taps from
 * standard input, one a line, until "quit" or the end of input (ID: a view id name of R.id):
 *   click ID | type ID TEXT | row ID N | hold ID MS | menu ID | dialog yes|no | back | texts | wait MS | shot FILE | quit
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
		do {
			String[] c = line.trim().split(" ", 3);
			try {
				switch(c[0]) {
				case "click": host.click(c[1]); break;
				case "type": host.type(c[1], c.length > 2 ? c[2] : ""); break;
				case "row": host.row(c[1], Integer.parseInt(c[2])); break;
				case "hold": host.hold(c[1], Long.parseLong(c[2])); break;
				case "menu": host.menu(c[1]); break;
				case "dialog": host.dialog(c[1].equals("yes")); break;
				case "back": host.back(); break;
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
			System.out.println("screen: " + host.screen() + "  (" + shot + ")");
		} while((line = in.readLine()) != null && !line.trim().equals("quit"));
		host.save();
	}
}
