// Stands in for AndEngine's Music (a MediaPlayer; here only its state and position).
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioEntity;

public class Music extends BaseAudioEntity {
	private int mPositionMilliseconds;

	public Music(final MusicManager pMusicManager) {
		super(pMusicManager);
	}

	public void seekTo(final int pMilliseconds) {
		this.mPositionMilliseconds = pMilliseconds;
	}

	@Override
	public void stop() {
		super.stop();
		this.mPositionMilliseconds = 0;
	}
}
