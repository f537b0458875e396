/*
 * Stand-in for the myTarget ad banner, an ad service that is not rebuilt: a blank banner strip of a
 * fixed height that reports itself loaded once it is laid out, so the game's own ad logic runs.
 */
package ru.mail.android.mytarget.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MyTargetView extends View {
	private static final int BANNER_HEIGHT_DP = 50;

	public interface MyTargetViewListener {
		void onLoad(MyTargetView myTargetView);

		void onNoAd(String reason, MyTargetView myTargetView);

		void onClick(MyTargetView myTargetView);
	}

	private MyTargetViewListener listener;

	public MyTargetView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * The slot names the ad to show; a blank banner needs none.
	 */
	public void init(int slotId) {
	}

	public void setListener(MyTargetViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports the blank banner loaded on the main thread, after the view's first layout.
	 */
	public void load() {
		// The myTarget SDK fetches an ad and may answer onNoAd; this stub always answers onLoad
		// and never calls onNoAd or onClick.
		post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onLoad(MyTargetView.this);
			}
		});
	}

	public void start() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				(int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density));
	}
}
