// Stands in for AndEngine's Sound (a SoundPool sample; here only its state).
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioEntity;

public class Sound extends BaseAudioEntity {
	public Sound(final SoundManager pSoundManager) {
		super(pSoundManager);
	}
}
