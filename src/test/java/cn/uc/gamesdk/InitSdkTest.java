/*
 * Checks under Robolectric that an InitSdk command sent through the harness reaches the game's
 * init listener with code 0 within 30 seconds, and that the harness then holds the SDK activity.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.testing.SdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** InitSdk through the front reaches the game's init listener against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {

	private final SdkHarness host = new SdkHarness();

	@After
	public void close() {
		host.close();
	}

	@Test
	public void initAnswersZeroWithTheSdkActivityAttached() {
		host.invoke(Commands.InitSdk, host.initArgs());
		// Waits up to 30000 ms for a callback recorded under InitSdk; null means none came, which
		// the next assertion reports.
		SdkHarness.Call init = host.awaitCall("InitSdk", 30000);
		assertNotNull("no init callback", init);
		assertEquals(0, init.code);
		assertNotNull(host.sdkActivity);
	}
}
