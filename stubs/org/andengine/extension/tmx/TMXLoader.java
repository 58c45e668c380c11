// Stands in for AndEngine's TMXLoader: parses a Tiled .tmx asset (orthogonal, embedded tilesets; layer data as XML, CSV or base64 with optional zlib/gzip).
package org.andengine.extension.tmx;

import android.content.res.AssetManager;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TMXLoader {
	/** The high bits of a global tile id are Tiled's flip flags. */
	private static final long GID_MASK = 0x1FFFFFFFL;

	private final AssetManager mAssetManager;
	private final TextureManager mTextureManager;
	private final TextureOptions mTextureOptions;
	private final ITMXTilePropertiesListener mTMXTilePropertyListener;

	public TMXLoader(final AssetManager pAssetManager, final TextureManager pTextureManager,
			final TextureOptions pTextureOptions, final VertexBufferObjectManager pVertexBufferObjectManager,
			final ITMXTilePropertiesListener pTMXTilePropertyListener) {
		// The vertex buffer object manager is ignored here because layers draw nothing;
		// AndEngine's loader passes it to each layer it builds.
		this.mAssetManager = pAssetManager;
		this.mTextureManager = pTextureManager;
		this.mTextureOptions = pTextureOptions;
		this.mTMXTilePropertyListener = pTMXTilePropertyListener;
	}

	/** Tileset image paths are taken relative to the map file's folder, as Tiled writes them. */
	public TMXTiledMap loadFromAsset(final String pAssetPath) throws TMXLoadException {
		try (InputStream in = this.mAssetManager.open(pAssetPath)) {
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			final int slash = pAssetPath.lastIndexOf('/');
			return this.parse(parser, slash < 0 ? "" : pAssetPath.substring(0, slash + 1));
		} catch (final IOException | XmlPullParserException | RuntimeException e) {
			throw new TMXLoadException(e);
		}
	}

	private TMXTiledMap parse(final XmlPullParser pParser, final String pDirectory)
			throws IOException, XmlPullParserException, TMXLoadException {
		TMXTiledMap map = null;
		TMXTileSet tileSet = null;
		TMXProperties<TMXTileProperty> tileProperties = null;
		TMXLayer layer = null;
		TMXObjectGroup objectGroup = null;
		TMXObject object = null;

		for (int event = pParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pParser.next()) {
			final String tag = pParser.getName();
			if (event == XmlPullParser.START_TAG) {
				if (tag.equals("map")) {
					map = new TMXTiledMap(intAttribute(pParser, "width"), intAttribute(pParser, "height"),
							intAttribute(pParser, "tilewidth"), intAttribute(pParser, "tileheight"));
				} else if (tag.equals("tileset")) {
					// External tilesets stop the load here; AndEngine's loader reads them from
					// their own tileset file.
					if (pParser.getAttributeValue(null, "source") != null) {
						throw new TMXLoadException("External tilesets are not supported: "
								+ pParser.getAttributeValue(null, "source"));
					}
					tileSet = new TMXTileSet(intAttribute(pParser, "firstgid"));
					map.getTMXTileSets().add(tileSet);
				} else if (tag.equals("image") && tileSet != null) {
					tileSet.setImageSource(this.mAssetManager, this.mTextureManager, this.mTextureOptions,
							Paths.get(pDirectory + pParser.getAttributeValue(null, "source")).normalize().toString());
				} else if (tag.equals("tile") && layer != null) {
					this.addTile(map, layer, Long.parseLong(attribute(pParser, "gid", "0")));
				} else if (tag.equals("tile") && tileSet != null) {
					tileProperties = tileSet.getOrCreateTMXTileProperties(intAttribute(pParser, "id"));
				} else if (tag.equals("layer")) {
					layer = new TMXLayer(intAttribute(pParser, "width"), intAttribute(pParser, "height"),
							map.getTileWidth(), map.getTileHeight());
				} else if (tag.equals("data") && layer != null) {
					final String encoding = pParser.getAttributeValue(null, "encoding");
					final String compression = pParser.getAttributeValue(null, "compression");
					if (encoding != null) { // otherwise the tiles follow as <tile gid> elements
						for (final long gid : decode(pParser.nextText(), encoding, compression)) {
							this.addTile(map, layer, gid);
						}
					}
				} else if (tag.equals("chunk")) {
					throw new TMXLoadException("Infinite maps are not supported.");
				} else if (tag.equals("objectgroup") && tileSet == null) { // not a tile's collision shapes
					objectGroup = new TMXObjectGroup(pParser.getAttributeValue(null, "name"));
					map.getTMXObjectGroups().add(objectGroup);
				} else if (tag.equals("object") && objectGroup != null) {
					object = new TMXObject(intAttribute(pParser, "x"), intAttribute(pParser, "y"),
							intAttribute(pParser, "width"), intAttribute(pParser, "height"));
					objectGroup.getTMXObjects().add(object);
				} else if (tag.equals("property") && (object != null || tileProperties != null)) {
					String value = pParser.getAttributeValue(null, "value");
					if (value == null) { // a multi-line value is the element's text
						value = pParser.nextText();
					}
					if (object != null) {
						object.getTMXObjectProperties().add(new TMXObjectProperty(value));
					} else {
						tileProperties.add(new TMXTileProperty(value));
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				if (tag.equals("tileset")) {
					tileSet = null;
				} else if (tag.equals("tile")) {
					tileProperties = null;
				} else if (tag.equals("layer")) {
					map.attachChild(layer);
					layer = null;
				} else if (tag.equals("objectgroup")) {
					objectGroup = null;
				} else if (tag.equals("object")) {
					object = null;
				}
			}
		}
		if (map == null) {
			throw new TMXLoadException("No <map> element.");
		}
		return map;
	}

	/** Tells the listener of the next tile in the layer when its tileset gives it properties. */
	private void addTile(final TMXTiledMap pMap, final TMXLayer pLayer, final long pGlobalTileID) {
		final int gid = (int) (pGlobalTileID & GID_MASK);
		if (gid != 0 && this.mTMXTilePropertyListener != null) {
			final TMXTileSet tileSet = pMap.getTMXTileSet(gid);
			final TMXProperties<TMXTileProperty> properties = tileSet == null ? null : tileSet.getTMXTileProperties(gid);
			if (properties != null) {
				this.mTMXTilePropertyListener.onTMXTileWithPropertiesCreated(pMap, pLayer, new TMXTile(), properties);
			}
		}
	}

	private static long[] decode(final String pData, final String pEncoding, final String pCompression)
			throws IOException, TMXLoadException {
		if (pEncoding.equals("csv")) {
			final String[] values = pData.trim().split("\\s*,\\s*");
			final long[] gids = new long[values.length];
			for (int i = 0; i < values.length; i++) {
				gids[i] = Long.parseLong(values[i].trim());
			}
			return gids;
		}
		if (!pEncoding.equals("base64")) {
			throw new TMXLoadException("Unsupported layer encoding: " + pEncoding);
		}
		InputStream in = new ByteArrayInputStream(Base64.getMimeDecoder().decode(pData.trim()));
		if ("zlib".equals(pCompression)) {
			in = new InflaterInputStream(in);
		} else if ("gzip".equals(pCompression)) {
			in = new GZIPInputStream(in);
		} else if (pCompression != null && !pCompression.isEmpty()) {
			throw new TMXLoadException("Unsupported layer compression: " + pCompression);
		}
		final byte[] bytes;
		try (InputStream data = in) {
			bytes = data.readAllBytes();
		}
		final long[] gids = new long[bytes.length / 4];
		for (int i = 0; i < gids.length; i++) { // little-endian unsigned 32-bit ids
			gids[i] = (bytes[4 * i] & 0xFFL) | (bytes[4 * i + 1] & 0xFFL) << 8 | (bytes[4 * i + 2] & 0xFFL) << 16
					| (bytes[4 * i + 3] & 0xFFL) << 24;
		}
		return gids;
	}

	private static String attribute(final XmlPullParser pParser, final String pName, final String pDefault) {
		final String value = pParser.getAttributeValue(null, pName);
		return value != null ? value : pDefault;
	}

	/** Tiled may write fractional pixels; they are cut to whole ones. A missing attribute is 0. */
	private static int intAttribute(final XmlPullParser pParser, final String pName) {
		return (int) Float.parseFloat(attribute(pParser, pName, "0"));
	}

	public interface ITMXTilePropertiesListener {
		void onTMXTileWithPropertiesCreated(TMXTiledMap pTMXTiledMap, TMXLayer pTMXLayer, TMXTile pTMXTile,
				TMXProperties<TMXTileProperty> pTMXTileProperties);
	}
}
