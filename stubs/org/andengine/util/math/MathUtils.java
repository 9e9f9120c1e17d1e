// Stand-in for AndEngine's MathUtils: radian to degree conversion.
package org.andengine.util.math;

public class MathUtils {

	public static float radToDeg(final float pRad) {
		return (float) Math.toDegrees(pRad);
	}
}
