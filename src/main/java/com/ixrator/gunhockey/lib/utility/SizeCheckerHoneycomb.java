/*
 * Derives the same 1 to 3 scale factor from the smallest screen width in dp: 600 or more gives 1,
 * 480 to 599 gives 2, below 480 gives 3.
 */
package com.ixrator.gunhockey.lib.utility;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class SizeCheckerHoneycomb implements SizeChecker{
	public int getScale(Configuration config) {
		int scalefactor;
        // Tests run from widest down, so a 720dp screen stops at the first branch with 1.
        if (config.smallestScreenWidthDp >= 600){
            scalefactor = 1;
        }else if (config.smallestScreenWidthDp >= 480){
            scalefactor = 2;
        }else{
            scalefactor = 3;
        }
        return scalefactor;
	}
}
