package com.ixsaro.anyway.server.xml;

/**
 * Text helpers for the sync XML handlers.
 */
public class XmlCommon {

	/** The inverse of SyncItem.DataFilterIn: &amp;lt; &amp;gt; and &amp;amp; back to their characters. */
	public static String DataFilterOut(String data) {
		if (data == null) return "";
		return data.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
}
