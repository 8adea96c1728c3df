package com.b.a.a;

/**
 * Stand-in for the CDN uploader's request settings (the uploader cannot be had): a(n) is the retry count.
 */
public class a_2 {

	public int retryCount;

	public void a(int retryCount) {
		this.retryCount = retryCount;
	}
}
