/*
 * Checks the client against a StandInServer on a free loopback port; each test gets a new server,
 * and teardown stops it and resets the debug host so that one test's host cannot carry over into
 * the next.
 */
package cn.uc.gamesdk.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.uc.gamesdk.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client reaches the stand-in server through the host that the game's debug config sets. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start(0);
	}

	@After
	public void stop() {
		server.stop();
		ServerUrls.resetHost();
	}

	@Test
	public void systemConfigThroughTheDebugHost() {
		ServerUrls.setDebugHost(server.getUrl());
		ApiResponse response = ApiClient.request(null, "system.config", "{}", "test");
		assertEquals(1, response.getCode());
		assertFalse(response.getData().optString("si").isEmpty());
	}

	@Test
	public void failuresGiveTheClientCodes() {
		// No debug host is set yet, because stop() resets it after every test, so the client
		// answers this request with code -3.
		ApiResponse noHost = ApiClient.request(null, "system.config", "{}", "test");
		assertEquals(-3, noHost.getCode());
		ServerUrls.setDebugHost(server.getUrl());
		ApiResponse unknown = ApiClient.request(null, "no.such.service", "{}", "test");
		assertFalse(unknown.isSuccess());
		// With the host still set but the server stopped, the client gives the same -3 as with no
		// host.
		server.stop();
		assertEquals(-3, ApiClient.request(null, "system.config", "{}", "test").getCode());
	}
}
