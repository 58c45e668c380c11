// Stands in for AndEngine's TMXTiledMap: an entity the map's pixel size, with its tilesets, layers (as children) and object groups.
package org.andengine.extension.tmx;

import java.util.ArrayList;

import org.andengine.entity.Entity;

/**
 * The map is an entity here, with its layers attached as children; AndEngine's TMXTiledMap is not
 * an entity and lists its layers in getTMXLayers().
 */
public class TMXTiledMap extends Entity {
	private final int mTileColumns;
	private final int mTileRows;
	private final int mTileWidth;
	private final int mTileHeight;
	private final ArrayList<TMXTileSet> mTMXTileSets = new ArrayList<TMXTileSet>();
	private final ArrayList<TMXObjectGroup> mTMXObjectGroups = new ArrayList<TMXObjectGroup>();

	public TMXTiledMap(final int pTileColumns, final int pTileRows, final int pTileWidth, final int pTileHeight) {
		super(0, 0, pTileColumns * pTileWidth, pTileRows * pTileHeight);
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
		this.mTileWidth = pTileWidth;
		this.mTileHeight = pTileHeight;
	}

	public int getTileColumns() {
		return this.mTileColumns;
	}

	public int getTileRows() {
		return this.mTileRows;
	}

	public int getTileWidth() {
		return this.mTileWidth;
	}

	public int getTileHeight() {
		return this.mTileHeight;
	}

	public ArrayList<TMXTileSet> getTMXTileSets() {
		return this.mTMXTileSets;
	}

	public ArrayList<TMXObjectGroup> getTMXObjectGroups() {
		return this.mTMXObjectGroups;
	}

	/** The tileset a global tile id belongs to: the one with the greatest first id not above it. */
	public TMXTileSet getTMXTileSet(final int pGlobalTileID) {
		TMXTileSet found = null;
		for (final TMXTileSet tileSet : this.mTMXTileSets) {
			if (tileSet.getFirstGlobalTileID() <= pGlobalTileID
					&& (found == null || tileSet.getFirstGlobalTileID() > found.getFirstGlobalTileID())) {
				found = tileSet;
			}
		}
		return found;
	}
}
