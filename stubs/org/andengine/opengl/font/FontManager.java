// Stands in for AndEngine's FontManager (fonts are not uploaded: there is no GL).
package org.andengine.opengl.font;

public class FontManager {
}
