// Stands in for AndEngine's AssetBitmapTextureAtlasSource: an image asset whose size is read from its PNG/JPEG header.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final int mTextureWidth;
	private final int mTextureHeight;

	private AssetBitmapTextureAtlasSource(final int pTextureWidth, final int pTextureHeight) {
		this.mTextureWidth = pTextureWidth;
		this.mTextureHeight = pTextureHeight;
	}

	/** A missing or unreadable asset is logged and gives a zero size. */
	public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath) {
		try (InputStream in = pAssetManager.open(pAssetPath)) {
			final DataInputStream data = new DataInputStream(in);
			final int magic = data.readUnsignedShort();
			if (magic == 0x8950) { // PNG: 8-byte signature, IHDR length and type, then width and height
				data.skipBytes(14);
				return new AssetBitmapTextureAtlasSource(data.readInt(), data.readInt());
			}
			if (magic == 0xFFD8) { // JPEG: walk the segments up to a start-of-frame
				while (true) {
					int marker = data.readUnsignedByte();
					while (marker == 0xFF) {
						marker = data.readUnsignedByte();
					}
					final int length = data.readUnsignedShort();
					if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
						data.skipBytes(1);
						final int height = data.readUnsignedShort();
						return new AssetBitmapTextureAtlasSource(data.readUnsignedShort(), height);
					}
					data.skipBytes(length - 2);
				}
			}
			// Any other format, such as GIF or WebP, ends here with a zero size in this stub,
			// whereas AndEngine measures any image Android's BitmapFactory decodes.
			throw new IOException("Not a PNG or JPEG image");
		} catch (final IOException e) {
			Log.e("AndEngine", "Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
			return new AssetBitmapTextureAtlasSource(0, 0);
		}
	}

	public int getTextureWidth() {
		return this.mTextureWidth;
	}

	public int getTextureHeight() {
		return this.mTextureHeight;
	}
}
