package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (served only as an AAR).
 */
public class InstanceIdResult {

	private final String token;

	InstanceIdResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
