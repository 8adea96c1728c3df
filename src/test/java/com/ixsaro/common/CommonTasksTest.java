/*
 * Robolectric tests for two tasks: VersionCheckTask against a local AnyWayServer stub, and
 * ReadLogToSendTask offering the log by mail through a chooser. Both finish asynchronously, so
 * each test idles loopers until its result shows.
 */
package com.ixsaro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import anyway.stub.AnyWayServer;
import testsupport.Loopers;

@RunWith(RobolectricTestRunner.class)
public class CommonTasksTest {

	@Test
	public void versionCheckHandsOnServerVersionAndUrl() throws Exception {
		AnyWayServer server = new AnyWayServer(0, Files.createTempDirectory("anyway").toFile());
		server.setVersion("2.1.0");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] seen = new String[2];
		// Installed 1.0.0 against a server reporting 2.1.0; the listener then receives 2.1.0 and
		// the server's /app.apk URL.
		VersionCheckTask task = new VersionCheckTask(activity, "1.0.0", server.url("/version"));
		task.setOnVersioncheckListener((version, url) -> {
			seen[0] = version;
			seen[1] = url;
		});
		task.execute();
		// The test waits on the listener's result instead of a fixed sleep.
		Loopers.idleUntil(() -> seen[0] != null);

		assertEquals("2.1.0", seen[0]);
		assertEquals(server.url("/app.apk"), seen[1]);

		// a refused check (404) tells the user and hands nothing on
		String[] refused = new String[1];
		VersionCheckTask missing = new VersionCheckTask(activity, "1.0.0", server.url("/nowhere.xml"));
		missing.setOnVersioncheckListener((version, url) -> refused[0] = "handed on");
		missing.execute();
		// A toast is the only visible sign of the refused check, so the test waits for it before
		// asserting that the listener never ran.
		Loopers.idleUntil(() -> ShadowToast.getLatestToast() != null);
		// The server is closed only after the toast, so the second request meets the 404 rather
		// than a closed server.
		server.close();
		assertNull(refused[0]);
	}

	@Test
	public void logIsOfferedByMail() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ReadLogToSendTask(activity).execute();
		Loopers.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the actual mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("logs@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
