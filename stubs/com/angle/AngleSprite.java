/*
 * Stand-in for the Angle engine's sprite: it keeps position, scale, colour and tag for the game's
 * layout and hit tests. No GL renders here, so the frame is not kept and draw draws nothing.
 */
package com.angle;

import javax.microedition.khronos.opengles.GL10;

public class AngleSprite extends AngleObject {
	public AngleSpriteLayout roLayout;
	public final AngleVector mPosition = new AngleVector(0, 0);
	public final AngleVector mScale = new AngleVector(1, 1);
	public float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	public int mTag;

	public AngleSprite(AngleSpriteLayout layout) {
		roLayout = layout;
	}

	public AngleSprite(int x, int y, AngleSpriteLayout layout) {
		this(layout);
		mPosition.set(x, y);
	}

	public void setFrame(int frame) {
	}

	public void setRGBA(float red, float green, float blue, float alpha) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mAlpha = alpha;
	}

	@Override
	public void draw(GL10 gl) {
	}
}
