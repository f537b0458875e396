/*
 * Stand-in for the Angle 2D OpenGL engine (package com.angle), which no registry serves: only the
 * members the game calls. An object keeps a list of child objects and passes step and draw on.
 */
package com.angle;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class AngleObject {
	private final ArrayList<AngleObject> mChildren;

	public AngleObject() {
		this(0);
	}

	public AngleObject(int capacity) {
		mChildren = new ArrayList<AngleObject>(capacity);
	}

	public AngleObject addObject(AngleObject object) {
		mChildren.add(object);
		return object;
	}

	public void step(float secondsElapsed) {
		for (AngleObject child : mChildren)
			child.step(secondsElapsed);
	}

	public void draw(GL10 gl) {
		for (AngleObject child : mChildren)
			child.draw(gl);
	}
}
