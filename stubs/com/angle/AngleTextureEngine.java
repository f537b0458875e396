/*
 * Stand-in for the Angle engine's texture engine: it decodes the drawable that a texture is made
 * from, so a missing image fails as it would on the device, and frees it again.
 */
package com.angle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AngleTextureEngine {
	private final Resources mResources;

	AngleTextureEngine(Resources resources) {
		mResources = resources;
	}

	public AngleTexture createTextureFromResourceId(int resourceId) {
		Bitmap bitmap = BitmapFactory.decodeResource(mResources, resourceId);
		if (bitmap == null)
			throw new Resources.NotFoundException("No image for texture " + resourceId);
		return new AngleTexture(bitmap);
	}

	public void deleteTexture(AngleTexture texture) {
		if (texture != null)
			texture.mBitmap.recycle();
	}
}
