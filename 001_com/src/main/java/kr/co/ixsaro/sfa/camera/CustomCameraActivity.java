package kr.co.ixsaro.sfa.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Photo for CameraPlugin.openCustomCamera: takes a picture with the camera app into
 * MofficePhoto/&lt;GUID&gt;.jpg, draws WATERMARK on it when given, and answers RESULT_OK with
 * imageUrl (the file's path) and imageSize (its length in bytes).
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
		if (resultCode != RESULT_OK || !photoFile.exists()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String watermark = getIntent().getStringExtra("WATERMARK");
		if (watermark != null && watermark.length() > 0) {
			drawWatermark(watermark);
		}
		Intent result = new Intent();
		result.putExtra("imageUrl", photoFile.getAbsolutePath());
		result.putExtra("imageSize", String.valueOf(photoFile.length()));
		setResult(RESULT_OK, result);
		finish();
	}

	private void drawWatermark(String text) {
		Bitmap src = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
		if (src == null) {
			return;
		}
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setTextSize(out.getHeight() / 20f);
		new Canvas(out).drawText(text, 10, out.getHeight() - 10, paint);
		try (FileOutputStream os = new FileOutputStream(photoFile)) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
