// Stands in for AndEngine's Sound (a SoundPool sample; here only whether it plays).
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioEntity;

public class Sound extends BaseAudioEntity {
}
