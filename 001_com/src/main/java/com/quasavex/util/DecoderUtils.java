/*
 * Static helpers that sit between the camera preview, the native barcode decoder and the rest of
 * the app; no instance state is kept. One group handles preview geometry: it swaps axes of
 * rectangles and sizes for a rotated preview and picks the supported size nearest a target, either
 * directly or from a pixel budget and an aspect ratio. A second group turns integer codes and bit
 * flags from the decoder into LicenseStatus, SymbologyType and PerformanceType values, and
 * symbologies into display names. The rest converts between Java strings and byte buffers and
 * writes bitmaps to shared external storage, then asks the media scanner to index them. Calls
 * chain only inside the class: findClosestSizeForAspect ends in findClosestSize, saveBitmap in
 * saveBitmapWithFormat, and the three flag-set methods test bits with isBitSet.
 */
package com.quasavex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;

import com.quasavex.preview.CameraResolution;
import com.quasavex.preview.PreviewController;
import com.quasavex.scanner.CodeDecoder;
import com.quasavex.scanner.CodeDecoder.PerformanceType;
import com.quasavex.symbology.SymbologyType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;

/**
 * Utilities and helper functions for decoder-related tasks.
 */
public class DecoderUtils {

	/**
	 * Takes the decoder class's simple name, so log lines from these helpers appear under the same
	 * tag as CodeDecoder's.
	 */
	static final String TAG = CodeDecoder.class.getSimpleName();

	public static int count = 0;

	/**
	 * byte3 becomes the most significant byte and byte0 the least. For example, bytes 0x01, 0x02,
	 * 0x03 and (byte)0x80 give 0x01020380. Without the 0xFF mask on byte0, the sign-extended
	 * 0xFFFFFF80 would overwrite the three upper bytes.
	 */
	public static int packBytes(byte byte3, byte byte2, byte byte1, byte byte0) {

		// Each byte is shifted into its position within the 32 bits and
		// masked with & to drop sign extension.
		// The results are then combined with bitwise-or (|)

		return (byte3 << 24 & 0xFF000000) | (byte2 << 16 & 0x00FF0000)
				| (byte1 << 8 & 0x0000FF00) | (byte0 & 0x000000FF);
	}

	/**
	 * Display.getRotation gives a Surface.ROTATION_* index from 0 to 3, not degrees, so the result
	 * cannot go straight into the 0/90/180/270 switches below.
	 */
	public static int getDisplayRotation(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		return rotation;
	}

	/**
	 * Returns a new Rect, so the caller may change it without touching the input. A null input
	 * returns null before the controller is read; a null controller with a non-null rect throws.
	 */
	public static Rect rotateRect(Rect original, PreviewController controller) {
		if (original == null) {
			return null;
		}

		Rect retRect;
		int rotation = controller.getRotation();

		// Only 90 and 270 change the shape. 0, 180 and any other value give a plain copy, since
		// the default label shares the 0 branch.
		switch (rotation) {
		case 0:
		default:
			retRect = new Rect(original);
			break;
		case 90:
			// Swaps the x and y axes without mirroring. For example, Rect(10, 20, 110, 70) becomes
			// Rect(20, 10, 70, 110): left/right take the old top/bottom and top/bottom take the
			// old left/right.
			retRect = new Rect(original.top, original.left, original.bottom,
					original.right);
			break;
		case 180:
			retRect = new Rect(original);
			break;
		case 270:
			retRect = new Rect(original.top, original.left, original.bottom,
					original.right);
			break;

		}

		return retRect;
	}

	/**
	 * Only three codes are recognised, and the default branch keeps unknown or negative codes from
	 * ever counting as valid.
	 */
	public static com.quasavex.license.LicenseStatus toLicenseStatus(int responseCode) {
		com.quasavex.license.LicenseStatus result;
		Log.d(TAG, "responseCode=" + responseCode);
		switch (responseCode) {
		// Codes 0 and 65 both map to a valid licence, and code 2 maps to expired.
		case 0:
			result = com.quasavex.license.LicenseStatus.LicenseStatus_LicenseValid;
			break;
		case 2:
			result = com.quasavex.license.LicenseStatus.LicenseStatus_LicenseExpired;
			break;
		case 65:
			result = com.quasavex.license.LicenseStatus.LicenseStatus_LicenseValid;
			break;
		default:
			result = com.quasavex.license.LicenseStatus.LicenseStatus_LicenseInvalid;
			break;

		}

		return result;
	}

	/**
	 * Returns null for a null camera or an empty size list; otherwise the result is never null,
	 * since at least one size beats Double.MAX_VALUE.
	 */
	public static PreviewSize getClosestCameraPreviewSize(Camera camera,
			int targetWidth, int targetHeight) {

		com.quasavex.logging.Logger.debug(TAG, "getClosestPreviewSize("
				+ targetWidth + ", " + targetHeight + ")");

		Camera.Size closest = null;
		double closestEuclidean = Double.MAX_VALUE;

		if (null == camera)
			return null;

		Camera.Parameters parameters = camera.getParameters();

		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		if (null == sizeList || 0 == sizeList.size()) {
			return null;
		}

		for (Camera.Size cameraSize : sizeList) {
			com.quasavex.logging.Logger.debug(TAG, "Found preview size "
					+ cameraSize.width + " x " + cameraSize.height);

			// Despite the variable name, this is the Manhattan distance, the sum of the absolute
			// width and height differences. For a 1280x720 target, 1920x1080 scores 640+360=1000
			// and 800x600 scores 480+120=600, so 800x600 wins.
			double euclidean = Math.abs(cameraSize.height - targetHeight)
					+ Math.abs(cameraSize.width - targetWidth);

			// The strict less-than means that on a tie the size listed first is kept.
			if (euclidean < closestEuclidean) {
				closest = cameraSize;
				closestEuclidean = euclidean;
			}
		}

		return new PreviewSize(closest.width, closest.height);
	}

	/**
	 * Maps each preset to fixed pixel dimensions in landscape order, width before height.
	 */
	public static PreviewSize getSizeForResolution(CameraResolution resolution) {
		// Switching on a null enum throws NullPointerException, so callers must pass a real value.
		switch (resolution) {
		case Resolution_640x480:
			return new PreviewSize(640, 480);

		case Resolution_1280x720:
			return new PreviewSize(1280, 720);

		case Resolution_1920x1080:
			return new PreviewSize(1920, 1080);

		case Resolution_3840x2160:
			return new PreviewSize(3840, 2160);

		default:
			Log.e(TAG, "Unknown value for resolution: " + resolution);
			// A 0x0 size signals an unknown preset instead of throwing; callers that use it as a
			// preview size will get no usable frame dimensions.
			return new PreviewSize(0, 0);

		}

	}

	/**
	 * This is the size counterpart of rotateRect. 90 and 270 swap width and height, so 1920x1080
	 * becomes 1080x1920; 0, 180 and any other value copy the size unchanged.
	 */
	public static PreviewSize rotateSize(PreviewSize original,
			PreviewController controller) {
		if (original == null) {
			return null;
		}

		PreviewSize retSize;
		int rotation = controller.getRotation();

		switch (rotation) {
		case 0:
		default:
			retSize = new PreviewSize(original.width, original.height);
			break;
		case 90:
			retSize = new PreviewSize(original.height, original.width);
			break;
		case 180:
			retSize = new PreviewSize(original.width, original.height);
			break;
		case 270:
			retSize = new PreviewSize(original.height, original.width);
			break;

		}

		return retSize;
	}

	/**
	 * This uses the same Manhattan-distance choice as getClosestCameraPreviewSize but over
	 * android.util.Size. A null or empty array returns null on any API level, because that check
	 * runs before the version check.
	 */
	public static PreviewSize findClosestSize(Size[] sizes, int targetWidth,
			int targetHeight) {
		com.quasavex.logging.Logger.verbose(TAG, "getClosestPreviewSize("
				+ targetWidth + ", " + targetHeight + ")");

		Size closest = null;
		double closestEuclidean = Double.MAX_VALUE;

		if (sizes == null || sizes.length == 0) {
			return null;
		}

		// android.util.Size exists only from API 21. On older devices the array is ignored and the
		// target itself is returned as the size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			for (Size size : sizes) {

				double euclidean = Math.abs(size.getHeight() - targetHeight)
						+ Math.abs(size.getWidth() - targetWidth);

				if (euclidean < closestEuclidean) {
					closest = size;
					closestEuclidean = euclidean;
				}
			}

			// closest is never null here, because the array was proven non-empty and the first
			// element always beats Double.MAX_VALUE.
			com.quasavex.logging.Logger.debug(TAG,
					"getClosestPreviewSize returns size " + closest.getWidth()
							+ " x " + closest.getHeight());

			return new PreviewSize(closest.getWidth(), closest.getHeight());

		} else {
			// fall back to given target width/height
			return new PreviewSize(targetWidth, targetHeight);
		}

	}

	/**
	 * 
	 * @param sizes
	 *            available sizes
	 * @param targetSize
	 *            size whose pixel count is targeted
	 * @param aspectRatio
	 *            aspect ratio as fraction between 0.0 and 1.0
	 * @return closest available size, or null if there is none
	 */
	public static PreviewSize findClosestSizeForAspect(Size[] sizes,
			PreviewSize targetSize, double aspectRatio) {
		com.quasavex.logging.Logger.verbose(TAG, "getClosestPreviewSize("
				+ targetSize + ", " + aspectRatio + ")");

		if (sizes == null || sizes.length == 0 || targetSize == null) {
			return null;
		}

		// An inverted ratio such as 16/9 is logged and turned into 9/16, so the height/width
		// formulas below always see a value at most 1.
		if (aspectRatio > 1.0) {
			Log.e(TAG, "getClosestPreviewSize: aspect ratio > 1!");
			aspectRatio = 1 / aspectRatio;
		}

		// The target keeps the same pixel count at the requested ratio: height = sqrt(pixels *
		// ratio) and width = height / ratio. For example, 1280x720 gives 921600 pixels; at ratio
		// 0.75 that is sqrt(691200) ≈ 831.4, so height is 831 and width is 831 / 0.75 = 1108.
		double targetPixelCount = targetSize.width * targetSize.height;
		double pixelCount = Math.sqrt(targetPixelCount * aspectRatio);

		// Both casts truncate toward zero. With a ratio of 0, height becomes 0 and 0 / 0.0 is NaN,
		// which casts to 0, so the search runs against a 0x0 target.
		int targetHeight = (int) (pixelCount);
		int targetWidth = (int) (targetHeight / aspectRatio);

		return findClosestSize(sizes, targetWidth, targetHeight);

	}

	/**
	 * Produces human-readable labels for UI and logs. Composite-component variants get their base
	 * name with a CCA/CCB/CCC suffix.
	 */
	public static String getSymbologyName(SymbologyType symbology) {
		switch (symbology) {
		case SymbologyType_Undefined:
			return "Undefined";
		case SymbologyType_GC:
			return "Go Code";
		case SymbologyType_DataMatrix:
			return "Data Matrix";
		case SymbologyType_QR:
			return "QR Code";
		case SymbologyType_Aztec:
			return "Aztec";
		case SymbologyType_MC:
			return "MaxiCode";
		case SymbologyType_PDF417:
			return "PDF417";
		case SymbologyType_MPDF:
			return "MicroPDF417";
		case SymbologyType_Code39:
			return "Code 39";
		case SymbologyType_Interleaved2of5:
			return "Interleaved 2 of 5";
		case SymbologyType_Codabar:
			return "Codabar";
		case SymbologyType_Code128:
			return "Code 128";
		case SymbologyType_Code93:
			return "Code 93";
		case SymbologyType_UPCA:
			return "UPC-A";
		case SymbologyType_UPCE:
			return "UPC-E";
		case SymbologyType_EAN13:
			return "EAN-13";
		case SymbologyType_EAN8:
			return "EAN-8";
		case SymbologyType_DB14:
			return "GS1 DataBar Omni/Truncated";
		case SymbologyType_CCA:
			return "CCA";
		case SymbologyType_CCB:
			return "CCB";
		case SymbologyType_CCC:
			return "CCC";
		case SymbologyType_DataBarStacked:
			return "GS1 DataBar Stacked/Stacked Omni";
		case SymbologyType_DataBarLimited:
			return "GS1 DataBar Limited";
		case SymbologyType_DataBarExpanded:
			return "GS1 DataBar Expanded";
		case SymbologyType_DataBarExpandedStacked:
			return "GS1 DataBar Expanded Stacked";
		case SymbologyType_HanXin:
			return "Han Xin";
		case SymbologyType_QRMicro:
			return "Micro QR Code";
		case SymbologyType_QRModel1:
			return "Model 1 QR Code";
		case SymbologyType_CustomNC:
			return "Custom NC";
		case SymbologyType_Custom02:
			return "Custom 02";
		case SymbologyType_Extended:
			return "Extended";
		case SymbologyType_Code11:
			return "Code 11";
		case SymbologyType_Code32:
			return "Code 32";
		case SymbologyType_Plessy:
			return "Plessey";
		case SymbologyType_MSIPlessy:
			return "MSI Plessey";
		case SymbologyType_TLC39:
			return "TLC39";
		case SymbologyType_Telepen:
			return "Telepen";
		case SymbologyType_Trioptic:
			return "Trioptic";
		case SymbologyType_Pharmacode:
			return "Pharmacode";
		case SymbologyType_Matrix2of5:
			return "Matrix 2 of 5";
		case SymbologyType_Straight2of5:
			return "Straight 2 of 5";
		case SymbologyType_Code49:
			return "Code 49";
		case SymbologyType_Codr16k:
			return "Codr 16k";
		case SymbologyType_CodablockF:
			return "Codablock F";
		case SymbologyType_USPSPostnet:
			return "USPS Postnet";
		case SymbologyType_USPSPlanet:
			return "USPS Planet";
		case SymbologyType_USPSIntelligentMail:
			return "USPS Intelligent Mail";
		case SymbologyType_AustraliaPost:
			return "Australia Post";
		case SymbologyType_DutchPost:
			return "Dutch Post";
		case SymbologyType_JapanMail:
			return "Japan Mail";
		case SymbologyType_RoyalMail:
			return "Royal Mail";
		case SymbologyType_UPU:
			return "UPU";
		case SymbologyType_KoreaPost:
			return "Korea Post";
		case SymbologyType_HongKong2of5:
			return "Hong Kong 2 of 5";
		case SymbologyType_NEC2of5:
			return "NEC 2 of 5";
		case SymbologyType_IATA2of5:
			return "IATA 2 of 5";
		case SymbologyType_CanadaPost:
			return "Canada Post";
		case SymbologyType_Pro1:
			return "Pro1";
		case SymbologyType_BC412:
			return "BC412";
		case SymbologyType_GridMatrix:
			return "Grid Matrix";
		case SymbologyType_DataBarStacked_CCA:
			return "DataBar Stacked CCA";
		case SymbologyType_DataBarStacked_CCB:
			return "DataBar Stacked CCB";
		case SymbologyType_DataBarStacked_CCC:
			return "DataBar Stacked CCC";
		case SymbologyType_DataBarLimited_CCA:
			return "DataBar Limited CCA";
		case SymbologyType_DataBarLimited_CCB:
			return "DataBar Limited CCB";
		case SymbologyType_DataBarLimited_CCC:
			return "DataBar Limited CCC";
		case SymbologyType_DataBarExpanded_CCA:
			return "DataBar Expanded CCA";
		case SymbologyType_DataBarExpanded_CCB:
			return "DataBar Expanded CCB";
		case SymbologyType_DataBarExpanded_CCC:
			return "DataBar Expanded CCC";
		case SymbologyType_DataBarExpandedStacked_CCA:
			return "DataBar Expanded Stacked CCA";
		case SymbologyType_DataBarExpandedStacked_CCB:
			return "DataBar Expanded Stacked CCB";
		case SymbologyType_DataBarExpandedStacked_CCC:
			return "DataBar Expanded Stacked CCC";
		case SymbologyType_Code128_CCA:
			return "Code 128 CCA";
		case SymbologyType_Code128_CCB:
			return "Code 128 CCB";
		case SymbologyType_Code128_CCC:
			return "Code 128 CCC";
		case SymbologyType_DB14_CCA:
			return "GS1 DataBar 14 CCA";
		case SymbologyType_DB14_CCB:
			return "GS1 DataBar 14 CCB";
		case SymbologyType_DB14_CCC:
			return "GS1 DataBar 14 CCC";
		case SymbologyType_UPCA_CCA:
			return "UPC-A CCA";
		case SymbologyType_UPCA_CCB:
			return "UPC-A CCB";
		case SymbologyType_UPCA_CCC:
			return "UPC-A CCC";
		case SymbologyType_UPCE_CCA:
			return "UPC-E CCA";
		case SymbologyType_UPCE_CCB:
			return "UPC-E CCB";
		case SymbologyType_UPCE_CCC:
			return "UPC-E CCC";
		case SymbologyType_EAN13_CCA:
			return "EAN-13 CCA";
		case SymbologyType_EAN13_CCB:
			return "EAN-13 CCB";
		case SymbologyType_EAN13_CCC:
			return "EAN-13 CCC";
		case SymbologyType_EAN8_CCA:
			return "EAN-8 CCA";
		case SymbologyType_EAN8_CCB:
			return "EAN-8 CCB";
		case SymbologyType_EAN8_CCC:
			return "EAN-8 CCC";

		// An enum value with no case above yields the literal "ERROR" and a log line instead of an
		// exception; a null symbology still throws from the switch.
		default:
			Log.e(TAG, "Unknown symbology type " + symbology);
			return "ERROR";

		}
	}


	/**
	 * If the ASCII charset name is rejected, the bytes are decoded with the platform default
	 * charset instead, so the method returns a string instead of throwing.
	 */
	public static String decodeAscii(byte[] data) {
		String ret;

		try{
			//decode as ascii
			ret = new String(data, "ASCII");
		}
		catch (UnsupportedEncodingException uee){
			//could not decode as ascii, but let's return it anyway
			ret = new String(data);
		}
		
		return ret;
	}
	
	/**
	 * An unsupported encoding name falls back to the platform default charset, as in decodeAscii,
	 * so a misspelt name silently yields default-charset text.
	 */
	public static String decodeBytes(byte[] data, String enc) {
		
		String ret;

		try{
			ret = new String(data, enc);
		}
		catch (UnsupportedEncodingException uee){
			//could not decode with the given encoding, but let's return it anyway
			ret = new String(data);
		}
		
		return ret;
	}


	/**
	 * Converts a Java string to a "C" string - i.e. with a terminating 0 byte
	 */
	public static ByteBuffer toNativeBuffer(String str) {
		ByteBuffer buffer = null;

		// The extra element is the terminating zero. Java zero-fills new arrays, so the last byte
		// is 0 without being written.
		byte[] nativeStr = new byte[str.length() + 1];
		char[] chars = str.toCharArray();
		// this only converts first 8 bits - not unicode
		for (int i = 0; i < str.length(); ++i) {
			nativeStr[i] = (byte) chars[i];
		}

		// A direct buffer lives outside the Java heap, which lets native code read it through its
		// address.
		buffer = ByteBuffer.allocateDirect(nativeStr.length);
		buffer.put(nativeStr);
		// put leaves the position at the end. Rewinding sets it back to 0, so a reader sees the
		// whole string, with the limit still at full capacity including the terminator.
		buffer.rewind();

		return buffer;
	}

	public static void notifyMediaScanner(Context context, File file) {

		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Always writes PNG; use saveBitmapWithFormat to choose JPEG.
	 */
	public static void saveBitmap(Context context, String name, Bitmap bm) {
		saveBitmapWithFormat(context, name, bm, Bitmap.CompressFormat.PNG);
	}

	public static void saveBitmapWithFormat(Context context, String name,
			Bitmap bm, final Bitmap.CompressFormat fmt) {

		com.quasavex.logging.Logger.verbose(TAG, "saveBitmap(" + name + ")");
		String ext;
		// Only JPEG gets the .jpg extension; every other format, including WEBP, is saved with a
		// .png name.
		if (fmt == Bitmap.CompressFormat.JPEG) {
			ext = "jpg";
		} else {
			ext = "png";
		}

		final String path = Environment.DIRECTORY_PICTURES;
		// Files go to the Pictures folder of primary external storage, in a fixed subfolder, as
		// <name>.<ext>. The same name overwrites the earlier file.
		File rootDir = new File(Environment.getExternalStorageDirectory(), path);

		File outputDir = new File(rootDir, "CortexDecoder");

		// Make sure the output directory exists.
		if (!outputDir.exists()) {
			// The boolean from mkdirs is ignored. If creation fails, the failure shows up later as
			// an IOException from the stream and is only logged.
			outputDir.mkdirs();
		}

		File outputFile = new File(outputDir, String.format("%s.%s", name, ext));

		Log.i(TAG, "Saving image " + "\"" + outputFile + "\"");

		try {
			// The return value is ignored. If the file already exists, FileOutputStream truncates
			// it, so an existing file with the same name is overwritten.
			outputFile.createNewFile();
			FileOutputStream fostream = new FileOutputStream(outputFile);
			// Quality 80 matters only for lossy formats; PNG compression ignores the quality
			// argument.
			bm.compress(fmt, 80, fostream);
			fostream.close();
			// The scanner is notified only after the stream has closed successfully, so it never
			// indexes a half-written file.
			notifyMediaScanner(context, outputFile);
			com.quasavex.logging.Logger.verbose(TAG, "saveBitmap(" + name
					+ ") done");

		} catch (IOException e) {
			// Any I/O failure, whatever the format, is logged and swallowed, so callers get no
			// signal that the save failed.
			Log.e(TAG, "Could not write jpeg: ", e);
		}
	}
	
	
	private static boolean isBitSet(int bitmap, int bit) {
		// Shift binds tighter than &, so this tests bitmap & (1 << bit). For bit 13 the mask is
		// 8192.
		return (bitmap & 1 << bit) != 0;
	}

	/**
	 * This expects one exact flag value, not a bitmask. A value with several bits set matches only
	 * the listed Code128, UPC, EAN, DataBar and DB14 composites (base bit plus one CC bit, e.g.
	 * 8320 = 8192 + 128 for Code 128 CCA); any other combination, 0, or a value without a case,
	 * such as bit 28, gives Undefined.
	 */
	public static SymbologyType symbologyFromFlag(int flag) {
		switch (flag) {
		case 1:
			return SymbologyType.SymbologyType_GC;

		case 2:
			return SymbologyType.SymbologyType_DataMatrix;

		case 4:
			return SymbologyType.SymbologyType_QR;

		case 8:
			return SymbologyType.SymbologyType_Aztec;

		case 16:
			return SymbologyType.SymbologyType_MC;

		case 32:
			return SymbologyType.SymbologyType_PDF417;

		case 64:
			return SymbologyType.SymbologyType_MPDF;

		case 128:
			return SymbologyType.SymbologyType_CCA;

		case 256:
			return SymbologyType.SymbologyType_CCB;

		case 512:
			return SymbologyType.SymbologyType_CCC;

		case 1024:
			return SymbologyType.SymbologyType_Code39;

		case 2048:
			return SymbologyType.SymbologyType_Interleaved2of5;

		case 4096:
			return SymbologyType.SymbologyType_Codabar;

		case 8192:
			return SymbologyType.SymbologyType_Code128;

		case 8320:
			return SymbologyType.SymbologyType_Code128_CCA;

		case 8448:
			return SymbologyType.SymbologyType_Code128_CCB;

		case 8704:
			return SymbologyType.SymbologyType_Code128_CCC;

		case 16384:
			return SymbologyType.SymbologyType_Code93;

		case 32768:
			return SymbologyType.SymbologyType_UPCA;

		case 32896:
			return SymbologyType.SymbologyType_UPCA_CCA;

		case 33024:
			return SymbologyType.SymbologyType_UPCA_CCB;

		case 33280:
			return SymbologyType.SymbologyType_UPCA_CCC;

		case 65536:
			return SymbologyType.SymbologyType_UPCE;

		case 65664:
			return SymbologyType.SymbologyType_UPCE_CCA;

		case 65792:
			return SymbologyType.SymbologyType_UPCE_CCB;

		case 66048:
			return SymbologyType.SymbologyType_UPCE_CCC;

		case 131072:
			return SymbologyType.SymbologyType_EAN13;

		case 131200:
			return SymbologyType.SymbologyType_EAN13_CCA;

		case 131328:
			return SymbologyType.SymbologyType_EAN13_CCB;

		case 131584:
			return SymbologyType.SymbologyType_EAN13_CCC;

		case 262144:
			return SymbologyType.SymbologyType_EAN8;

		case 262272:
			return SymbologyType.SymbologyType_EAN8_CCA;

		case 262400:
			return SymbologyType.SymbologyType_EAN8_CCB;

		case 262656:
			return SymbologyType.SymbologyType_EAN8_CCC;

		case 524288:
			return SymbologyType.SymbologyType_DB14;

		case 524416:
			return SymbologyType.SymbologyType_DB14_CCA;

		case 524544:
			return SymbologyType.SymbologyType_DB14_CCB;

		case 524800:
			return SymbologyType.SymbologyType_DB14_CCC;

		case 1048576:
			return SymbologyType.SymbologyType_DataBarStacked;

		case 1048704:
			return SymbologyType.SymbologyType_DataBarStacked_CCA;

		case 1048832:
			return SymbologyType.SymbologyType_DataBarStacked_CCB;

		case 1049088:
			return SymbologyType.SymbologyType_DataBarStacked_CCC;

		case 2097152:
			return SymbologyType.SymbologyType_DataBarLimited;

		case 2097280:
			return SymbologyType.SymbologyType_DataBarLimited_CCA;

		case 2097408:
			return SymbologyType.SymbologyType_DataBarLimited_CCB;

		case 2097664:
			return SymbologyType.SymbologyType_DataBarLimited_CCC;

		case 4194304:
			return SymbologyType.SymbologyType_DataBarExpanded;

		case 4194432:
			return SymbologyType.SymbologyType_DataBarExpanded_CCA;

		case 4194560:
			return SymbologyType.SymbologyType_DataBarExpanded_CCB;

		case 4194816:
			return SymbologyType.SymbologyType_DataBarExpanded_CCC;

		case 8388608:
			return SymbologyType.SymbologyType_DataBarExpandedStacked;

		case 8388736:
			return SymbologyType.SymbologyType_DataBarExpandedStacked_CCA;

		case 8388864:
			return SymbologyType.SymbologyType_DataBarExpandedStacked_CCB;

		case 8389120:
			return SymbologyType.SymbologyType_DataBarExpandedStacked_CCC;

		case 16777216:
			return SymbologyType.SymbologyType_HanXin;

		case 33554432:
			return SymbologyType.SymbologyType_QRMicro;

		case 67108864:
			return SymbologyType.SymbologyType_QRModel1;

		case 134217728:
			return SymbologyType.SymbologyType_GridMatrix;

		// Bits 29 and 30 map to the two custom types here; symbologiesFromFlags stops at bit 27
		// and never yields them.
		case 536870912:
			return SymbologyType.SymbologyType_Custom02;

		case 1073741824:
			return SymbologyType.SymbologyType_CustomNC;

		default:
			return SymbologyType.SymbologyType_Undefined;

		}
	}

	/**
	 * Uses the same one-exact-flag rule as symbologyFromFlag, but for the extended set, where 0
	 * itself means Extended instead of Undefined.
	 */
	public static SymbologyType symbologyFromExtendedFlag(int flag) {
		switch (flag) {

		case 0:
			return SymbologyType.SymbologyType_Extended;

		case 1:
			return SymbologyType.SymbologyType_Code11;

		case 2:
			return SymbologyType.SymbologyType_Code32;

		case 4:
			return SymbologyType.SymbologyType_Plessy;

		case 8:
			return SymbologyType.SymbologyType_MSIPlessy;

		case 16:
			return SymbologyType.SymbologyType_Telepen;

		case 32:
			return SymbologyType.SymbologyType_Trioptic;

		case 64:
			return SymbologyType.SymbologyType_Pharmacode;

		case 128:
			return SymbologyType.SymbologyType_Matrix2of5;

		case 256:
			return SymbologyType.SymbologyType_Straight2of5;

		case 512:
			return SymbologyType.SymbologyType_Code49;

		case 1024:
			return SymbologyType.SymbologyType_Codr16k;

		case 2048:
			return SymbologyType.SymbologyType_CodablockF;

		case 4096:
			return SymbologyType.SymbologyType_USPSPostnet;

		case 8192:
			return SymbologyType.SymbologyType_USPSPlanet;

		case 16384:
			return SymbologyType.SymbologyType_USPSIntelligentMail;

		case 32768:
			return SymbologyType.SymbologyType_AustraliaPost;

		case 65536:
			return SymbologyType.SymbologyType_DutchPost;

		case 131072:
			return SymbologyType.SymbologyType_JapanMail;

		case 262144:
			return SymbologyType.SymbologyType_RoyalMail;

		case 524288:
			return SymbologyType.SymbologyType_UPU;

		case 1048576:
			return SymbologyType.SymbologyType_KoreaPost;

		case 2097152:
			return SymbologyType.SymbologyType_HongKong2of5;

		case 4194304:
			return SymbologyType.SymbologyType_NEC2of5;

		case 8388608:
			return SymbologyType.SymbologyType_IATA2of5;

		case 16777216:
			return SymbologyType.SymbologyType_CanadaPost;

		case 33554432:
			return SymbologyType.SymbologyType_BC412;

		// This is bit 31 alone, Integer.MIN_VALUE (0x80000000).
		case -2147483648:
			return SymbologyType.SymbologyType_Pro1;

		default:
			return SymbologyType.SymbologyType_Undefined;

		}
	}

	/**
	 * This decodes a whole bitmask into a set, one entry per set bit from 0 to 27. Higher bits are
	 * skipped by the default continue. Bits 7 to 9 add standalone CCA/CCB/CCC entries and never
	 * composite types such as Code128_CCA. For example, 68 (binary 1000100) yields QR and
	 * MicroPDF417.
	 */
	public static HashSet<SymbologyType> symbologiesFromFlags(int flagBitmap) {
		HashSet<SymbologyType> result = new HashSet<SymbologyType>();

		// The binary string's length is the highest set bit's index plus one, so the loop stops
		// there. 0 gives "0", one iteration and an empty set. A negative input gives 32
		// characters, so every bit is examined.
		int length = Integer.toBinaryString(flagBitmap).length();

		for (int i = 0; i < length; ++i) {

			if (isBitSet(flagBitmap, i)) {
				SymbologyType symbology;
				switch (i) {
				case 0:
					symbology = SymbologyType.SymbologyType_GC;
					break;
				case 1:
					symbology = SymbologyType.SymbologyType_DataMatrix;
					break;
				case 2:
					symbology = SymbologyType.SymbologyType_QR;
					break;
				case 3:
					symbology = SymbologyType.SymbologyType_Aztec;
					break;
				case 4:
					symbology = SymbologyType.SymbologyType_MC;
					break;
				case 5:
					symbology = SymbologyType.SymbologyType_PDF417;
					break;
				case 6:
					symbology = SymbologyType.SymbologyType_MPDF;
					break;
				case 7:
					symbology = SymbologyType.SymbologyType_CCA;
					break;
				case 8:
					symbology = SymbologyType.SymbologyType_CCB;
					break;
				case 9:
					symbology = SymbologyType.SymbologyType_CCC;
					break;
				case 10:
					symbology = SymbologyType.SymbologyType_Code39;
					break;
				case 11:
					symbology = SymbologyType.SymbologyType_Interleaved2of5;
					break;
				case 12:
					symbology = SymbologyType.SymbologyType_Codabar;
					break;
				case 13:
					symbology = SymbologyType.SymbologyType_Code128;
					break;
				case 14:
					symbology = SymbologyType.SymbologyType_Code93;
					break;
				case 15:
					symbology = SymbologyType.SymbologyType_UPCA;
					break;
				case 16:
					symbology = SymbologyType.SymbologyType_UPCE;
					break;
				case 17:
					symbology = SymbologyType.SymbologyType_EAN13;
					break;
				case 18:
					symbology = SymbologyType.SymbologyType_EAN8;
					break;
				case 19:
					symbology = SymbologyType.SymbologyType_DB14;
					break;
				case 20:
					symbology = SymbologyType.SymbologyType_DataBarStacked;
					break;
				case 21:
					symbology = SymbologyType.SymbologyType_DataBarLimited;
					break;
				case 22:
					symbology = SymbologyType.SymbologyType_DataBarExpanded;
					break;
				case 23:
					symbology = SymbologyType.SymbologyType_DataBarExpandedStacked;
					break;
				case 24:
					symbology = SymbologyType.SymbologyType_HanXin;
					break;
				case 25:
					symbology = SymbologyType.SymbologyType_QRMicro;
					break;
				case 26:
					symbology = SymbologyType.SymbologyType_QRModel1;
					break;
				case 27:
					symbology = SymbologyType.SymbologyType_GridMatrix;
					break;
				default:
					continue;
				}

				result.add(symbology);
			}
		}

		return result;
	}

	/**
	 * This decodes the extended bitmask with the same loop as symbologiesFromFlags, for bits 0 to
	 * 26; other bits are skipped. Bit 26 yields TLC39, and bit 31 yields nothing in this set.
	 */
	public static HashSet<SymbologyType> extendedSymbologiesFromFlags(
			int flagBitmap) {
		HashSet<SymbologyType> result = new HashSet<SymbologyType>();

		int length = Integer.toBinaryString(flagBitmap).length();

		for (int i = 0; i < length; ++i) {

			if (isBitSet(flagBitmap, i)) {

				SymbologyType symbology;
				switch (i) {
				case 0:
					symbology = SymbologyType.SymbologyType_Code11;
					break;
				case 1:
					symbology = SymbologyType.SymbologyType_Code32;
					break;
				case 2:
					symbology = SymbologyType.SymbologyType_Plessy;
					break;
				case 3:
					symbology = SymbologyType.SymbologyType_MSIPlessy;
					break;
				case 4:
					symbology = SymbologyType.SymbologyType_Telepen;
					break;
				case 5:
					symbology = SymbologyType.SymbologyType_Trioptic;
					break;
				case 6:
					symbology = SymbologyType.SymbologyType_Pharmacode;
					break;
				case 7:
					symbology = SymbologyType.SymbologyType_Matrix2of5;
					break;
				case 8:
					symbology = SymbologyType.SymbologyType_Straight2of5;
					break;
				case 9:
					symbology = SymbologyType.SymbologyType_Code49;
					break;
				case 10:
					symbology = SymbologyType.SymbologyType_Codr16k;
					break;
				case 11:
					symbology = SymbologyType.SymbologyType_CodablockF;
					break;
				case 12:
					symbology = SymbologyType.SymbologyType_USPSPostnet;
					break;
				case 13:
					symbology = SymbologyType.SymbologyType_USPSPlanet;
					break;
				case 14:
					symbology = SymbologyType.SymbologyType_USPSIntelligentMail;
					break;
				case 15:
					symbology = SymbologyType.SymbologyType_AustraliaPost;
					break;
				case 16:
					symbology = SymbologyType.SymbologyType_DutchPost;
					break;
				case 17:
					symbology = SymbologyType.SymbologyType_JapanMail;
					break;
				case 18:
					symbology = SymbologyType.SymbologyType_RoyalMail;
					break;
				case 19:
					symbology = SymbologyType.SymbologyType_UPU;
					break;
				case 20:
					symbology = SymbologyType.SymbologyType_KoreaPost;
					break;
				case 21:
					symbology = SymbologyType.SymbologyType_HongKong2of5;
					break;
				case 22:
					symbology = SymbologyType.SymbologyType_NEC2of5;
					break;
				case 23:
					symbology = SymbologyType.SymbologyType_IATA2of5;
					break;
				case 24:
					symbology = SymbologyType.SymbologyType_CanadaPost;
					break;
				case 25:
					symbology = SymbologyType.SymbologyType_BC412;
					break;
				case 26:
					symbology = SymbologyType.SymbologyType_TLC39;
					break;

				default:
					continue;
				}

				result.add(symbology);
			}
		}

		return result;
	}

	/**
	 * Collects decoder performance options from bits 0 to 5, ignoring higher bits. For example, 6
	 * (binary 110) yields MULTICODE and DPM, and 0 yields an empty set.
	 */
	public static HashSet<PerformanceType> performanceTypesFromFlags(
			int flagBitmap) {
		HashSet<PerformanceType> result = new HashSet<PerformanceType>();

		int length = Integer.toBinaryString(flagBitmap).length();

		for (int i = 0; i < length; ++i) {

			if (isBitSet(flagBitmap, i)) {

				PerformanceType perfType;
				switch (i) {

				case 0:
					perfType = PerformanceType.CD_PerformanceType_LOW_CONTRAST;
					break;

				case 1:
					perfType = PerformanceType.CD_PerformanceType_MULTICODE;
					break;

				case 2:
					perfType = PerformanceType.CD_PerformanceType_DPM;
					break;
					
				case 3:
					perfType = PerformanceType.CD_PerformanceType_PARSE_DL;
					break;

				case 4:
					perfType = PerformanceType.CD_PerformanceType_PARSE_GS1;
					break;

				case 5:
					perfType = PerformanceType.CD_PerformanceType_PARSE_UDI;
					break;

				default:
					continue;
				}

				result.add(perfType);
			}

		}

		return result;

	}


}
