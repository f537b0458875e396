/*
 * Stand-in for the Angle engine's frame counter: it counts the frames it is told of.
 */
package com.angle;

public class FPSCounter {
	private int mFrames;

	public void step(float secondsElapsed) {
		mFrames++;
	}
}
