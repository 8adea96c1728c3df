package com.b.a.a;

/**
 * Stand-in for the CDN uploader's debug switch (the uploader cannot be had): RecordingPlugin sets it.
 */
public class b_2 {

	public static boolean b;
}
