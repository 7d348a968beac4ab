package com.norvono.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvono.im.work.MediaManager;
import com.norvono.im.work.PlayingAudioStreamTask;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AMRCodecTest {
	private static final int RATE = 8000;

	@Test
	public void recordedToneIsEncodedToAmrFramesAndPlayedBack() throws Exception {
		// 1 s of a 440 Hz tone, 16-bit little-endian, as the microphone: 2.5 of PCMBuffer's 6400-byte blocks
		byte[] tone = new byte[2 * RATE];
		for (int i = 0; i < tone.length / 2; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
			tone[2 * i] = (byte) s;
			tone[2 * i + 1] = (byte) (s >> 8);
		}
		AMRBlockList encList = new AMRBlockList();
		AMRStreamRecorder recorder = new AMRStreamRecorder(encList);
		int[] pos = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				// the microphone hands over less than asked, as a device's does: PCMBuffer joins the pieces
				int n = Math.min(Math.min(len, 3000), tone.length - pos[0]);
				System.arraycopy(tone, pos[0], b, off, n);
				pos[0] += n;
				if (pos[0] == tone.length) recorder.stopRecord();
				return n;
			}
		});
		assertTrue(recorder.init());
		recorder.startRecord();

		ByteArrayOutputStream amr = new ByteArrayOutputStream();
		boolean end = false;
		for (long t = System.currentTimeMillis() + 10000; !end && System.currentTimeMillis() < t; Thread.sleep(20)) {
			AMRBlock[] blocks = encList.read();
			for (int i = 0; blocks != null && i < blocks.length && !end; i++) {
				end = blocks[i].getLen() == AMRBlock.END_OF_AUDIO;
				if (!end) amr.write(blocks[i].getBuffer(), 0, blocks[i].getLen());
			}
		}
		assertTrue(end);
		// all of it, the last half block too: 50 frames of 12.2 kbit/s, each a storage header byte
		// (frame type 7, quality bit) and 31 bytes
		byte[] a = amr.toByteArray();
		assertEquals(50 * 32, a.length);
		for (int i = 0; i < a.length; i += 32) {
			assertEquals((AMRCodec.MR122 << 3) | 4, a[i]);
			assertEquals(31, MediaManager.getAMRFrameSize(a[i]));
		}

		// play back through the stream task; the last frame is cut short as a file may end
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
		PlayingAudioStreamTask task = new PlayingAudioStreamTask();
		new Thread(task).start();
		task.playStream(MediaManager.AUDIO_TYPE_FILE, Arrays.copyOf(a, a.length - 5));
		for (long t = System.currentTimeMillis() + 10000; pcm.size() < 49 * 320 && System.currentTimeMillis() < t; Thread.sleep(20)) {
			task.playStream();
		}
		task.stopStream();
		byte[] out = pcm.toByteArray();
		assertEquals(49 * 320, out.length);
		assertFalse(Arrays.equals(Arrays.copyOf(tone, out.length), out));

		// most of the decoded energy lies at 440 Hz
		double re = 0, im = 0, energy = 0;
		int n = out.length / 2;
		for (int i = 0; i < n; i++) {
			double x = (short) ((out[2 * i] & 0xff) | (out[2 * i + 1] << 8));
			re += x * Math.cos(2 * Math.PI * 440 * i / RATE);
			im += x * Math.sin(2 * Math.PI * 440 * i / RATE);
			energy += x * x;
		}
		assertTrue(energy / n > 8000.0 * 8000 / 2 / 4);
		assertTrue(2 * (re * re + im * im) / n / energy > 0.8);
	}
}
