/*
 * Wraps an AngleSprite so it shows one frame chosen by letter index and can be hidden.
 * setCurLetterIndex turns any index outside 0 to MaxCount-1 into -1, which keeps the old frame but
 * stops draw. Hidden sprites skip both step and draw. MaxCount starts at 0, so a subclass must set
 * it before choosing a letter.
 */
package com.calteno.keyword;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

public class LetterSpriteBase extends AngleSprite {
	protected boolean isVisible=true;
	protected int curLetterIndex=0;
	
	protected float animB=0f;
	
	protected int MaxCount=0;
	
	public LetterSpriteBase(AngleSpriteLayout layout) {
		super(layout);
	}

	public void newPosAndSize(float x, float y, float SCALE) {
		mPosition.set(x, y);
		mScale.set(SCALE, SCALE);
	}
	
	public void setVisible(boolean newSet) {isVisible=newSet;	};
	public boolean getVisible() {return isVisible;	};

	public void setCurLetterIndex(int newSet) {
		if (newSet<0 || newSet>=MaxCount) newSet=-1;
		curLetterIndex=newSet;
		if (newSet>=0) setFrame(curLetterIndex); 
	};
	public int getCurLetterIndex() {return curLetterIndex;	};
	
	@Override
	public void step(float secondsElapsed) {
		if (isVisible) {
			super.step(secondsElapsed);		
		}
	}

	@Override
	public void draw(GL10 gl) {
		if (isVisible && curLetterIndex>=0) super.draw(gl);
	}
	
	public void changeLayout(AngleSpriteLayout layout) {
		roLayout=layout;
	}
	
}
