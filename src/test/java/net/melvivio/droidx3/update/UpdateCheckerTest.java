package net.melvivio.droidx3.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Loopers;

/** The library's remote config check, whose signature check stays in force. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	@Test
	public void offlineAndUnsignedConfigsAreRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		UpdateChecker offline = new UpdateChecker(context);
		offline.prepare();
		assertEquals(1, offline.getStatus());

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "QUJDRA==".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("droidx.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			shadowOf(connectivity).setActiveNetworkInfo(online);
			UpdateChecker checker = new UpdateChecker(context);
			checker.prepare();
			Loopers.idleUntil(() -> checker.getStatus() != 0);
			assertEquals(2, checker.getStatus());
		} finally {
			System.clearProperty("droidx.server.url");
			server.stop(0);
		}
	}
}
