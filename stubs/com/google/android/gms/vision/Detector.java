package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Google Play services' vision Detector (served only as an AAR): finds items in camera
 * frames and hands each frame's items to its processor.
 */
public abstract class Detector<T> {

	public interface Processor<T> {
		void receiveDetections(Detections<T> detections);

		void release();
	}

	public static class Detections<T> {

		private final SparseArray<T> items;

		Detections(SparseArray<T> items) {
			this.items = items;
		}

		public SparseArray<T> getDetectedItems() {
			return items;
		}
	}

	private Processor<T> processor;

	public void setProcessor(Processor<T> processor) {
		this.processor = processor;
	}

	/** The items in one NV21 frame. */
	protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);

	void receiveFrame(byte[] nv21, int width, int height) {
		if (processor != null) {
			processor.receiveDetections(new Detections<T>(detect(nv21, width, height)));
		}
	}
}
