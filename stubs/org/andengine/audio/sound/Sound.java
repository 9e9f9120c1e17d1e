// Stand-in for AndEngine's Sound: play() writes a log line naming the asset instead of playing it.
package org.andengine.audio.sound;

import android.util.Log;

public class Sound {

	public static final String LOG_TAG = "Sound";

	private final SoundManager mSoundManager;
	private final String mAssetPath;

	public Sound(final SoundManager pSoundManager, final String pAssetPath) {
		this.mSoundManager = pSoundManager;
		this.mAssetPath = pAssetPath;
	}

	public SoundManager getSoundManager() { return this.mSoundManager; }
	public String getAssetPath() { return this.mAssetPath; }

	public void play() {
		Log.i(LOG_TAG, "play " + this.mAssetPath);
	}
}
