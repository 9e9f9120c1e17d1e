// Stand-in for the Flurry analytics agent: an analytics service is not rebuilt, so these calls do nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEndSession(Context context) {
	}
}
