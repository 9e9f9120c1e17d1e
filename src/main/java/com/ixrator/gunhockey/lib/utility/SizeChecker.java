/*
 * Maps a device Configuration to an integer screen scale factor.
 */
package com.ixrator.gunhockey.lib.utility;

import android.content.res.Configuration;

public interface SizeChecker {
	public int getScale(Configuration config);
}
