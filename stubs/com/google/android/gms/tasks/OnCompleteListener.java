package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnCompleteListener (served only as an AAR).
 */
public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
