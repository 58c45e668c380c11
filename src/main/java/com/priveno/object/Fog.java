package com.priveno.object;

import org.andengine.entity.Entity;

/**
 * Layer for a fog effect. GameScene declares a field of this type but never builds one.
 */
public class Fog extends Entity {
}
