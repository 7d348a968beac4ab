/*
 * Stand-in for the device's microphone, speaker and media framework, which Robolectric only records: the
 * microphone (ShadowAudioRecord source) gives, at a real microphone's pace, the WAV file that the run names
 * (-Dmicrophone, else <device>/microphone.wav) and then silence, or a 440 Hz tone when there is no such file;
 * what AudioTracks play is kept for speaker(); MediaPlayer's data sources (raw resources, files) are described
 * by their length, as Android's media framework reads it from AMR and WAV data, and each one that starts is
 * listed in mediaPlayed.
 */
package com.norvono.host;

import android.app.Application;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class AudioDevices {
	/** AMR storage format: packed payload bytes by frame type (the header byte not counted), 20 ms a frame. */
	private static final int[] AMR_PACKED = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };
	private final Application app;
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private int playedRate = 8000;
	/** The media that MediaPlayers started, as their data sources name them (android.resource://..., a file's path@offset). */
	public final List<String> mediaPlayed = new CopyOnWriteArrayList<String>();
	private final Map<MediaPlayer, Long> starts = new WeakHashMap<>();

	AudioDevices(Application app, File device) {
		this.app = app;
		File mic = new File(System.getProperty("microphone", new File(device, "microphone.wav").getPath()));
		// Robolectric asks for a source at each read: each recording keeps the one it got first
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> microphone(r, mic)));
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized(played) {
				played.write(data, 0, data.length);
				playedRate = format.getSampleRate();
			}
		});
		// a file descriptor is named by the file it reads, as the media framework opens it
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd"))) + "@" + offset;
			} catch(IOException e) {
				return fd + "@" + offset;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			String source = ReflectionHelpers.getField(ds, "dataSource");
			int ms = duration(source);
			if(ms < 0) return null;
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
			info.scheduleEventAtOffset(1, (mp, smp) -> {
				// Robolectric may run an event twice in one playback: one entry a start
				Long start = ReflectionHelpers.getField(smp, "startTime");
				if(!start.equals(starts.put(mp, start))) mediaPlayed.add(source);
			});
			return info;
		});
	}

	/** One recording: 16-bit mono PCM at the record's rate, from the file's start, paced as a microphone gives it. */
	private static ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record, File wav) {
		int rate = record.getSampleRate();
		byte[] pcm = wav.isFile() ? wavToPcm(wav, rate) : null;
		long start = System.nanoTime();
		return new ShadowAudioRecord.AudioRecordSource() {
			long pos;

			@Override
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				len &= ~1;
				for(int i = 0; i < len; i += 2, pos += 2) {
					int s = pcm == null ? (int) (8000 * Math.sin(2 * Math.PI * 440 * (pos / 2) / rate)) : pos + 1 < pcm.length ? (pcm[(int) pos] & 0xff) | (pcm[(int) pos + 1] << 8) : 0;
					b[off + i] = (byte) s;
					b[off + i + 1] = (byte) (s >> 8);
				}
				long due = start + pos * 500000000L / rate - System.nanoTime();
				if(due > 0) try {
					Thread.sleep(due / 1000000L, (int) (due % 1000000L));
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return len;
			}
		};
	}

	/** A 16-bit PCM WAV file as 16-bit little-endian mono at the given rate (its first channel, nearest sample). */
	private static byte[] wavToPcm(File wav, int rate) {
		try {
			ByteBuffer w = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			int channels = 1, srcRate = rate, bits = 16;
			w.position(12);
			while(w.remaining() >= 8) {
				int id = w.getInt(), size = w.getInt(), body = w.position();
				if(id == 0x20746d66) {	// "fmt "
					channels = w.getShort(body + 2);
					srcRate = w.getInt(body + 4);
					bits = w.getShort(body + 14);
				} else if(id == 0x61746164) {	// "data"
					if(bits != 16) throw new IllegalArgumentException(wav + ": not 16-bit PCM");
					int frames = Math.min(size, w.remaining()) / (2 * channels);
					ByteBuffer out = ByteBuffer.allocate((int) ((long) frames * rate / srcRate) * 2).order(ByteOrder.LITTLE_ENDIAN);
					while(out.hasRemaining()) out.putShort(w.getShort(body + (int) ((long) out.position() / 2 * srcRate / rate) * 2 * channels));
					return out.array();
				}
				w.position(body + size + (size & 1));
			}
			throw new IllegalArgumentException(wav + ": no WAV data");
		} catch(IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What the speaker played (16-bit PCM) since the last call; with a file, it is also written there as a WAV
	 * file, for a person to listen to.
	 */
	public byte[] speaker(File wav) {
		byte[] pcm;
		int rate;
		synchronized(played) {
			pcm = played.toByteArray();
			rate = playedRate;
			played.reset();
		}
		if(wav != null) writeWav(wav, pcm, rate);
		return pcm;
	}

	/** 16-bit mono PCM at that rate as a WAV file (what the microphone reads, what the speaker played). */
	public static void writeWav(File wav, byte[] pcm, int rate) {
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		h.putInt(0x46464952).putInt(36 + pcm.length).putInt(0x45564157).putInt(0x20746d66).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).putInt(0x61746164).putInt(pcm.length);
		try {
			Files.write(wav.toPath(), h.array());
			Files.write(wav.toPath(), pcm, StandardOpenOption.APPEND);
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Milliseconds of sound in an AMR or WAV data source (a raw resource or a file), or -1: not such media. */
	private int duration(String source) {
		byte[] d;
		try {
			Uri uri = Uri.parse(source);
			if("android.resource".equals(uri.getScheme())) {
				try(InputStream in = app.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))) {
					d = in.readAllBytes();
				}
			} else {
				d = Files.readAllBytes(Paths.get(source.replaceFirst("@\\d+$", "")));
			}
		} catch(IOException | RuntimeException e) {
			return -1;
		}
		ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
		if(new String(d, 0, Math.min(6, d.length)).equals("#!AMR\n")) {
			int frames = 0;
			for(int p = 6; p < d.length; p += 1 + AMR_PACKED[(d[p] >> 3) & 15]) frames++;
			return frames * 20;
		}
		if(d.length >= 44 && b.getInt(0) == 0x46464952) {	// "RIFF": the data chunk over the byte rate
			for(int p = 12; p + 8 <= d.length; p += 8 + b.getInt(p + 4) + (b.getInt(p + 4) & 1)) {
				if(b.getInt(p) == 0x61746164) return (int) (Math.min(b.getInt(p + 4), d.length - p - 8) * 1000L / b.getInt(28));
			}
		}
		return -1;
	}
}
