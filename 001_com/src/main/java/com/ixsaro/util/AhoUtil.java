package com.ixsaro.util;

import org.json.JSONObject;

/**
 * Helpers for AnyWay responses, whose JSON carries {"default":{"statecode","statemsg","session"}, ...}.
 */
public class AhoUtil {

	public static boolean isResponseSuccess(JSONObject response) {
		JSONObject header = response == null ? null : response.optJSONObject("default");
		return header != null && "0".equals(header.optString("statecode"));
	}

	public static String getSession(JSONObject response) {
		JSONObject header = response == null ? null : response.optJSONObject("default");
		return header == null ? "" : header.optString("session", "");
	}
}
