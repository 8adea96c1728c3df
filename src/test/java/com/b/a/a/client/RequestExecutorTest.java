/*
 * Robolectric tests for RequestExecutor and RetryPolicy against a local HttpServer with three
 * paths: /echo returns the method and body, /busy counts hits and answers 503, and /slow holds its
 * reply for five seconds. The first test runs a success, a retried failure and a cancelled request
 * in turn through one executor, waiting on each callback's latch. The second checks retry
 * decisions by status, attempt number and cause.
 */
package com.b.a.a.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.b.a.a.callback.SimpleCallback;
import com.b.a.a.error.ApiError;
import com.b.a.a.model.HttpMethod;
import com.b.a.a.model.PendingResponse;
import com.sdk.net.http.RequestConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

	private HttpServer server;
	private final AtomicInteger busyHits = new AtomicInteger();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; request() reads it back from getAddress, so the
		// tests never depend on a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			byte[] body = ("got " + ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes())).getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/busy", ex -> {
			busyHits.incrementAndGet();
			// A length of -1 means no body; each hit is counted so the test can see how many
			// attempts the executor made.
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		server.createContext("/slow", ex -> {
			try {
				// Five seconds is longer than the 4000 ms bound of the cancel check, so that check
				// passes only if the cancel ends the wait early.
				Thread.sleep(5000);
			} catch (InterruptedException ignored) {
			}
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		// A cached pool lets the slow handler sleep without holding up other exchanges.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private RequestWithListener request(String path) {
		RequestWithListener request = new RequestWithListener();
		request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		request.setMethod(HttpMethod.POST);
		// One form param, which /echo reflects back as "a=1".
		request.getParams().put("a", "1");
		return request;
	}

	/**
	 * The latch counts down on either callback, so await returns however the request ends; status
	 * stays 0 when only onFailure runs.
	 */
	private static class Outcome extends SimpleCallback {
		final CountDownLatch done = new CountDownLatch(1);
		int status;
		String body;
		ApiError error;

		@Override
		public void onSuccess(int statusCode, String responseString) {
			status = statusCode;
			body = responseString;
			done.countDown();
		}

		@Override
		public void onFailure(ApiError e) {
			error = e;
			done.countDown();
		}
	}

	@Test
	public void requestSucceedsRetriesServerErrorsAndCancels() throws Exception {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		RequestConfig config = new RequestConfig();
		// Two retries mean three attempts in all, which is why /busy is expected to count 3 hits.
		config.setRetryCount(2);
		RequestExecutor executor = new RequestExecutor(config);

		Outcome ok = new Outcome();
		executor.execute(request("/echo"), ok, context);
		assertTrue(ok.done.await(10, TimeUnit.SECONDS));
		assertEquals(200, ok.status);
		assertEquals("got POST a=1", ok.body);

		Outcome busy = new Outcome();
		executor.execute(request("/busy"), busy, context);
		assertTrue(busy.done.await(10, TimeUnit.SECONDS));
		assertEquals(3, busyHits.get());
		assertNotNull(busy.error);
		assertEquals(0, busy.status);

		Outcome slow = new Outcome();
		long began = System.currentTimeMillis();
		PendingResponse<Response> pending = executor.execute(request("/slow"), slow, context);
		// This gives the request time to be sent, so the cancel hits a request in flight.
		Thread.sleep(300);
		pending.cancel();
		assertTrue(slow.done.await(10, TimeUnit.SECONDS));
		// An elapsed time under 4000 ms shows the cancel ended the wait well before the server's
		// 5000 ms sleep.
		assertTrue(System.currentTimeMillis() - began < 4000);
		// The cancel is reported as a failure whose description names NetworkException.
		assertTrue(slow.error.describe().contains("NetworkException"));
	}

	@Test
	public void retryPolicyDecidesOnStatusAndCause() {
		// A limit of two retries: at attempt 2 nothing more is retried.
		RetryPolicy policy = new RetryPolicy(2);
		// 408 is retried on the first attempt, 579 is not, and 503 stops once attempt 2 is
		// reached.
		assertTrue(policy.shouldRetry(new com.b.a.a.exception.HttpException(408, "", ""), 0));
		assertEquals(false, policy.shouldRetry(new com.b.a.a.exception.HttpException(579, "", ""), 0));
		assertEquals(false, policy.shouldRetry(new com.b.a.a.exception.HttpException(503, "", ""), 2));
		// Network failures are retried with or without a cause, even when the cause is an Error.
		assertTrue(policy.shouldRetry(new com.b.a.a.exception.NetworkException(), 0));
		assertTrue(policy.shouldRetry(new com.b.a.a.exception.NetworkException("x", new StackOverflowError()), 0));
	}
}
