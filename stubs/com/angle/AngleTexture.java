/*
 * Stand-in for the Angle engine's texture: the decoded bitmap instead of a GL texture name.
 */
package com.angle;

import android.graphics.Bitmap;

public class AngleTexture {
	final Bitmap mBitmap;

	AngleTexture(Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
