package kr.co.ixsaro.sfa.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.Loopers;
import testsupport.MainScreenTest;

/** The RECORDING plug-in's jobs, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class RecordingPluginTest extends MainScreenTest {

	private HttpServer cdn;
	private final ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
	private volatile String uploadQuery;

	@Before
	public void startCdn() throws Exception {

		cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cdn.createContext("/upload", exchange -> {
			uploadQuery = exchange.getRequestURI().getQuery();
			exchange.getRequestBody().transferTo(uploaded);
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		cdn.start();
		System.setProperty("cdn.upload.url", "http://127.0.0.1:" + cdn.getAddress().getPort() + "/upload");
	}

	@After
	public void stop() {
		cdn.stop(0);
		System.clearProperty("cdn.upload.url");
	}

	@Test
	public void recordingIsMadePlayedAndDeletedOnlyInItsFolder() throws Exception {
		page.runAnywaySyncPlugin("RECORDING.startRecording");
		String path = page.runAnywaySyncPlugin("RECORDING.stopRecording");
		File sounds = new File(Environment.getExternalStorageDirectory(), "MofficeSound");
		assertEquals(sounds.getPath(), new File(path).getParent());

		File recording = new File(sounds, "meeting.m4a");
		Files.write(recording.toPath(), new byte[] { 1, 2, 3 });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		page.runAnywayAsyncPlugin("RECORDING.playRecording", recording.getPath());
		Loopers.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"RECORDING.playRecording\",\"true\""));

		page.runAnywayAsyncPlugin("RECORDING.selectSoundFile", "");
		Loopers.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recording)));
		Loopers.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("filePath"));
		String picked = shadowOf(web).getLastEvaluatedJavascript();
		assertTrue(picked, picked.contains("{\"filePath\":\"" + recording.getPath().replace("/", "\\/") + "\"}"));

		File outside = new File(Environment.getExternalStorageDirectory(), "keep.txt");
		Files.write(outside.toPath(), new byte[] { 9 });
		page.runAnywaySyncPlugin("RECORDING.deleteFile", sounds.getPath() + "/../keep.txt");
		assertTrue(outside.exists());
		page.runAnywaySyncPlugin("RECORDING.deleteFile", recording.getPath());
		assertFalse(recording.exists());
	}

	@Test
	public void savedRecordIsUploadedToTheCdn() throws Exception {
		File recording = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.m4a");
		Files.write(recording.toPath(), "voice data".getBytes());
		page.runAnywayAsyncPlugin("RECORDING.SaveRecord", "{\"filePath\":\"" + recording.getPath() + "\",\"PathNM\":\"voice.m4a\",\"folderNM\":\"/rec/\"}");
		Loopers.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"RECORDING.SaveRecord\""));
		assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript().contains("\"RECORDING.SaveRecord\",\"true\""));
		assertTrue(new String(uploaded.toByteArray()).contains("voice data"));
		assertTrue(uploadQuery, uploadQuery.contains("token=") && uploadQuery.contains("path=voice.m4a"));
	}
}
