/*
 * Each setting is kept as a single string. Lists are joined with commas on save and split back on
 * load, and service and table are mapped in both directions. The response helpers read only the
 * "default" header and return false or "" when it is missing.
 */
package com.ixsaro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixsaro.anyway.sync.vo.Column;
import com.ixsaro.anyway.sync.vo.SyncSchema;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Helpers for AnyWay responses, whose JSON carries {"default":{"statecode","statemsg","session"}, ...},
 * and the sync metadata kept in SharedPreferences "AnyWaySync": per service its table, columns, merge keys
 * and encrypted columns, and the sync server's URI.
 */
public class AhoUtil {

	private static SharedPreferences syncPrefs(Context context) {
		return context.getSharedPreferences("AnyWaySync", Context.MODE_PRIVATE);
	}

	private static String[] loadList(Context context, String key) {
		String value = syncPrefs(context).getString(key, "");
		// An empty value gives an empty array; splitting "" directly would give one empty name.
		return value.isEmpty() ? new String[0] : value.split(",");
	}

	private static void save(Context context, String key, String value) {
		// commit writes synchronously, so a load that follows sees the value.
		syncPrefs(context).edit().putString(key, value).commit();
	}

	public static String loadSyncServiceInfo(Context context, String serviceID) {
		return syncPrefs(context).getString("table." + serviceID, "");
	}

	public static String findSyncServiceInfo(Context context, String tableName) {
		return syncPrefs(context).getString("service." + tableName, "");
	}

	/**
	 * Saving a new table for the same service overwrites "table.<id>" but leaves the older
	 * "service.<table>" entry in place.
	 */
	public static void saveSyncServiceInfo(Context context, String serviceID, String tableName) {
		save(context, "table." + serviceID, tableName);
		save(context, "service." + tableName, serviceID);
	}

	public static String[] loadSyncServiceSchemeField(Context context, String serviceID) {
		return loadList(context, "fields." + serviceID);
	}

	public static String[] loadSyncServiceSchemeFieldEnc(Context context, String serviceID) {
		return loadList(context, "encrypted." + serviceID);
	}

	public static String[] loadSyncServiceSchemePKField(Context context, String serviceID) {
		return loadList(context, "keys." + serviceID);
	}

	public static void saveSyncServiceSchemeField(Context context, String serviceID, SyncSchema schema) {
		List<String> fields = new ArrayList<String>();
		List<String> encrypted = new ArrayList<String>();
		for (Column column : schema.getColumns()) {
			fields.add(column.getName());
			// A column whose encrypt flag is null counts as not encrypted.
			if (Boolean.TRUE.equals(column.getEncrypt())) encrypted.add(column.getName());
		}
		save(context, "fields." + serviceID, TextUtils.join(",", fields));
		save(context, "encrypted." + serviceID, TextUtils.join(",", encrypted));
	}

	public static void saveSyncServiceSchemePKField(Context context, String serviceID, String[] mergeKeys) {
		// A null key array is stored as "", so loading it gives an empty array.
		save(context, "keys." + serviceID, mergeKeys == null ? "" : TextUtils.join(",", mergeKeys));
	}

	public static String loadSyncURI(Context context) {
		return syncPrefs(context).getString("uri", "");
	}

	public static void saveSyncURI(Context context, String uri) {
		save(context, "uri", uri);
	}

	/** The session that AhoHttp saved, or "init" before the first one. */
	public static String loadSession(Context context) {
		// This reads the "AnyWay" preferences, not the sync file.
		return context.getSharedPreferences("AnyWay", Context.MODE_PRIVATE).getString("AnySession", "init");
	}

	public static boolean isResponseSuccess(JSONObject response) {
		JSONObject header = response == null ? null : response.optJSONObject("default");
		// statecode is compared as text, so a numeric 0 also passes (optString gives "0"). A null
		// response, a missing header or any other code gives false.
		return header != null && "0".equals(header.optString("statecode"));
	}

	public static String getSession(JSONObject response) {
		JSONObject header = response == null ? null : response.optJSONObject("default");
		return header == null ? "" : header.optString("session", "");
	}
}
