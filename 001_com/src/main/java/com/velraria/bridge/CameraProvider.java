/*
 * Lets page script take a photo with the camera app or pick one from the gallery, then answers the
 * pending callback with JPEG data, a thumbnail or a file path. getPicture keeps the request
 * options in fields and starts the external activity with a request code that encodes the source
 * and return type. The host must pass the result to onActivityResult, which decodes that code,
 * finds the image through the media store and replies through the web view. A camera capture is
 * found as the newest entry in the camera folder's bucket, and that lookup also sets imageId for
 * thumbnail requests. An optional named event reports the chosen path before the reply.
 */
package com.velraria.bridge;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.braratra.host.HybridActivity;
import com.braratra.hybrid.core.util.ByteEncoder;
import com.lansabex.sdk.core.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraProvider {

	public WebView webView;
	public Context context;

	/**
	 * Path under which the next camera capture is registered in the media store.
	 */
	public String pendingPath;
	/**
	 * Kept across the external activity so that onActivityResult can answer the request that
	 * started it; a second getPicture before the result arrives replaces it.
	 */
	private String callbackId = "";
	private String eventName = "";

	private int thumbnailMode;
	private int jpegQuality;
	/**
	 * Media-store id of the newest camera-bucket image, written as a side effect of
	 * queryLastImage; it is -1 until an id has been parsed, or after a parse failure.
	 */
	private long imageId;

	public final static String cameraDirectory = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	/**
	 * buildBucketFilter matches BUCKET_ID against this key, so camera queries see only images
	 * filed under cameraDirectory.
	 */
	public final static String cameraDirectoryKey = CameraProvider.hashOf(cameraDirectory);
	public Uri imageUri;
	/**
	 * True on devices whose model name contains Nexus; on those, the camera result is looked up
	 * through imageUri instead of the whole external images table.
	 */
	private boolean useCustomUri;

	public CameraProvider(Context context, WebView webView) {
		super();

		this.webView = null;
		this.context = null;

		this.pendingPath = "";
		this.imageUri = null;
		this.useCustomUri = false;

		this.imageId = -1;

		this.webView = webView;
		this.context = context;

		this.useCustomUri = this.isNexusDevice();

	}

	public static String hashOf(String data) {
		// Lowercases the string before taking its Java hashCode, so the same path in any letter
		// case gives the same decimal key.
		return String.valueOf(data.toLowerCase().hashCode());
	}

	private final boolean isNexusDevice() {
		String device = Build.MODEL.toString();

		return device.contains("Nexus");

	}

	public void release() {
		this.context = null;
		this.webView = null;
	}

	/**
	 * Starts the camera (sourceType 1) or the gallery (0 or 2) for the page's call, whose picture
	 * answers callbackId as JPEG data (destinationType 0) or a path (1); thumbnail (0 full, 1 mini,
	 * 2 micro), quality (0-100) and eventName go to the result. The request code is 512 plus the
	 * two digits that onActivityResult reads; a capture goes to a new camera-bucket entry.
	 */
	public void getPicture(String callbackId, String option) {
		this.callbackId = callbackId;
		Intent intent;
		int source;
		int returnType;
		try {
			// Missing options default to camera source, image-data return, full-size picture,
			// quality 50 and no event. JSON that cannot be parsed answers the callback with -10002
			// and starts nothing.
			JSONObject json = new JSONObject(option);
			source = json.optInt("sourceType", 1);
			returnType = json.optInt("destinationType", 0);
			this.thumbnailMode = json.optInt("thumbnail", 0);
			this.jpegQuality = json.optInt("quality", 50);
			this.eventName = json.optString("eventName", "");
		} catch (JSONException e) {
			((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(callbackId, Integer.toString(-10002)));
			return;
		}

		// For a capture, a media-store row is created in advance at a timestamp-named path under
		// cameraDirectory, and its URI is handed to the camera app as the output target.
		if (source == 1) {
			new File(cameraDirectory).mkdirs();
			this.pendingPath = cameraDirectory + "/" + System.currentTimeMillis() + ".jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, this.pendingPath);
			this.imageUri = this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, this.imageUri);
		} else {
			// Any sourceType other than 1, including values besides 0 and 2, opens the image
			// picker.
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		((Activity) this.context).startActivityForResult(intent, 512 + (source + 1) * 0x10 + returnType + 1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String path;
		int source;
		int returnType;
		Uri uri;

		Logger.debug("MDHCameraProvider.onActivityResult() requestCode = " + requestCode + ", resultCode = " + resultCode);

		// For the two-digit code 0x21 (33), source is 33 / 16 - 1 = 1 and returnType is 33 % 16 -
		// 1 = 0.
		source = (requestCode / 0x10) - 1; // upper digit selects where the image comes from
		returnType = (requestCode % 0x10) - 1; // lower digit selects what is returned

		// A cancellation or any other non-OK result ends the request with its own error code
		// before any media lookup.
		if (resultCode == Activity.RESULT_CANCELED) {
			((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10003)));
			return;
		} else if (resultCode != Activity.RESULT_OK) {
			((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
			return;
		}

		if (source == 1) { // captured with the camera
			// On Nexus models the lookup is limited to the row that getPicture inserted; on other
			// devices the newest camera-bucket image is taken.
			if ((this.imageUri != null) && (this.useCustomUri == true)) {
				uri = queryLastImage(this.imageUri);
			} else {
				uri = queryLastImage(null);
			}

			if (uri == null) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				return;
			}

			// Register the captured file in the media store when it has no media id yet
			if (this.imageId == -1) {
				// insertImage copies the file into the media store and returns its content URI
				// string. Querying that URI again fills imageId, and then the original file is
				// deleted.
				try {
					File f = new File(uri.getPath());

					path = MediaStore.Images.Media.insertImage(this.context.getContentResolver(), f.getAbsolutePath(), null, null);
					uri = queryLastImage(Uri.parse(path));
					f.delete();
				} catch (FileNotFoundException e) {
					Logger.logError(e);
				}
			}

			// imageId can still be -1 here when the id column failed to parse, even though a path
			// was found.
			if ((uri == null) || (this.imageId == -1)) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				return;
			}

			// The event is fired before the data or path reply is posted.
			this.fireEvent(uri.getPath());

			try {
				if (returnType == 0) { // return the image data
					String target = "file://" + uri.getPath();
					Uri targetUri = Uri.parse(target);
					Bitmap bitmap;

					// Camera thumbnails come only from the media store, so a missing one fails the
					// request instead of falling back.
					if (this.thumbnailMode == 1) { // mini thumbnail
						bitmap = this.getMiniThumbnail(this.imageId);
						if (bitmap == null) {
							((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
							return;
						}
					} else if (this.thumbnailMode == 2) { // micro thumbnail
						bitmap = this.getMicroThumbnail(this.imageId);
						if (bitmap == null) {
							((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
							return;
						}
					} else {
						bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), targetUri);
					}

					// processPicture compresses the bitmap and posts the reply itself.
					path = this.processPicture(bitmap);
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
				} else if (returnType == 1) { // return the file path
					((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildResultScript(this.callbackId, Logger.toJsArgument(uri.getPath())));
				}
			} catch (OutOfMemoryError e) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10305)));
			} catch (FileNotFoundException e) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
			} catch (IOException e) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
			} catch (Exception e) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
			}

		} else if (source == 0 || source == 2) { // picked from a library

			if (resultCode != Activity.RESULT_OK) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				return;
			}

			if (intent == null) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				return;
			}

			uri = intent.getData();
			if (uri == null) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				return;
			}
			String selectedImage;
			String imageId;

			try {

				this.context.getContentResolver();

				// The picker's URI is queried directly, and only the DATA path and _ID of its
				// first row are read.
				Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
				if (cursor == null) {
					((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
					Logger.debug("Selected file is not image file");
					return;
				}
				cursor.moveToFirst();

				selectedImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));

				cursor.close();

			} catch (Exception e) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				Logger.logError(e);
				return;
			}

			// A row without a file-system path can be neither reported nor decoded, so it fails
			// the request.
			if ((selectedImage == null) || (selectedImage.equalsIgnoreCase(""))) {
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				return;
			}

			this.fireEvent(selectedImage);

			if (returnType == 0) { // return the image data
				try {
					Bitmap bitmap;

					// Unlike the camera branch, a missing gallery thumbnail falls back to scaling
					// the full bitmap, to 512 x 384 for mini and 96 x 96 for micro, without
					// keeping the aspect ratio.
					if (this.thumbnailMode == 1) { // mini thumbnail
						bitmap = this.getMiniThumbnail(Long.parseLong(imageId));
						if (bitmap == null) {
							bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), uri);
							bitmap = Bitmap.createScaledBitmap(bitmap, 512, 384, false);
						}
					} else if (this.thumbnailMode == 2) { // micro thumbnail
						bitmap = this.getMicroThumbnail(Long.parseLong(imageId));
						if (bitmap == null) {
							bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), uri);
							bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
						}
					} else {
						bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), uri);
					}

					path = this.processPicture(bitmap);
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}

				} catch (OutOfMemoryError e) {
					((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10305)));
				} catch (FileNotFoundException e) {
					((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				} catch (IOException e) {
					((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				} catch (Exception e) {
					((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));
				}

			} else if (returnType == 1) { // return the file path
				uri = Uri.fromFile(new File(selectedImage));

				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildResultScript(this.callbackId, Logger.toJsArgument(uri.toString())));
			}

		}

	}

	/**
	 * Both thumbnail helpers return null instead of throwing on memory or lookup failures, which
	 * leaves the caller to fail the request or fall back; both are synchronized on this provider.
	 */
	private final synchronized Bitmap getMicroThumbnail(long imageId) {
		Bitmap bitmap = null;

		try {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		} catch (OutOfMemoryError e) {
			Logger.logError(e);
			Logger.debug("MicroImageThumbBitmap OutOfMemoryError");
		} catch (Exception e) {
			Logger.logError(e);
			Logger.debug("MicroImageThumbBitmap error");
		}

		return bitmap;
	}

	private final synchronized Bitmap getMiniThumbnail(long imageId) {
		Bitmap bitmap = null;

		// Mini thumbnails are decoded as 32-bit ARGB without dithering, while micro thumbnails use
		// the platform defaults.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false; // Disable Dithering mode
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; // Set to
																// ARGB_8888

		try {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, options);
		} catch (OutOfMemoryError e) {
			Logger.logError(e);
			Logger.debug("MiniImageThumbBitmap OutOfMemoryError");
		} catch (Exception e) {
			Logger.logError(e);
			Logger.debug("MiniImageThumbBitmap error");
		}

		return bitmap;
	}

	/**
	 * Compresses the bitmap to JPEG at the requested quality entirely in memory, encodes the bytes
	 * with ByteEncoder and posts them as the data result. If compress returns false, nothing is
	 * posted.
	 */
	private final String processPicture(Bitmap bitmap) {
		String path = "";

		Logger.debug("processPicture" + this.callbackId);

		ByteArrayOutputStream jpeg_data = new ByteArrayOutputStream();

		try {
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, this.jpegQuality, jpeg_data)) {
				Logger.debug("MDHCameraProvider processPicture 1-1 Runtime.getRuntime().totalMemory() = " + Runtime.getRuntime().totalMemory() + ", Runtime.getRuntime().maxMemory() = " + Runtime.getRuntime().maxMemory() + ", Runtime.getRuntime().freeMemory() = " + Runtime.getRuntime().freeMemory());

				bitmap.recycle();
				bitmap = null;

				byte[] code = jpeg_data.toByteArray();
				byte[] output = ByteEncoder.encode(code);

				Logger.debug("22 processPicture" + this.callbackId);
				((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildDataResultScript(this.callbackId, output));
			}
		} catch (OutOfMemoryError e) {
			Logger.logError(e);
			((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10305)));

		} catch (Exception e) {
			Logger.logError(e);
			((HybridActivity.HybridWebView) this.webView).postLoadUrl(Logger.buildErrorScript(this.callbackId, Integer.toString(-10099)));

		}

		return path;
	}

	/**
	 * Builds a SQL selection with the id in single quotes, for example bucket_id = '-12345'.
	 */
	public String buildBucketFilter(String bucketId) {
		return MediaStore.Images.Media.BUCKET_ID + " = " + "'" + bucketId + "'";
	}

	/**
	 * Sorting by DATE_ADDED in ascending order and moving to the last row picks the most recently
	 * added image in the camera bucket of baseUri, or of the whole external images table when
	 * baseUri is null.
	 */
	private final Uri queryLastImage(Uri baseUri) {
		Uri uri = null;

		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		if (baseUri == null) {
			baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		try {
			Cursor cursor = this.context.getContentResolver().query(baseUri, projection, this.buildBucketFilter(cameraDirectoryKey), null, MediaStore.Images.Media.DATE_ADDED + " ASC");
			if ((cursor != null) && (cursor.moveToLast())) {
				Logger.debug("Capture image value\n Path : " + cursor.getString(0) + "\n ID :" + cursor.getString(1));
				// The returned Uri is a bare path with no scheme. If the id string fails to parse,
				// the path Uri is still returned and imageId is set to -1.
				uri = Uri.parse(cursor.getString(0));
				imageId = Long.parseLong(cursor.getString(1));

				cursor.close();
			}
		} catch (NumberFormatException e) {
			Logger.logError(e);
			imageId = -1;
		} catch (Exception e) {
			Logger.logError(e);
		}

		return uri;
	}

	private final void fireEvent(final String path) {
		// Without an event name, no event is sent.
		if ((this.eventName == null) || (this.eventName.equalsIgnoreCase(""))) {
			return;
		}
		// Escape the path so it cannot break out of the JavaScript string literal
		String value = (path == null) ? null : path.replace("\\", "\\\\").replace("\"", "\\\"");
		// A null path shows up as the word null inside the quotes.
		this.webView.loadUrl("javascript:MDHDevice.Camera.fire({ type: \"" + this.eventName + "\", value: \"" + value + "\" })");
	}

}
