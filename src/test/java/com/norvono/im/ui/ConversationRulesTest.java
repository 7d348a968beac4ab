package com.norvono.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvono.im.data.SessionContext;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgManager;
import com.norvono.im.message.handler.MsgSender;
import com.norvono.util.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules under the conversation jobs. */
@RunWith(RobolectricTestRunner.class)
public class ConversationRulesTest {
	/** The receiver keeps a 4012 echo only while a 4011 is noted as waiting: a fast echo must find the note. */
	@Test
	public void aRequestIsNotedAsWaitingBeforeItLeaves() throws Exception {
		MsgManager.getInstance().initRespList();
		final Vector<Integer> waiting = SessionContext.getInstance().getqWaitCmd();
		final List<Boolean> noted = new ArrayList<Boolean>();
		DatagramSocket socket = new DatagramSocket() {
			@Override
			public void send(DatagramPacket p) {
				noted.add(waiting.contains(4011));
			}
		};
		MsgService text = new MsgService(103, 4011);
		text.setAddress(InetAddress.getLoopbackAddress());
		text.setPort(9);
		assertTrue(new MsgSender(socket).sendMsg(text));
		assertEquals(Arrays.asList(true), noted);
		socket.close();
	}

	/** A sticker package is usable for its use days from its download, and for ever with 0 days. */
	@Test
	public void aStickerPackageExpiresAfterItsUseDays() {
		StickerList stickers = new StickerList(RuntimeEnvironment.getApplication());
		PackageItem p = new PackageItem();
		p.setUseDay(30);
		p.setDisplayOrder(daysAgo(29));
		assertFalse(stickers.isExpire(p));
		p.setDisplayOrder(daysAgo(31));
		assertTrue(stickers.isExpire(p));
		p.setUseDay(0);
		assertFalse(stickers.isExpire(p));
	}

	/** A sticker message's text starts with the sticker's name, which the bubble leaves out. */
	@Test
	public void theStickerNameIsLeftOutOfTheText() {
		assertEquals("see you", Utils.stringStickerReplace("[Hi]see you"));
		assertEquals("", Utils.stringStickerReplace("[Hi]"));
	}

	/** A message time that is not yyyyMMddHHmmss shows no time and no date line, and does not stop the list. */
	@Test
	public void aTimeNotOfTheFormShowsNothing() {
		assertNull(Utils.getTime(""));
		assertNull(Utils.DateLine(daysAgo(1), "", "en"));
	}

	private static String daysAgo(int days) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}
}
