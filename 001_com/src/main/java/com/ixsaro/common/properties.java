/*
 * Defines string constants that serve as log tags for protocol, file and RSA output.
 */
package com.ixsaro.common;

public class properties {
	public static final String PROTOCOL_LOG_TAG = "AhoHttp";
	public static final String PROTOCOL_LOG_FILE_TAG = "AhoHttp_file";
	public static final String PROTOCOL_LOG_RSA_TAG = "AhoHttp_rsa";
}
