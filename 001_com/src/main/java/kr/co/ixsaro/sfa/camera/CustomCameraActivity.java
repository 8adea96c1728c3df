/*
 * Has no screen of its own. onCreate creates the target file and starts the camera app at once,
 * and onActivityResult turns the capture into this activity's result and finishes. The file
 * reaches the camera app as a FileProvider content Uri with write permission, because another app
 * cannot be handed a plain file path on recent Android.
 */
package kr.co.ixsaro.sfa.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

import kr.co.ixsaro.sfa.plugin.CameraPlugin;

/**
 * Photo for CameraPlugin.openCustomCamera: takes a picture with the camera app into
 * MofficePhoto/&lt;GUID&gt;.jpg, watermarks a copy with CameraPlugin's watermark when WATERMARK is given,
 * and answers RESULT_OK with imageUrl (the image's path) and imageSize (its length in bytes).
 */
public class CustomCameraActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;

	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String guid = getIntent().getStringExtra("GUID");
		File dir = new File(Environment.getExternalStorageDirectory(), "MofficePhoto");
		dir.mkdirs();
		// Without a GUID, the current time in milliseconds names the file.
		photoFile = new File(dir, (guid != null ? guid : String.valueOf(System.currentTimeMillis())) + ".jpg");
		Uri uri = FileProvider.getUriForFile(this, "kr.co.samsungsvc.moffice.fileprovider", photoFile);
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(capture, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture, or one that wrote no file, answers RESULT_CANCELED with no extras.
		if (resultCode != RESULT_OK || !photoFile.exists()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		File image = photoFile;
		String watermark = getIntent().getStringExtra("WATERMARK");
		if (watermark != null && watermark.length() > 0) {
			String watermarked = CameraPlugin.addWatermark(this, photoFile.getAbsolutePath(), watermark);
			// When watermarking returns no path, the unmarked photo is answered instead.
			if (watermarked != null) {
				image = new File(watermarked);
			}
		}
		Intent result = new Intent();
		result.putExtra("imageUrl", image.getAbsolutePath());
		// The size is sent as a string, so an image of 245760 bytes gives "245760".
		result.putExtra("imageSize", String.valueOf(image.length()));
		setResult(RESULT_OK, result);
		finish();
	}
}
