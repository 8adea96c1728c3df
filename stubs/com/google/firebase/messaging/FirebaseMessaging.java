package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase messaging's topic subscriptions (served only as an AAR; the push service
 * can't be had): keeps the topics this device is subscribed to.
 */
public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
	private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public Task<Void> subscribeToTopic(String topic) {
		topics.add(topic);
		return new Task<Void>(null, null);
	}

	public Task<Void> unsubscribeFromTopic(String topic) {
		topics.remove(topic);
		return new Task<Void>(null, null);
	}
}
