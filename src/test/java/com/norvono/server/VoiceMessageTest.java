package com.norvono.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.norvono.host.AndroidHost;
import com.norvono.host.AudioDevices;
import com.norvono.host.TestDevice;
import com.norvono.im.data.SessionContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push-to-talk between the app (Alice) and a friend: live both ways, a lost chunk asked for again. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
	@Test
	public void holdingTheTalkButtonStreamsTheMicrophoneAndTheAnswerIsHeard() throws Exception {
		// Alice's microphone hears 0.4 s (one read of the recorder) of silence, then the tone
		ByteBuffer pcm = ByteBuffer.allocate(2 * 20000).order(ByteOrder.LITTLE_ENDIAN);
		for(int i = 0; i < 20000; i++) pcm.putShort((short) (i < 3200 ? 0 : 8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		File mic = File.createTempFile("microphone", ".wav");
		AudioDevices.writeWav(mic, pcm.array(), 8000);
		System.setProperty("microphone", mic.getPath());
		Peer bob = Peer.signUp(TestDevice.servers(), "12015550102", "Bob");
		AndroidHost alice = TestDevice.signedUp("2015550101", "Alice", "2015550102 Bob");
		bob.login();
		Voice.friendShows(alice, "Bob");
		alice.row("friendlist_list", 3);
		alice.hold("friend_audio_imagebutton", 2500);
		List<byte[]> chunks = new ArrayList<>();
		ImCodec.Msg begin = Voice.listen(bob, chunks);
		assertEquals("12015550102", begin.get("rl"));
		assertTrue(chunks.size() >= 2);

		// Bob's done takes Alice to the conversation; his answer (what he heard) loses its second chunk
		bob.send(103, 5010, Peer.list(ImCodec.rec("fr", begin.get("fr"), "si", begin.get("si"))));
		alice.run(2000);
		assertEquals("MessageListActivity", alice.screen());

		// saved: a T_MESSAGE row and its AMR file (magic, then the frames that were sent)
		Cursor c = SessionContext.getInstance().getDatabase().rawQuery("SELECT TRANS_DIV, ATTACH_PATH FROM T_MESSAGE WHERE MSG_DIV = 1", null);
		assertTrue(c.moveToFirst());
		assertEquals("S", c.getString(0));
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		sent.write("#!AMR\n".getBytes());
		for(byte[] b : chunks) sent.write(b, 1, b.length - 1);
		assertArrayEquals(sent.toByteArray(), Files.readAllBytes(Paths.get(c.getString(1))));
		c.close();
		Voice.talk(bob, "12015550101", "77", chunks, 2);
		assertEquals("2", bob.await(5009, 10000).get("sn"));
		Voice.send(bob, "77", 2, chunks.get(1));
		assertEquals("77", bob.await(5011, 10000).get("si"));
		alice.run(1000);
		byte[] heard = alice.audio.speaker(null);
		assertEquals((sent.size() - 6 - chunks.get(1).length + 1) / 32 * 320, heard.length);
		// the tone after the microphone's first 0.4 s of silence
		assertTrue(Voice.toneShare(Arrays.copyOfRange(heard, 6400, heard.length)) > 0.8);
		assertTrue(alice.texts().contains("message_list_in_audio_duration_textview"));

		// Bob away: Alice's own copy is done all the same, with its file
		bob.close();
		alice.hold("message_audio_imagebutton", 1500);
		String sent2 = "SELECT STAT, ATTACH_PATH FROM T_MESSAGE WHERE MSG_DIV = 1 AND TRANS_DIV = 'S'";
		TestDevice.until(alice, () -> Chats.db(sent2).size() == 2 && Chats.db(sent2).get(1).startsWith("21|"));
		List<String> rows = Chats.db(sent2);
		assertEquals(2, rows.size());
		assertTrue(rows.get(1), rows.get(1).startsWith("21|") && new File(rows.get(1).substring(3)).length() > 6);
	}
}
