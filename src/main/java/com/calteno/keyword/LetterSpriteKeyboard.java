package com.calteno.keyword;

import com.angle.AngleSpriteLayout;

public class LetterSpriteKeyboard extends LetterSpriteBase {

	public LetterSpriteKeyboard(AngleSpriteLayout layout, int letterIndex) {
		super(layout);
		// Must precede setCurLetterIndex, or the base MaxCount of 0 turns every index into -1.
		MaxCount=MyApp.LETTERS_COUNT;
		setCurLetterIndex(letterIndex);
	}
	
	public String getCurLetter() {
		String retcode="";
		// Indexes that pass the 0..39 range but lie beyond the letter table yield an empty string.
		if (curLetterIndex<MyKeyboard.rusLetters.length) retcode=MyKeyboard.rusLetters[curLetterIndex];
		return retcode;
	};
	
	@Override
	public void step(float secondsElapsed) {
		if (isVisible) {
			// A click sets animB to -0.5, so the key stays tinted for half a second of elapsed
			// time, then returns to white and animB resets to 0.
			if (animB<0f) {
				animB+=secondsElapsed;
				if (animB>=0f) {
					mBlue=1f;
					mGreen=1f;
					mRed=1f;
					animB=0f;
				} else {
					mBlue=0.5f;
					mGreen=0.5f;
					mRed=1f;
				}			
			}
			super.step(secondsElapsed);		
		}
	}
	
	public void click() {
		animB=-0.5f;
	}
	
    public boolean checkClick(float x, float y, float wx, float wy) {
    	// Left and top edges count as inside, right and bottom edges do not. wx and wy are the hit
    	// width and height. A hidden key is never hit.
    	if (isVisible && mPosition.mX<=x && mPosition.mY<=y && (mPosition.mX+wx)>x && (mPosition.mY+wy)>y) 
    		return true;
    	else 
    		return false;
    }
    
    public void isAlpha(boolean newSet) {
    	if (newSet) mAlpha=0.5f; else mAlpha=1f;
    }
	
}
