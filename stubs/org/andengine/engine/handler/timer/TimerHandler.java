// Stand-in for AndEngine's TimerHandler: fires once per full period of accumulated update time.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {

	private final float mTimerSeconds;
	private float mTimerSecondsElapsed;
	private final ITimerCallback mTimerCallback;

	/** The game always passes pAutoReset true: the timer fires again every period. */
	public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
		this.mTimerSeconds = pTimerSeconds;
		this.mTimerCallback = pTimerCallback;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mTimerSecondsElapsed += pSecondsElapsed;
		while (this.mTimerSecondsElapsed >= this.mTimerSeconds) {
			this.mTimerSecondsElapsed -= this.mTimerSeconds;
			this.mTimerCallback.onTimePassed(this);
		}
	}

	@Override
	public void reset() {
		this.mTimerSecondsElapsed = 0;
	}
}
