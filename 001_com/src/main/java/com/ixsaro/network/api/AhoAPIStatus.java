/*
 * Codes an API request reports to its receiver at each stage, each pairing the int sent as result
 * code with a readable label.
 */
package com.ixsaro.network.api;

public enum AhoAPIStatus {
	Request(1, "Request"), Canceled(3, "Canceled"), Parsing(2, "Parsing"), Finished(0, "Finished"), Error(-1, "Error");

	private final int status;
	private final String description;

	AhoAPIStatus(int status, String description) {
		this.status = status;
		this.description = description;
	}

	public String description() {
		return description;
	}

	public int status() {
		return status;
	}
}
