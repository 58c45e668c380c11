// Stands in for AndEngine's BaseAudioManager: the master volume of its sounds or music, kept as state.
package org.andengine.audio;

public class BaseAudioManager {
	private float mMasterVolume = 1.0f;

	public float getMasterVolume() {
		return this.mMasterVolume;
	}

	public void setMasterVolume(final float pMasterVolume) {
		// Informs no sounds, unlike AndEngine.
		this.mMasterVolume = pMasterVolume;
	}
}
