package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' BarcodeDetector (served only as an AAR): reads codes in a
 * frame with ZXing; QR codes only when built for Barcode.QR_CODE, else every format ZXing reads.
 */
public class BarcodeDetector extends Detector<Barcode> {

	public static class Builder {

		private int formats;

		public Builder(Context context) {
		}

		public Builder setBarcodeFormats(int formats) {
			this.formats = formats;
			return this;
		}

		public BarcodeDetector build() {
			return new BarcodeDetector(formats);
		}
	}

	private final MultiFormatReader reader = new MultiFormatReader();

	private BarcodeDetector(int formats) {
		// Only a value of exactly Barcode.QR_CODE narrows the formats here, so a combined mask
		// reads every format, while Play services honors each bit.
		if (formats == Barcode.QR_CODE) {
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
			reader.setHints(hints);
		}
	}

	@Override
	protected SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
		SparseArray<Barcode> items = new SparseArray<Barcode>();
		try {
			Barcode barcode = new Barcode();
			barcode.rawValue = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false)))).getText();
			// At most one code per frame, under key 0, while Play services' detector can report
			// several.
			items.put(0, barcode);
		} catch (NotFoundException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		return items;
	}
}
