/*
 * Tests for the HTTP client classes, run against a local stub server that is started once for the
 * class and shared by every test. The parameter helper builds one request shape, which each test
 * sends through a different path: a direct request, the dialog, the background operation, or the
 * lower-level client. One test also points both clients at a second server whose answers carry no
 * length. Results are checked from the parsed JSON, the header map, the shared preferences, and
 * files written under the stub's root directory.
 */
package com.ixsaro.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixsaro.network.method.HttpOperation;
import com.ixsaro.network.method.HttpOperationStatus;
import com.ixsaro.service.ResultReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anyway.stub.AnyWayServer;
import com.sun.net.httpserver.HttpServer;
import testsupport.ChunkedServer;
import testsupport.Loopers;

@RunWith(RobolectricTestRunner.class)
public class AhoHttpTest {

	/**
	 * Created in startServer and closed in stopServer, so every test in the class talks to the
	 * same server instance.
	 */
	private static AnyWayServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and server.url builds addresses from it. The
		// temporary directory is the stub's root, which is where the upload test later finds the
		// uploaded file.
		server = new AnyWayServer(0, Files.createTempDirectory("anyway").toFile());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Before
	public void grant() {
		// Robolectric gives each test a fresh application, so the phone-state permission has to be
		// granted again before every test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Both the request URL and the auth URL point at the stub. The encrypt flag also sets
	 * compression, so passing true gives an encrypted, compressed request and false gives a plain
	 * one. An empty apiKey is how the refusal tests get a rejection.
	 */
	static AhoHttpParameter parameter(Context context, String apiKey, boolean encrypt) throws Exception {
		AhoHttpParameter p = new AhoHttpParameter();
		p.setContext(context);
		p.setRequestURL(server.url("/api"));
		p.setRequestAuthURL(server.url("/auth"));
		p.setApiKey(apiKey);
		p.setSite("S1");
		p.setUserID("user1");
		p.setEncrypt(encrypt);
		p.setCompress(encrypt);
		p.setRequestObject(new JSONObject().put("ask", "orders"));
		return p;
	}

	@Test
	public void encryptedApiRequestAnswersUnderASavedSession() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AhoHttp http = new AhoHttp();
		JSONObject answer = http.request(parameter(context, "key1", true));

		assertEquals("orders", answer.getJSONObject("data").getString("ask"));
		assertEquals("user1", answer.getString("UID"));
		// The stub reports success as status code "0".
		assertEquals("0", http.getAnyStatusCode());
		// The session comes back as an AnySession header, and the same value must already be saved
		// in the "AnyWay" preferences once request returns.
		String session = http.getHeaderFields().get("AnySession").get(0);
		assertEquals(session, context.getSharedPreferences("AnyWay", 0).getString("AnySession", null));
		// The HTTP response code is exposed as an extra "responseCode" entry in the header map.
		assertEquals("200", http.getHeaderFields().get("responseCode").get(0));
	}

	@Test
	public void serverRefusalIsThrownWithItsStatus() throws Exception {
		try {
			new AhoHttp().request(parameter(RuntimeEnvironment.getApplication(), "", true));
			fail();
		} catch (Exception e) {
			// A refused request throws, and its message joins the server status and its text with
			// a slash: "-1" and "API key missing".
			assertEquals("-1/API key missing", e.getMessage());
		}
	}

	@Test
	public void plainJsonUploadAndBinaryDownload() throws Exception {
		AhoHttp http = new AhoHttp();
		JSONObject echo = http.request(server.url("/json"), "{\"q\":1}", "UTF-8", true, false, null, "key1");
		assertEquals(1, echo.getJSONObject("data").getInt("q"));

		Map<String, String> defaults = new HashMap<>();
		defaults.put("SITE", "S1");
		byte[] bytes = { 1, 2, 3, 4 };
		// The stub echoes the defaults map back under data.default and stores the bytes as doc.bin
		// under its root, so the next assertion reads that file directly.
		JSONObject uploaded = http.upload("doc.bin", defaults, null, server.url("/up"), bytes, "UTF-8", false, false, null, "key1");
		assertEquals("S1", uploaded.getJSONObject("data").getJSONObject("default").getString("SITE"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(server.getRoot(), "doc.bin").toPath()));

		// The download answer carries the file under "binary": its name as a string and its
		// content as a byte array kept inside the JSONObject, which is why the value is cast
		// instead of parsed.
		JSONObject file = http.download(server.url("/down"), "{\"fileName\":\"doc.bin\"}", "UTF-8", false, false, null, "key1");
		assertEquals("doc.bin", file.getJSONObject("binary").getString("fileName"));
		assertArrayEquals(bytes, (byte[]) file.getJSONObject("binary").get("fileData"));
	}

	@Test
	public void bothClientsReadAnAnswerThatHasNoLength() throws Exception {
		// This server sends a fixed body with no length, so each client must read until the stream
		// ends.
		HttpServer chunked = ChunkedServer.serving("{\"data\":{\"q\":1}}".getBytes("UTF-8"));
		String url = ChunkedServer.url(chunked, "/json");
		assertEquals(1, new AhoHttp().request(url, "{\"q\":1}", "UTF-8", false, false, null, "key1").getJSONObject("data").getInt("q"));
		// The lower-level client takes the body as bytes plus a 16-character key string and
		// returns the raw answer bytes, not JSON.
		byte[] answer = new AhoHttpClientBase().request(url, "{}".getBytes("UTF-8"), false, false, "0123456789abcdef", null, "key1");
		assertEquals("{\"data\":{\"q\":1}}", new String(answer, "UTF-8"));
		chunked.stop(0);
	}

	@Test
	public void apacheClientFetchesKeyAndSendsEncryptedRequest() throws Exception {
		AhoHttpClientBase client = new AhoHttpClientBase();
		// The auth call has to run first. The length check only shows that a key of some size
		// arrived from /auth.
		client.getAuthToken(server.url("/auth"), "key1");
		assertTrue(client.get_RSAKey().length() > 100);

		// The same client then sends with both flags on, and the answer decodes back to the echoed
		// {"n":7}.
		byte[] answer = client.request(server.url("/api"), "{\"n\":7}".getBytes("UTF-8"), true, true,
				"0123456789abcdef", null, "key1");
		assertEquals(7, new JSONObject(new String(answer, "UTF-8")).getJSONObject("data").getInt("n"));
	}

	@Test
	public void dialogAndOperationReportTheResult() throws Exception {
		// The dialog and the operation need a real Activity, not the application context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Slot 0 stays null until the listener runs, and that is the condition the wait below
		// checks.
		final Object[] closed = new Object[3];
		AhoHttpDialog dialog = new AhoHttpDialog(parameter(activity, "key1", true));
		dialog.setAhoHttpListener((ok, session, data) -> {
			closed[0] = ok;
			closed[1] = session;
			closed[2] = data;
		});
		dialog.showDialog();
		Loopers.idleUntil(() -> closed[0] != null);
		assertEquals(true, closed[0]);
		// The session handed to the listener must equal the one the stub returns in
		// data.default.session.
		assertEquals(((JSONObject) closed[2]).getJSONObject("default").getString("session"), closed[1]);

		// -99 marks that no result has arrived yet.
		final int[] status = { -99 };
		HttpOperation operation = new HttpOperation(activity);
		// An empty key without encryption makes the background operation fail the same way the
		// direct request does.
		operation.setParameter(parameter(activity, "", false));
		operation.setReceiver(new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onReceiveResult(int code, Bundle data) {
				status[0] = code;
			}
		});
		operation.start();
		// The receiver gets the ERROR code, and the operation then exposes the same "-1/API key
		// missing" message the direct request threw.
		Loopers.idleUntil(() -> status[0] == HttpOperationStatus.ERROR);
		assertEquals("-1/API key missing", operation.getOperationStatus_message());
	}
}
