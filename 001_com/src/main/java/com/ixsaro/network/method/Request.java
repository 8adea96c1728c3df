package com.ixsaro.network.method;

import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Request {
	private Uri mUri;
	private Uri mDestinationUri;

	private List<Pair<String, String>> mRequestHeaders = new ArrayList<Pair<String, String>>();

	private CharSequence mTitle;
	private CharSequence mDescription;
	private boolean mShowNotification = true;

	private String mMimeType;

	private boolean mRoamingAllowed = true;
	private int mAllowedNetworkTypes = ~0; // default to all network types allowed
	private boolean mIsVisibleInDownloadsUi = true;

	/**
	 * Bit flag for mobile networks.
	 */
	public final static int NETWORK_MOBILE = 1 << 0;

	/**
	 * Bit flag for Wi-Fi networks.
	 */
	public final static int NETWORK_WIFI = 1 << 1;

	/**
	 * @param uri the URI to download; it must have a scheme.
	 */
	public Request(Uri uri) {
		if (uri == null) {
			throw new NullPointerException();
		}
		String scheme = uri.getScheme();
		System.out.println("Request uri=" + scheme);
		if (scheme == null) {
			throw new IllegalArgumentException("Can only download HTTP URIs: " + uri);
		}
		setUri(uri);
	}
	
	/**
	 * Set the local destination for the downloaded file.
	 *
	 * @param uri The URI to the destination file.
	 * @return this object
	 */
	public Request setDestinationUri(Uri uri) {
		mDestinationUri = uri;
		return this;
	}

	/**
	 * Set the local destination for the downloaded file to a path inside the given
	 * base directory.
	 *
	 * @param base the absolute file representing the base directory of the destination
	 * @param path name of the file in the destination directory
	 */
	private void setDestinationFromBase(File base, String path) {
		if (path == null) {
			throw new NullPointerException("subPath cannot be null");
		}
		setDestinationUri(Uri.withAppendedPath(Uri.fromFile(base), path));
	}

	/**
	 * Add an HTTP header to be included with the download request.  The header will be added to
	 * the end of the list.
	 * @param header HTTP header name
	 * @param value header value
	 * @return this object
	 */
	public Request addRequestHeader(String header, String value) {
		if (header == null) {
			throw new NullPointerException("header cannot be null");
		}
		if (header.contains(":")) {
			throw new IllegalArgumentException("header may not contain ':'");
		}
		if (value == null) {
			value = "";
		}
		mRequestHeaders.add(Pair.create(header, value));
		return this;
	}

	/**
	 * Set the title of this download, to be displayed in notifications.
	 * @return this object
	 */
	public Request setTitle(CharSequence title) {
		mTitle = title;
		return this;
	}

	/**
	 * Set a description of this download, to be displayed in notifications.
	 * @return this object
	 */
	public Request setDescription(CharSequence description) {
		mDescription = description;
		return this;
	}

	/**
	 * Set the MIME content type of this download.
	 * @param mimeType MIME content type
	 * @return this object
	 */
	public Request setMimeType(String mimeType) {
		mMimeType = mimeType;
		return this;
	}

	/**
	 * Set whether this download may proceed over a roaming connection.  By default, roaming is
	 * allowed.
	 * @param allowed whether to allow a roaming connection to be used
	 * @return this object
	 */
	public Request setAllowedOverRoaming(boolean allowed) {
		mRoamingAllowed = allowed;
		return this;
	}
	
	public CharSequence getDescription() {
		return mDescription;
	}
	
	public Uri getDestinationUri() {
		return mDestinationUri;
	}
	
	
	public CharSequence getTitle() {
		return mTitle;
	}

	public Uri getUri() {
		return mUri;
	}
	
	
	public void setUri(Uri uri) {
		mUri = uri;
	}

}
