package com.b.a.a.a;

/**
 * Stand-in for the CDN uploader's upload parameters (the uploader cannot be had): a and b the
 * target path, c the file name prefix; all are sent with the file.
 */
public class c_2 {

	public String a;
	public String b;
	public String c;
}
