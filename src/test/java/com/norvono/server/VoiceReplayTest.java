package com.norvono.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;
import com.norvono.im.ui.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A voice message to a user who is offline is stored, fetched at a tap after the next login, then played from its file. */
@RunWith(RobolectricTestRunner.class)
public class VoiceReplayTest {
	@Test
	public void aStoredVoiceMessageIsFetchedAtATapAndPlayedAgainFromItsFile() throws Exception {
		Peer bob = Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		AndroidHost alice = TestDevice.signedUp("2015550101", "Alice", "2015550102 Bob");
		bob.login();
		Voice.friendShows(alice, "Bob");
		alice.back();
		alice.back();
		assertEquals("(none)", alice.screen());

		// five frames of a clip, as Bob's phone would send them
		byte[] chunk;
		try(InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.default_audiocon1_05)) {
			chunk = in.readAllBytes();
		}
		chunk = Arrays.copyOfRange(chunk, 5, chunk.length);
		chunk[0] = 0;
		Voice.talk(bob, "12015550101", "77", Collections.singletonList(chunk), 0);
		// Bob's own copy is done although Alice is away
		assertEquals("77", bob.await(5011, 5000).get("si"));
		alice.run(1000);
		alice.launch();
		Voice.friendShows(alice, "Bob");
		alice.click("main_tab_conver_linear");
		alice.run(1000);
		alice.row("conversation_list", 0);
		alice.run(1500);
		alice.audio.speaker(null);
		alice.click("message_list_in_message_linear");
		alice.run(2000);
		assertEquals(5 * 320, alice.audio.speaker(null).length);

		alice.audio.mediaPlayed.clear();
		alice.click("message_list_in_message_linear");
		alice.run(1000);
		assertTrue(alice.audio.mediaPlayed.toString(), alice.audio.mediaPlayed.stream().anyMatch(m -> m.endsWith(".clp@0")));

		// the earpiece, kept for the next start
		alice.click("message_sound_togglebutton");
		String cfg = new String(Files.readAllBytes(new File(alice.current().getFilesDir(), "system/mims.cfg").toPath()));
		assertTrue(cfg.contains("AUDIO_RECV_MODE=2"));
	}
}
