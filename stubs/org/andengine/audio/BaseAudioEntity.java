// Stands in for AndEngine's BaseAudioEntity: nothing is heard; play, pause, stop, looping and volume are kept as state.
package org.andengine.audio;

public class BaseAudioEntity {
	private final BaseAudioManager mAudioManager;
	private boolean mPlaying;
	private boolean mLooping;
	private float mVolume = 1.0f;

	public BaseAudioEntity(final BaseAudioManager pAudioManager) {
		this.mAudioManager = pAudioManager;
	}

	public void play() {
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public void resume() {
		this.mPlaying = true;
	}

	public void stop() {
		this.mPlaying = false;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}

	public void setVolume(final float pVolume) {
		this.mVolume = pVolume;
	}

	/** The volume it would play at: its own times the manager's master volume. */
	public float getActualVolume() {
		return this.mVolume * this.mAudioManager.getMasterVolume();
	}
}
