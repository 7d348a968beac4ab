package com.norvono.server;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two test peers talk through the stand-in servers, live and through stored delivery. */
@RunWith(RobolectricTestRunner.class)
public class PeerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServers servers;

	@After
	public void tearDown() {
		if(servers != null) servers.stop();
	}

	@Test
	public void aTextReachesAPeerOnlineAndOneLoggingInLater() throws Exception {
		servers = StubServers.start(0, 0, 0, tmp.newFolder());
		Peer a = Peer.signUp(servers, "821022223333", "A"), b = Peer.signUp(servers, "821022224444", "B");
		Peer c = Peer.signUp(servers, "821022225555", "C");
		a.login();
		b.login();
		assertEquals("821022224444", a.sendText("821022224444", "hi \uac00").get("to"));
		assertEquals("hi \uac00", b.awaitText());

		a.sendText("821022225555", "later");
		ImCodec.Msg connect = c.login();
		ImCodec.Msg stored = c.request(103, 1017, Peer.list(ImCodec.rec("mi", connect.get("mi"))), 4014);
		assertEquals(Arrays.asList("821022223333", "true", "later"), Arrays.asList(stored.get("fr"), stored.get("off"), new String(stored.tail(1), "UTF-8")));
		for(Peer p : new Peer[] { a, b, c }) p.close();
	}
}
