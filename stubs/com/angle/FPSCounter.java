/*
 * Stand-in for the Angle engine's frame counter: with nothing rendered there is no rate to show.
 */
package com.angle;

public class FPSCounter {
	public void step(float secondsElapsed) {
	}
}
