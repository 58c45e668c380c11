// Stands in for AndEngine's TMXTile: a cell of a tile layer, handed to the tile-properties listener.
package org.andengine.extension.tmx;

public class TMXTile {
}
