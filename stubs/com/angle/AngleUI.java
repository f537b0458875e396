/*
 * Stand-in for the Angle engine's screen object: the activity's current UI, which gets the frames,
 * size changes, keys and touches.
 */
package com.angle;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class AngleUI extends AngleObject {
	protected AngleActivity mActivity;

	public AngleUI(AngleActivity activity) {
		mActivity = activity;
	}

	public void surfaceChanged() {
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
