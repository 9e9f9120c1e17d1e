// Stand-in for AndEngine's Debug: error logging only.
package org.andengine.util.debug;

import android.util.Log;

public class Debug {

	public static final String TAG = "AndEngine";

	private Debug() {
	}

	public static void e(final Throwable pThrowable) {
		Log.e(TAG, String.valueOf(pThrowable), pThrowable);
	}
}
