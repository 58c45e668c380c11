// Stands in for AndEngine's Music (a MediaPlayer; here only whether it plays).
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioEntity;

public class Music extends BaseAudioEntity {
	/**
	 * Ignored, unlike AndEngine.
	 */
	public void seekTo(final int pMilliseconds) {
	}
}
