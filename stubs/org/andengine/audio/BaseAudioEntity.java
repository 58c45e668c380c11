// Stands in for AndEngine's BaseAudioEntity: nothing is heard; playing or paused is kept as state.
package org.andengine.audio;

public class BaseAudioEntity {
	private boolean mPlaying;

	public void play() {
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public void resume() {
		this.mPlaying = true;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	/**
	 * Looping is ignored here, unlike AndEngine.
	 */
	public void setLooping(final boolean pLooping) {
	}
}
