/*
 * Stand-in for the Angle engine's activity: it holds the GL view and the current UI, and hands the
 * UI the key events first and the touches that no view takes.
 */
package com.angle;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class AngleActivity extends Activity {
	public AngleSurfaceView mGLSurfaceView;
	AngleUI mUI;

	public void setUI(AngleUI ui) {
		mUI = ui;
	}

	public void deleteTextures() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mUI != null && mUI.dispatchKeyEvent(event))
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mUI != null && mUI.onTouchEvent(event))
			return true;
		return super.onTouchEvent(event);
	}
}
