package com.b.a.a;

/**
 * Stand-in for the CDN uploader's session holder (the uploader cannot be had): b() starts a fresh
 * upload session, which this replacement has no state for.
 */
public class c_2 {

	private static final c_2 INSTANCE = new c_2();

	public static c_2 a() {
		return INSTANCE;
	}

	public void b() {
	}
}
