/*
 * Derives a scale factor from the size bits of the configuration's screenLayout: extra-large
 * screens get 1, large get 2, and every other size gets 3.
 */
package com.ixrator.gunhockey.lib.utility;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.FROYO)
public class SizeCheckerFroyo implements SizeChecker{
	public int getScale(Configuration config) {
		int scalefactor;
        // Masking drops the other layout bits, so only the size category is compared; normal,
        // small and undefined sizes all fall through to the default of 3.
        switch(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        {
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            scalefactor = 1;
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            scalefactor = 2;
            break;
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        default:
            scalefactor = 3;
            break;
        }
        return scalefactor;
	}
}
