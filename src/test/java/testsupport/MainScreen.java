package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import kr.co.ixsaro.hybrid.AhoActivity;
import kr.co.ixsaro.sfa.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import anyway.stub.AnyWayServer;

/** The main screen as its launcher starts it, with the permissions that it asks for granted. */
public class MainScreen {

	public static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
	}

	public static MainActivity start() {
		grantPermissions();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The page's callback script of a plug-in method, once it has come back. */
	public static String callbackOf(String method) {
		Loopers.idleUntil(() -> String.valueOf(shadowOf(AhoActivity.mWebView).getLastEvaluatedJavascript()).contains("\"" + method + "\""));
		return shadowOf(AhoActivity.mWebView).getLastEvaluatedJavascript();
	}

	/** The intent that an activity has started for a result, once it has. */
	public static Intent startedFor(Activity from) {
		Loopers.idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/** An AnyWay server on loopback for a test class, serving an APK as /app.apk. */
	public static class ApkServer extends ExternalResource {

		private AnyWayServer server;

		@Override
		protected void before() throws Throwable {
			server = new AnyWayServer(0, Files.createTempDirectory("anyway").toFile());
			Files.write(new File(server.getRoot(), "app.apk").toPath(), "apk".getBytes());
		}

		@Override
		protected void after() {
			try {
				server.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public String url(String path) {
			return server.url(path);
		}
	}
}
