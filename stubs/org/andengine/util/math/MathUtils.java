// Stand-in for AndEngine's MathUtils: degree/radian conversion.
package org.andengine.util.math;

public class MathUtils {

	public static final float PI = (float) Math.PI;
	public static final float RAD_TO_DEG = 180f / PI;
	public static final float DEG_TO_RAD = PI / 180f;

	private MathUtils() {
	}

	public static float radToDeg(final float pRad) {
		return RAD_TO_DEG * pRad;
	}

	public static float degToRad(final float pDegree) {
		return DEG_TO_RAD * pDegree;
	}
}
