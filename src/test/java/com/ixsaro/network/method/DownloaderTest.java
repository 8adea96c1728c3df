/*
 * Tests for the download classes, run against a stub server that serves an APK-named file written
 * into its root. Each test sets up a downloader the same way: enqueue a Request with a destination
 * path, optionally turn on install, attach a receiver, then start and wait for a result. The
 * receiver helper records the result code and message so the tests can check success, failure, and
 * whether an install activity was started. The last test runs all six downloader classes, from two
 * packages, against a server whose answer has no length.
 */
package com.ixsaro.network.method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixsaro.service.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anyway.stub.AnyWayServer;
import testsupport.ChunkedServer;
import testsupport.Loopers;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	/**
	 * The content does not matter; the saved file only has to match these bytes exactly.
	 */
	private static final byte[] APK = "not really an apk".getBytes();
	private static AnyWayServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AnyWayServer(0, Files.createTempDirectory("anyway").toFile());
		// Writing the file into the root is what lets /app.apk be served. /none.apk is never
		// written, so requests for it fail.
		Files.write(new File(server.getRoot(), "app.apk").toPath(), APK);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/**
	 * Stores the result code in slot 0 and the message in slot 1. Tests wait for slot 0 to become
	 * non-null.
	 */
	private static ResultReceiver receiver(final Object[] result) {
		return new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onReceiveResult(int code, Bundle data) {
				result[0] = code;
				result[1] = data.getString(Downloader.BUNDLE_MESSAGE_STRING);
			}
		};
	}

	@Test
	public void downloadInstallsOnSuccessAndReportsFailure() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dest = new File(activity.getCacheDir(), "app.apk");
		Object[] result = new Object[2];
		Downloader downloader = new Downloader(activity);
		// The destination is a plain file path parsed as a Uri, with no scheme.
		downloader.enqueue(new Request(Uri.parse(server.url("/app.apk"))).setDestinationUri(Uri.parse(dest.getPath())));
		// With install on, a successful download goes on to start an install activity.
		downloader.setInstall(true);
		downloader.setReceiver(receiver(result));
		downloader.start();
		Loopers.idleUntil(() -> result[0] != null);

		// 0 is the success code, and the file on disk must match the served bytes.
		assertEquals(0, result[0]);
		assertArrayEquals(APK, Files.readAllBytes(dest.toPath()));
		Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		// The install Uri is a content Uri: the app's file-provider authority followed by the
		// absolute path of the saved file.
		assertEquals("content://kr.co.samsungsvc.moffice.fileprovider" + dest.getAbsolutePath(), install.getData().toString());

		Object[] missing = new Object[2];
		Downloader failing = new Downloader(activity);
		failing.enqueue(new Request(Uri.parse(server.url("/none.apk"))).setDestinationUri(Uri.parse(dest.getPath())));
		failing.setInstall(true);
		failing.setReceiver(receiver(missing));
		failing.start();
		Loopers.idleUntil(() -> missing[0] != null);
		// A file missing on the server is reported as code -1 with the message "fail".
		assertEquals(-1, missing[0]);
		assertEquals("fail", missing[1]);
	}

	@Test
	public void updatersInstallThroughTheFileProviderAndReportAMissingFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dest = new File(activity.getCacheDir(), "launcher.apk");
		Object[] result = new Object[2];
		LauncherUpdater updater = new LauncherUpdater(activity);
		updater.enqueue(new Request(Uri.parse(server.url("/app.apk"))).setDestinationUri(Uri.parse(dest.getPath())));
		updater.setInstall(true);
		updater.setReceiver(receiver(result));
		updater.start();
		Loopers.idleUntil(() -> result[0] != null);

		assertEquals(0, result[0]);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("content", install.getData().getScheme());

		Object[] missing = new Object[2];
		Updater failing = new Updater(activity);
		failing.enqueue(new Request(Uri.parse(server.url("/none.apk"))).setDestinationUri(Uri.parse(dest.getPath())));
		failing.setInstall(true);
		failing.setReceiver(receiver(missing));
		failing.start();
		Loopers.idleUntil(() -> missing[0] != null);
		assertEquals("fail", missing[1]);
		// After the failed download, no install activity has been started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void everyDownloaderSavesAnAnswerThatHasNoLength() throws Exception {
		HttpServer chunked = ChunkedServer.serving(APK);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dest = new File(activity.getCacheDir(), "chunked.apk");
		Request request = new Request(Uri.parse(ChunkedServer.url(chunked, "/app.apk"))).setDestinationUri(Uri.parse(dest.getPath()));
		// Every entry uses the same Request. None of them turns on install, so only the saved file
		// and the message are checked.
		List<BiConsumer<Request, ResultReceiver>> downloaders = Arrays.asList(
				(req, r) -> { Downloader d = new Downloader(activity); d.enqueue(req); d.setReceiver(r); d.start(); },
				(req, r) -> { Updater d = new Updater(activity); d.enqueue(req); d.setReceiver(r); d.start(); },
				(req, r) -> { LauncherUpdater d = new LauncherUpdater(activity); d.enqueue(req); d.setReceiver(r); d.start(); },
				(req, r) -> { kr.co.ixsaro.hybrid.Downloader d = new kr.co.ixsaro.hybrid.Downloader(activity); d.enqueue(req); d.setReceiver(r); d.start(); },
				(req, r) -> { kr.co.ixsaro.hybrid.Updater d = new kr.co.ixsaro.hybrid.Updater(activity); d.enqueue(req); d.setReceiver(r); d.start(); },
				(req, r) -> { kr.co.ixsaro.hybrid.LauncherUpdater d = new kr.co.ixsaro.hybrid.LauncherUpdater(activity); d.enqueue(req); d.setReceiver(r); d.start(); });
		for (BiConsumer<Request, ResultReceiver> downloader : downloaders) {
			// The file is deleted before each run, so a passing check shows that this particular
			// downloader wrote it.
			dest.delete();
			Object[] result = new Object[2];
			downloader.accept(request, receiver(result));
			Loopers.idleUntil(() -> result[0] != null);
			// A successful run reports the message "success".
			assertEquals("success", result[1]);
			assertArrayEquals(APK, Files.readAllBytes(dest.toPath()));
		}
		chunked.stop(0);
	}
}
