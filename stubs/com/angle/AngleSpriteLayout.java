/*
 * Stand-in for the Angle engine's sprite layout: a sprite sheet whose texture comes from the
 * view's texture engine. Frame geometry is not kept, since nothing renders.
 */
package com.angle;

public class AngleSpriteLayout {
	public AngleTexture roTexture;

	public AngleSpriteLayout(AngleSurfaceView view, int width, int height, int resourceId, int cropX, int cropY,
			int cropWidth, int cropHeight, int frameCount, int framesPerRow) {
		roTexture = view.getTextureEngine().createTextureFromResourceId(resourceId);
	}

	public AngleSpriteLayout(AngleSurfaceView view, int width, int height, int resourceId) {
		this(view, width, height, resourceId, 0, 0, width, height, 1, 1);
	}

	public void setPivot(float x, float y) {
	}
}
