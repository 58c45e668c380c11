// Stands in for AndEngine's TextureManager (textures are not uploaded: there is no GL).
package org.andengine.opengl.texture;

public class TextureManager {
}
