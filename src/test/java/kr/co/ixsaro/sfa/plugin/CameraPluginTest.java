/*
 * Calls the CAMERA plug-in the way the page does and plays each screen it opens by building the
 * next activity from the intent MainScreen.startedFor returns. Results are then handed back down
 * the chain by hand. A QR code is drawn into a synthetic NV21 preview frame and fed to the barcode
 * view. Photos are written as JPEGs to the output file named in the capture intent, and the
 * callback payload JSON is cut out of the runCallback script.
 */
package kr.co.ixsaro.sfa.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Loopers;
import testsupport.MainScreen;
import testsupport.MainScreenTest;

/** The CAMERA plug-in's jobs, called as the page calls them and answered through its callback. */
@RunWith(RobolectricTestRunner.class)
public class CameraPluginTest extends MainScreenTest {




	/** A camera preview frame (NV21) holding the QR code of text, dark modules on white. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// The code is drawn at 200×200 pixels, so width and height must each be at least 200 for
		// the indexes below to stay in the frame.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds a full luma plane followed by a half-size interleaved chroma plane, so
		// 640×480 needs 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Luma 255 gives a white background.
		java.util.Arrays.fill(frame, (byte) 255);
		// Chroma 128 is neutral, leaving the frame grey-scale.
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		// Centres the code: for 640×480, left is 220 and top is 140.
		int left = (width - 200) / 2, top = (height - 200) / 2;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				if (code.get(x, y)) frame[(top + y) * width + left + x] = 0;
		return frame;
	}

	@Test
	public void qrCodeInAFrameComesBackToThePage() throws Exception {
		page.runAnywayAsyncPlugin("CAMERA.openQRScanner", "{\"defaultMode\":\"MODE_QRCODE\",\"isSaveImage\":false}");
		// The scan goes from the main activity to Scanner2Activity, and from there to
		// CustomScannerActivity.
		Intent toScanner2 = MainScreen.startedFor(activity);
		Scanner2Activity scanner2 = Robolectric.buildActivity(Scanner2Activity.class, toScanner2).setup().get();
		Intent toCapture = MainScreen.startedFor(scanner2);
		CustomScannerActivity capture = Robolectric.buildActivity(CustomScannerActivity.class, toCapture).setup().get();

		// The frame is built at the shadow camera's preview size so the decoder reads the buffer
		// with matching dimensions.
		Camera camera = Camera.open(0);
		// The frame goes straight into the barcode view's preview callback, taking the place of a
		// live camera.
		Camera.Size size = camera.getParameters().getPreviewSize();
		((com.journeyapps.barcodescanner.DecoratedBarcodeView) capture.findViewById(kr.co.samsungsvc.moffice.R.id.zxing_barcode_scanner))
				.getBarcodeView().onPreviewFrame(qrFrame("ASSET-42 mOffice", size.width, size.height), camera);
		// A decoded code finishes the capture screen at once.
		assertTrue(capture.isFinishing());

		// Results pass back by hand, from the capture screen to Scanner2Activity and then to the
		// main activity.
		shadowOf(scanner2).receiveResult(toCapture, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		shadowOf(activity).receiveResult(toScanner2, shadowOf(scanner2).getResultCode(), shadowOf(scanner2).getResultIntent());
		String script = MainScreen.callbackOf("CAMERA.openQRScanner");
		assertTrue(script, script.contains("\"serial\":\"ASSET-42 mOffice\""));
		assertTrue(script, script.contains("\"format\":\"QR_CODE\""));

		page.runAnywayAsyncPlugin("CAMERA.openQRScanner", "{}");
		// A cancelled scan answers the page with the "false" flag.
		shadowOf(activity).receiveResult(MainScreen.startedFor(activity), Activity.RESULT_CANCELED, null);
		Loopers.idleUntil(() -> shadowOf(web).getLastEvaluatedJavascript().contains("\"CAMERA.openQRScanner\",\"false\""));

		page.runAnywayAsyncPlugin("CAMERA.openQRScanner", "{\"isMultiMode\":true}");
		// In multi mode the multiResult list string comes back as serial, escaped inside a JSON
		// string.
		shadowOf(activity).receiveResult(MainScreen.startedFor(activity), Activity.RESULT_OK, new Intent().putExtra("multiResult", "[\"A1\",\"B2\"]"));
		Loopers.idleUntil(() -> shadowOf(web).getLastEvaluatedJavascript().contains("\"serial\":\"[\\\"A1\\\",\\\"B2\\\"]\""));
	}

	@Test
	public void photoBecomesAWatermarkedFileAndImagesBecomeBase64() throws Exception {
		// WATERMARK asks for that text on the photo.
		page.runAnywayAsyncPlugin("CAMERA.openCamera", "{\"WATERMARK\":\"SVC 2026\"}");
		Intent capture = MainScreen.startedFor(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent names the output file; the test writes a JPEG there in the camera's
		// place.
		File photo = new File(((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap shot = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		String script = MainScreen.callbackOf("CAMERA.openCamera");
		// The payload is the JSON between the first '{' and the last '}' of the callback script.
		String fileUrl = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1)).getString("fileUrl");
		assertTrue(new File(fileUrl).exists());

		page.runAnywayAsyncPlugin("CAMERA.openCustomCamera", "{\"GUID\":\"g42\",\"WATERMARK\":\"SVC\"}");
		Intent toCustom = MainScreen.startedFor(activity);
		// The custom camera screen starts its own capture intent, which is answered with a copy of
		// the first photo.
		kr.co.ixsaro.sfa.camera.CustomCameraActivity custom = Robolectric.buildActivity(kr.co.ixsaro.sfa.camera.CustomCameraActivity.class, toCustom).setup().get();
		Intent shutter = MainScreen.startedFor(custom);
		Files.copy(photo.toPath(), new File(((android.net.Uri) shutter.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		shadowOf(custom).receiveResult(shutter, Activity.RESULT_OK, null);
		shadowOf(activity).receiveResult(toCustom, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
		script = MainScreen.callbackOf("CAMERA.openCustomCamera");
		JSONObject shot2 = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
		// imageSize equals the byte length of the file at imageUrl.
		assertEquals(String.valueOf(new File(shot2.getString("imageUrl")).length()), shot2.getString("imageSize"));

		String answer = page.runAnywaySyncPlugin("CAMERA.getImageToBase64", "{\"url\":\"file://" + photo.getPath() + "\"}");
		JSONObject image = new JSONObject(answer);
		assertEquals(String.valueOf(photo.length()), image.getString("IMAGE_SIZE"));
		byte[] jpeg = Base64.decode(image.getString("IMAGE_DATA"), Base64.DEFAULT);
		// 0xFF 0xD8 is the JPEG start-of-image marker, so IMAGE_DATA decodes to the file's own
		// bytes.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// the next photo asks for no watermark and gets none
		page.runAnywayAsyncPlugin("CAMERA.openCamera", "{}");
		Intent plain = MainScreen.startedFor(activity);
		// REPLACE_EXISTING is used because the output file may already exist.
		Files.copy(photo.toPath(), new File(((android.net.Uri) plain.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(plain, Activity.RESULT_OK, null);
		script = MainScreen.callbackOf("CAMERA.openCamera");
		// The first fileUrl named a watermarked_ file; the second callback must not.
		assertTrue(script, fileUrl.contains("watermarked_") && !script.contains("watermarked_"));
	}

	@Test
	public void attendanceScreenOpensAndThePageAnswerIsShown() {
		page.runAnywaySyncPlugin("CAMERA.openAttendanceQrScanner", "{\"LOCATION\":\"HQ\",\"BBSID\":\"b\",\"DEVICE_ID\":\"d\",\"CENTER_CODE\":\"c\"}");
		// The attendance scanner is opened by a sync call and starts QRCodeScan directly.
		assertEquals(kr.co.ixsaro.sfa.camera.QRCodeScan.class.getName(), MainScreen.startedFor(activity).getComponent().getClassName());
		// A FAIL result shows the page's message as a toast.
		page.attendanceResult("FAIL", "등록되지 않은 QR입니다.");
		Loopers.idleUntil(() -> "등록되지 않은 QR입니다.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void barcodeScreenOpensAndStopsAtItsLicenceGate() {
		page.runAnywayAsyncPlugin("CAMERA.cortexScanner", "{\"defaultMode\":\"MODE_BARCODE\"}");
		Intent toScreen = MainScreen.startedFor(activity);
		org.robolectric.android.controller.ActivityController<kr.co.ixsaro.sfa.camera.CortexScanActivity> controller =
				Robolectric.buildActivity(kr.co.ixsaro.sfa.camera.CortexScanActivity.class, toScreen).setup();
		kr.co.ixsaro.sfa.camera.CortexScanActivity screen = controller.get();
		// Without a licence the no_license view shows and a toast asks for activation.
		assertEquals(android.view.View.VISIBLE, screen.findViewById(kr.co.samsungsvc.moffice.R.id.no_license).getVisibility());
		assertEquals("라이센스를 활성화 시켜주세요.", ShadowToast.getTextOfLatestToast());
		// After the checks, the controller runs the screen through pause, stop and destroy.
		controller.pause().stop().destroy();
	}
}
