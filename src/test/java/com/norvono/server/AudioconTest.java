package com.norvono.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.norvono.host.AndroidHost;
import com.norvono.host.TestDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An audiocon is previewed from its raw resource and sent as a voice message from its AMR data, with no microphone. */
@RunWith(RobolectricTestRunner.class)
public class AudioconTest {
	@Test
	public void aPreviewedAudioconIsSentAsItsStoredClip() throws Exception {
		Peer bob = Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		AndroidHost alice = TestDevice.signedUp("2015550101", "Alice", "2015550102 Bob");
		bob.login();
		Voice.friendShows(alice, "Bob");
		alice.row("friendlist_list", 3);
		alice.click("friend_text_imagebutton");
		alice.run(1500);
		alice.click("messagelist_emoticon_imagebutton");
		alice.click("audiocon_tab");
		alice.click("messagelist_audiocon_icon_imagebut");
		alice.run(500);
		String clip = alice.audio.mediaPlayed.get(alice.audio.mediaPlayed.size() - 1);
		assertTrue(clip, clip.startsWith("android.resource://com.norvono.im.ui/"));
		alice.click("messagelist_audiocon_main_linear");

		alice.click("emoticon_audiocon_send_imagebut");
		List<byte[]> chunks = new ArrayList<>();
		assertEquals("1", Voice.listen(bob, chunks).get("mt"));
		byte[] amr;
		try(InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(Integer.parseInt(Uri.parse(clip).getLastPathSegment()))) {
			amr = in.readAllBytes();
		}
		assertEquals(1, chunks.size());
		assertArrayEquals(Arrays.copyOfRange(amr, 6, amr.length), Arrays.copyOfRange(chunks.get(0), 1, chunks.get(0).length));
	}
}
