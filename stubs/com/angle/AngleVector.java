/*
 * Stand-in for the Angle engine's 2D vector, as the game uses it for sprite position and scale.
 */
package com.angle;

public class AngleVector {
	public float mX;
	public float mY;

	public AngleVector(float x, float y) {
		set(x, y);
	}

	public void set(float x, float y) {
		mX = x;
		mY = y;
	}
}
