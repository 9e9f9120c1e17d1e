// Stand-in for AndEngine's SoundManager: an empty holder, no audio output.
package org.andengine.audio.sound;

public class SoundManager {
}
