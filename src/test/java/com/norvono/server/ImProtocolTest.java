package com.norvono.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvono.im.data.SessionContext;
import com.norvono.im.data.SystemConfig;
import com.norvono.im.message.MsgAck;
import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;
import com.norvono.im.message.handler.MsgDecoder;
import com.norvono.im.message.handler.MsgDefragmentor;
import com.norvono.im.message.handler.MsgFragmentor;
import com.norvono.im.work.C2STextMessage;
import com.norvono.im.work.ConnectResponse;
import com.norvono.im.work.DeliverStoredMessage;
import com.norvono.im.work.ProvisionAccount;
import com.norvono.im.work.SecureSessionRequest;
import com.norvono.im.work.SecureSessionResponse;
import com.norvono.im.work.ServiceConnectRequest;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in servers against the app's own message, login and provisioning classes. */
@RunWith(RobolectricTestRunner.class)
public class ImProtocolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File data;
	private StubServers servers;
	private DatagramSocket udp;
	private final SessionContext ctx = SessionContext.getInstance();

	@Before
	public void setUp() throws Exception {
		data = tmp.newFolder("data");
		start();
		udp = new DatagramSocket();
		udp.setSoTimeout(8000);
	}

	@After
	public void tearDown() {
		udp.close();
		servers.stop();
	}

	private void start() throws Exception {
		servers = StubServers.start(0, 0, 0, data);
		ctx.setIMServer(InetAddress.getLoopbackAddress());
		ctx.setIMServerPort(servers.imPort());
		SystemConfig cfg = new SystemConfig(tmp.newFolder().getPath());
		cfg.setProvServer("127.0.0.1");
		cfg.setProvServerPort(servers.provPort());
		cfg.setProvChannel("ch");
		ctx.setSystemConfig(cfg);
	}

	@Test
	public void appAndServerReadEachOthersScrambledPackets() throws Exception {
		byte[] text = "a=b \uac00".getBytes(StandardCharsets.UTF_8);
		MsgService app = new MsgService(103, 4011);
		app.setSessionID(77);
		app.setSequenceNumber(5);
		app.setScrambled(true);
		app.addRecordField("to", "8210");
		app.addRecord(text);
		byte[] b = app.encode();
		ImCodec.Msg m = ImCodec.decode(b, b.length);
		assertTrue(m.scrambled);
		assertEquals(Arrays.asList(77, 5, 4011, 103), Arrays.asList(m.sid, m.seq, m.command, m.service));
		assertEquals("8210", m.get("to"));
		assertArrayEquals(text, m.tail(1));

		List<Object> recs = new ArrayList<Object>(Arrays.asList(ImCodec.rec("fr", "8211")));
		recs.add(text);
		b = ImCodec.packets(() -> 9, 77, true, 103, 4014, false, (short) 0, null, ImCodec.records(recs)).get(0);
		MsgService back = (MsgService) decoder().decode(b, b.length);
		assertEquals(Arrays.asList(77, 9, 4014), Arrays.asList(back.getSessionID(), back.getSequenceNumber(), back.getCommand()));
		assertEquals("8211", back.getRecordField(0, "fr", null));
		assertArrayEquals(text, back.getBinRecord(1));
	}

	@Test
	public void longPayloadsTravelInFragmentsBothWays() throws Exception {
		MsgService big = new MsgService(103, 4051);
		for(int i = 0; i < 200; i++) big.addRecord(("id=8210000" + (1000 + i)).getBytes());
		MsgService[] frags = new MsgFragmentor().fragment(big);
		assertEquals(3, frags.length);
		ImCodec.Joiner joiner = new ImCodec.Joiner();
		ImCodec.Msg joined = null;
		for(MsgService f : frags) {
			assertNull(joined);
			byte[] b = f.encode();
			joined = joiner.add(ImCodec.decode(b, b.length));
		}
		assertEquals(200, joined.records.size());
		assertEquals("82100001199", joined.get(199, "id"));

		byte[] payload = big.getCommandPayload();
		int[] seq = { 1 };
		MsgDefragmentor defrag = new MsgDefragmentor();
		MsgCommon whole = null;
		for(byte[] p : ImCodec.packets(() -> seq[0]++, 77, true, 103, 4052, false, (short) 3, null, payload)) {
			assertNull(whole);
			whole = defrag.defragment(decoder().decode(p, p.length));
		}
		assertArrayEquals(payload, ((MsgService) whole).getCommandPayload());
	}

	@Test
	public void loginExchangesTheKeyAndHandsOverATextKeptAcrossARestart() throws Exception {
		String a = "821011110001", b = "821011110002";
		String[] accA = provision(a, "dev-a"), accB = provision(b, "dev-b");
		login(accA[0], accA[1], a);
		C2STextMessage text = new C2STextMessage(ctx, null);
		text.setTo(b + ",821099999999");
		text.setMi("4242");
		text.setTxt("hello".getBytes());
		MsgService echo = exchange(text.makeSendMessage(), 4012);
		assertEquals(b + ",!821099999999", echo.getRecordField(0, "to", null));

		servers.stop();
		start();
		MsgService connect = login(accB[0], accB[1], b);
		ConnectResponse cr = new ConnectResponse(ctx, connect);
		assertEquals(0, cr.process().getCode());
		assertEquals(1, cr.getStoredList().size());
		DeliverStoredMessage dsm = new DeliverStoredMessage(ctx, null);
		dsm.setMi(cr.getStoredList().first());
		MsgService msg = exchange(dsm.makeSendMessage(), 4014);
		assertEquals(Arrays.asList(a, "4242", "true"), Arrays.asList(msg.getRecordField(0, "fr", null),
				msg.getRecordField(0, "mi", null), msg.getRecordField(0, "off", null)));
		assertArrayEquals("hello".getBytes(), msg.getBinRecord(1));
	}

	@Test
	public void aNumberRegisteredAgainShutsOutTheOldDevice() throws Exception {
		String phone = "821022220001";
		String[] old = provision(phone, "dev-old");
		provision(phone, "dev-new");
		ctx.setSessionID(0);
		SecureSessionResponse resp = new SecureSessionResponse(ctx, exchange(new SecureSessionRequest(ctx, null, old[0]).makeSendMessage(), 2001));
		resp.process();
		assertNotNull(resp.getEe());
		ProvisionAccount pa = prov();
		assertTrue(pa.doCheckSubscriber(phone));
		assertEquals(Arrays.asList("Y", "dev-new"), Arrays.asList(pa.getSubscriber(), pa.getDeviceId()));
	}

	/** Sign-up as JoinMembershipActivity does it: SMS code (a wrong one is refused), then provAccount. */
	private String[] provision(String phone, String device) {
		assertTrue(prov().sendVerificationSms(phone, "010"));
		assertFalse(prov().smsVerification(phone, "x", "010"));
		assertTrue(prov().smsVerification(phone, servers.verificationCode(phone), "010"));
		ProvisionAccount pa = prov();
		assertTrue(pa.getErrMsg(), pa.doNewProvision(phone, device, phone, "en", "010", "Name " + phone, "android", "15"));
		return new String[] { pa.getFmID(), pa.getFmPin() };
	}

	private ProvisionAccount prov() {
		ProvisionAccount pa = new ProvisionAccount();
		assertTrue(pa.init());
		return pa;
	}

	/** 2000 -> 2001 (session key under the PIN) -> 2002 (eb under the session key) -> 1001. */
	private MsgService login(String fmid, String pin, String phone) throws IOException {
		ctx.setSessionID(0);
		ctx.setScrambled(false);
		SecureSessionResponse resp = new SecureSessionResponse(ctx, exchange(new SecureSessionRequest(ctx, null, fmid).makeSendMessage(), 2001));
		resp.process();
		assertNull(resp.getEe());
		assertEquals(servers.imPort(), resp.getSvrPort());
		ctx.setSessionID(resp.getSecureSessionID());
		ctx.setScrambled(resp.getSr());
		ServiceConnectRequest scr = new ServiceConnectRequest(ctx, null);
		scr.setFmID(fmid);
		scr.setUser(phone);
		scr.setP(pin);
		scr.setPhoneNum(phone);
		scr.setEsk(resp.getEsk());
		MsgService connect = exchange(scr.makeSendMessage(), 1001);
		assertEquals(103, connect.getServiceID());
		return connect;
	}

	/** Sends one packet; acks what comes back until the answer with this command is whole. */
	private MsgService exchange(MsgCommon out, int command) throws IOException {
		send(out.encode());
		MsgDefragmentor defrag = new MsgDefragmentor();
		while(true) {
			DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
			udp.receive(p);
			MsgCommon m = decoder().decode(p.getData(), p.getLength());
			if(!(m instanceof MsgService)) continue;
			if(!m.getNotAcked()) {
				MsgAck ack = new MsgAck();
				ack.setSessionID(m.getSessionID());
				ack.setSequenceNumber(m.getSequenceNumber());
				send(ack.encode());
			}
			MsgCommon whole = defrag.defragment(m);
			if(whole != null && ((MsgService) whole).getCommand() == command) return (MsgService) whole;
		}
	}

	private void send(byte[] b) throws IOException {
		udp.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), servers.imPort()));
	}

	private MsgDecoder decoder() {
		MsgDecoder d = new MsgDecoder(ctx);
		d.add(MsgAck.class);
		d.add(MsgService.class);
		return d;
	}
}
