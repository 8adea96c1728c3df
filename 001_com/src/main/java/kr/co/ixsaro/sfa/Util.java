package kr.co.ixsaro.sfa;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

/**
 * The app's preferences (file "sfaHybrid", which the page also reads) and small helpers.
 */
public class Util {

	public static final String PREFS = "sfaHybrid";

	private static SharedPreferences prefs() {
		return MainActivity.nContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The value under key, or "" when there is none. */
	public static String getPreferences(String key) {
		return prefs().getString(key, "");
	}

	public static void savePreferences(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void removePreferences(String key) {
		prefs().edit().remove(key).commit();
	}

	/** The file path behind a content Uri, or the Uri's own path. */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				return cursor.getString(0);
			}
		} catch (RuntimeException ignored) {
		}
		return uri.getPath();
	}

	public static float convertDpToPixel(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
