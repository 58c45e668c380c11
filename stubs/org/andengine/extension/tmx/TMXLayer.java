// Stands in for AndEngine's TMXLayer: a tile layer (an entity the size of the map) holding its tiles; nothing is drawn.
package org.andengine.extension.tmx;

import org.andengine.entity.Entity;

public class TMXLayer extends Entity {
	private final String mName;
	private final TMXTile[][] mTMXTiles;

	public TMXLayer(final String pName, final int pTileColumns, final int pTileRows, final int pTileWidth,
			final int pTileHeight) {
		super(pTileColumns * pTileWidth * 0.5f, pTileRows * pTileHeight * 0.5f, pTileColumns * pTileWidth,
				pTileRows * pTileHeight);
		this.mName = pName;
		this.mTMXTiles = new TMXTile[pTileRows][pTileColumns];
	}

	public String getName() {
		return this.mName;
	}

	public TMXTile[][] getTMXTiles() {
		return this.mTMXTiles;
	}
}
