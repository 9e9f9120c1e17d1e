// Stand-in for AndEngine's Sound: play() writes a log line naming the asset instead of playing it.
package org.andengine.audio.sound;

import android.util.Log;

public class Sound {

	private final String mAssetPath;

	public Sound(final String pAssetPath) {
		this.mAssetPath = pAssetPath;
	}

	public void play() {
		Log.i("Sound", "play " + this.mAssetPath);
	}
}
