/*
 * Stand-in for the Angle engine's GL surface. No GL renders here: while started it runs frames on
 * the main looper, giving the activity's UI step and draw with a GL10 that does nothing, and tells
 * the UI of size changes.
 */
package com.angle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class AngleSurfaceView extends SurfaceView {
	public static boolean needInitTextures = false;

	private static final long FRAME_MS = 33;
	private static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	private final AngleTextureEngine mTextureEngine;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAwake;
	private boolean mStarted;
	private long mLastFrame;
	private final Runnable mFrame = new Runnable() {
		public void run() {
			frame();
		}
	};

	public AngleSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextureEngine = new AngleTextureEngine(context.getResources());
	}

	public void setAwake(boolean awake) {
		mAwake = awake;
	}

	public void start() {
		if (mStarted)
			return;
		mStarted = true;
		mLastFrame = SystemClock.uptimeMillis();
		mHandler.postDelayed(mFrame, FRAME_MS);
	}

	public void killGLThread() {
		mStarted = false;
		mHandler.removeCallbacks(mFrame);
	}

	public SurfaceHolder getSurfaceHolder() {
		return getHolder();
	}

	public AngleTextureEngine getTextureEngine() {
		return mTextureEngine;
	}

	private AngleUI getUI() {
		return ((AngleActivity) getContext()).mUI;
	}

	private void frame() {
		long now = SystemClock.uptimeMillis();
		AngleUI ui = getUI();
		if (mAwake && ui != null) {
			ui.step((now - mLastFrame) / 1000f);
			ui.draw(NO_GL);
		}
		mLastFrame = now;
		mHandler.postDelayed(mFrame, FRAME_MS);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		AngleUI ui = getUI();
		if (ui != null)
			ui.surfaceChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		killGLThread();
		super.onDetachedFromWindow();
	}
}
