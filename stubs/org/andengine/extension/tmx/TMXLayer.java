// Stands in for AndEngine's TMXLayer: a tile layer, an entity the size of the map; nothing is drawn.
package org.andengine.extension.tmx;

import org.andengine.entity.Entity;

public class TMXLayer extends Entity {
	public TMXLayer(final int pTileColumns, final int pTileRows, final int pTileWidth, final int pTileHeight) {
		super(pTileColumns * pTileWidth * 0.5f, pTileRows * pTileHeight * 0.5f, pTileColumns * pTileWidth,
				pTileRows * pTileHeight);
	}
}
