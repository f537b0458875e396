/*
 * Holds one Random shared by all callers; generateRandom needs n greater than zero.
 */
package com.angle;

import java.util.Random;

/**
 * The game's shared random source.
 */
public class SRandom {
	private static final Random random = new Random();

	/**
	 * A random int from 0 to n-1.
	 */
	public static int generateRandom(int n) {
		return random.nextInt(n);
	}
}
