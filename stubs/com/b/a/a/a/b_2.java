package com.b.a.a.a;

import android.content.Context;

import com.b.a.a.a_2;
import com.b.a.a.callback.SimpleCallback;
import com.b.a.a.client.RequestExecutor;
import com.b.a.a.client.RequestWithListener;
import com.b.a.a.model.HttpMethod;
import com.sdk.net.http.RequestConfig;

import java.io.File;

/**
 * Stand-in for the CDN uploader's facade (the uploader cannot be had): posts the file, the upload
 * token and the path through the app's own RequestExecutor. The app gives it a blank URL; the
 * setting "cdn.upload.url" (a system property) points it at a server.
 */
public class b_2 {

	private static final RequestConfig config = new RequestConfig();
	private static String url = "";
	private static c_2 params = new c_2();

	public static void a(a_2 settings) {
		config.setRetryCount(settings.retryCount);
	}

	public static void a(String uploadUrl) {
		url = uploadUrl;
	}

	public static void a(c_2 uploadParams) {
		params = uploadParams;
	}

	/** Thread count and block size in KB: one request carries the whole file here. */
	public static void a(int threadCount, int blockSizeKb) {
		config.setThreadCount(threadCount);
	}

	public static void a(Context context, String uploadToken, File file, Object extra, SimpleCallback callback) {
		RequestWithListener request = new RequestWithListener();
		request.setUrl(System.getProperty("cdn.upload.url", url));
		request.setMethod(HttpMethod.POST);
		request.setFile(file);
		request.getParams().put("token", uploadToken);
		request.getParams().put("path", params.a);
		request.setListener(callback);
		new RequestExecutor(config).execute(request, callback, context);
	}
}
