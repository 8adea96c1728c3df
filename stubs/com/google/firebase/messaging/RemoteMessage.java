package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (AAR only): a message as its extras carry it, "from",
 * the notification part under "gcm.notification.title/body/image", and the data pairs.
 */
public class RemoteMessage {

	private static final String NOTIFICATION = "gcm.notification.";

	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// Only "from" and notification keys are left out here, while Firebase's getData also
			// drops other reserved keys such as "collapse_key" and those starting with "google.".
			if (!key.equals("from") && !key.startsWith(NOTIFICATION) && value instanceof String) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	public Notification getNotification() {
		if (bundle.getString(NOTIFICATION + "title") == null && bundle.getString(NOTIFICATION + "body") == null) {
			return null;
		}
		return new Notification();
	}

	public class Notification {

		public String getTitle() {
			return bundle.getString(NOTIFICATION + "title");
		}

		public String getBody() {
			return bundle.getString(NOTIFICATION + "body");
		}

		public Uri getImageUrl() {
			String image = bundle.getString(NOTIFICATION + "image");
			return image == null ? null : Uri.parse(image);
		}
	}
}
