// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: sizes regions from the PNG header of the asset.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {

	private static final long PNG_SIGNATURE = 0x89504E470D0A1A0AL;
	private static String sAssetBasePath = "";

	private BitmapTextureAtlasTextureRegionFactory() {
	}

	/**
	 * Any path is accepted, unlike AndEngine, which throws unless the base path ends with a slash
	 * or is empty.
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pAtlas, final Context pContext, final String pAssetPath, final int pX, final int pY) {
		final String path = sAssetBasePath + pAssetPath;
		final int width, height;
		try (InputStream in = pContext.getAssets().open(path)) {
			final DataInputStream data = new DataInputStream(in);
			// Only PNG assets are accepted, while AndEngine sizes any image format Android can
			// decode.
			final long signature = data.readLong();
			data.readInt(); // IHDR chunk length
			final int chunkType = data.readInt();
			if (signature != PNG_SIGNATURE || chunkType != 0x49484452) {
				throw new IllegalArgumentException("Asset is not a PNG image: " + path);
			}
			width = data.readInt();
			height = data.readInt();
		} catch (final IOException e) {
			throw new IllegalArgumentException("Cannot read asset: " + path, e);
		}
		if (pX < 0 || pY < 0 || pX + width > pAtlas.getWidth() || pY + height > pAtlas.getHeight()) {
			throw new IllegalArgumentException("Region of " + path + " (" + width + "x" + height + " at " + pX + "," + pY
					+ ") must not exceed the atlas bounds " + pAtlas.getWidth() + "x" + pAtlas.getHeight());
		}
		return new TextureRegion(pAtlas, pX, pY, width, height);
	}
}
