// Stand-in for Google Analytics' EasyTracker: an analytics service is not rebuilt, so these calls do nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public final class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
