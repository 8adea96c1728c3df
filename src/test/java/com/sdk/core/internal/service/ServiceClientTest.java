/*
 * Tests the page-service client. In the first test, the binder of a page service running in this
 * process is registered as the answer to bindService, then the client connects and queries the
 * service. The second test shows that a client that never connected answers with false or null and
 * can still disconnect.
 */
package com.sdk.core.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.c.remote.PageService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page-service client bound to the stand-in service, as the client binds another app's. */
@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {

	@Test
	public void clientBindsAndQueriesThePageService() {
		Application app = RuntimeEnvironment.getApplication();
		// Pages are registered statically before the service is set up and bound.
		PageService.addPage("home", "<html>home</html>");
		PageService service = Robolectric.setupService(PageService.class);
		// Registering this binder makes the client's bindService call connect to the service
		// running in this process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PageService.class), service.onBind(null));

		ServiceClient client = ServiceClient.getInstance();
		client.connect(app);
		// The connection callback arrives on the main looper, so the looper must idle before the
		// state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, client.getConnectionState());
		assertTrue(client.isAvailable());
		assertTrue(client.hasFeature("home"));
		assertFalse(client.hasFeature("news"));
		// Only "home" is a known page; the map is read by that key.
		assertEquals("<html>home</html>", client.queryMap(Arrays.asList("home", "news"), "").get("home"));
		assertEquals(1, client.getServiceVersion());

		client.disconnect(app);
		// After disconnect, the state returns to 1, the same value a client that never connected
		// reports.
		assertEquals(1, client.getConnectionState());
	}

	@Test
	public void clientThatNeverConnectedAnswersNothingAndDisconnectsQuietly() {
		// A new instance is created instead of the singleton, so no earlier connection carries
		// over into this test.
		ServiceClient client = new ServiceClientImpl();
		assertFalse(client.isAvailable());
		assertFalse(client.hasFeature("home"));
		assertNull(client.queryMap(Arrays.asList("home"), ""));
		client.disconnect(RuntimeEnvironment.getApplication());
		assertEquals(1, client.getConnectionState());
	}
}
