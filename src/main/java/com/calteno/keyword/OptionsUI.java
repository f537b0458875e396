/*
 * Draws the options preview as three poles (PoleChar, PoleTable, PoleNotChar) placed side by side
 * on the GL surface, with letter and key overlays reshuffled every three seconds. initTextures
 * builds or reloads the sprite layouts for tiles, letters and key digits, and start() must run
 * after it because the poles take those layouts. draw() reloads textures when
 * AngleSurfaceView.needInitTextures or needRefreshLetterSkin is set, recomputes the layout after a
 * size change, then draws the poles. OptionsActivity changes skins through the static poles and
 * flags.
 */
package com.calteno.keyword;

import android.view.KeyEvent;

import com.angle.AngleActivity;
import com.angle.AngleSpriteLayout;
import com.angle.AngleSurfaceView;
import com.angle.AngleUI;
import com.angle.SRandom;

import javax.microedition.khronos.opengles.GL10;

public class OptionsUI extends AngleUI {

	public static PoleChar poleChar = null;
	public static PoleNotChar poleNotChar = null;
	public static PoleTable poleTable = null;
	/**
	 * Starts true so the first draw computes the layout; surfaceChanged sets it again.
	 */
	public static boolean needNewPosAndSize = true;
	public static boolean needRefreshLetterSkin = false;
	/**
	 * Static timer shared across instances. Starting at 0 makes the first step reshuffle at once.
	 */
	public static float steps = 0;
	
	public AngleSpriteLayout slChars = null;
	public AngleSpriteLayout slNotChars = null;	
	public AngleSpriteLayout slLetters = null;	
	public AngleSpriteLayout slKeys = null;
	
	public AngleSurfaceView mGLSurfaceView;

	public OptionsUI(AngleSurfaceView oGLView, AngleActivity act) {
		super(act);

		mGLSurfaceView = oGLView;		
	}

	public void setActivity(AngleActivity act) {
    	mActivity = act;
    }
	
	/**
	 * Deletes textures of the old view before switching, since they belong to that view's texture
	 * engine.
	 */
	public void setmGLSurfaceView(AngleSurfaceView oGLView) {
		deleteTextures();
		
		mGLSurfaceView = oGLView;
	}
	
	/**
	 * These letter and key values only show until the first step() call replaces them with random
	 * ones.
	 */
	public void start() {
		poleChar = new PoleChar(slChars, slLetters, slKeys);
		poleChar.setCurLetter(1);
		poleChar.setIsFixLetter(false);
		poleChar.setIsKey(true);
		poleChar.setKeyIndex(0);
		poleChar.changeSkin();		
		
		poleNotChar = new PoleNotChar(slNotChars);
		poleNotChar.changeSkin();
		
		poleTable = new PoleTable(slChars, slLetters, slKeys);
		poleTable.setCurLetter(2);
		poleTable.setIsFixLetter(false);
		poleTable.setIsKey(true);
		poleTable.setKeyIndex(1);
		poleTable.changeSkin();
	}

	public void draw(GL10 gl) {
		if(AngleSurfaceView.needInitTextures == true) {
			initTextures();
			AngleSurfaceView.needInitTextures = false;
		}
		
		if(needRefreshLetterSkin == true) {
			refreshLetterTextures();
		}
		
		super.draw(gl);
		
		// Runs after super.draw, using the view's current width and height.
		if (needNewPosAndSize==true) {
			newPosAndSize();
		}	

		poleChar.draw(gl);
		poleNotChar.draw(gl);
		poleTable.draw(gl);
	}
	
    public void surfaceChanged() {
    	super.surfaceChanged();
    	
    	needNewPosAndSize = true;
    }
    
    public void newPosAndSize() {
        float w = mGLSurfaceView.getWidth();
        float h = mGLSurfaceView.getHeight();
        
        // Fits three 128-unit tiles plus 20 units of gaps across, and one tile high, within a
        // 6-pixel margin. For w=800 and h=480: min(794/404, 474/128) ≈ 1.965, so bs ≈ 251.6. The
        // poles then start at x ≈ 12.7, 269.2 and 530.8, all at y ≈ 114.2: char left, table
        // middle, notChar right.
        float scale = Math.min((w-6)/(128f*3 + 20f), (h-6)/(128f + 0));
        float bs = 128f*scale;
        
	    poleChar.newPosAndSize(w/2 - bs - bs/2 - 10, h/2 - bs/2, scale);
	    poleTable.newPosAndSize(w/2 - bs/2 - 5, h/2 - bs/2, scale);
	    poleNotChar.newPosAndSize(w/2 + bs/2 + 5, h/2 - bs/2, scale);
	    
	    needNewPosAndSize = false;
    }	
	
	/**
	 * Expects all four layouts to exist, so initTextures must have run with a view. The texture
	 * references are nulled even when there is no view.
	 */
	public void deleteTextures() {
		if (mGLSurfaceView!=null) {
			mGLSurfaceView.getTextureEngine().deleteTexture(slChars.roTexture);
			mGLSurfaceView.getTextureEngine().deleteTexture(slNotChars.roTexture);
			mGLSurfaceView.getTextureEngine().deleteTexture(slLetters.roTexture);
			mGLSurfaceView.getTextureEngine().deleteTexture(slKeys.roTexture);
		}
		
		slChars.roTexture = null;
		slNotChars.roTexture = null;
		slLetters.roTexture = null;
		slKeys.roTexture = null;
	}	
	
	/**
	 * The first call builds each layout; later calls only load a fresh texture into the existing
	 * layout. With no view nothing is loaded.
	 */
	public void initTextures() {
		if (mGLSurfaceView!=null) {
			if (slChars==null) {
				slChars = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, R.drawable.chars, 0, 0, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, MyApp.SPRITE_CHARS_COUNT, 4);		
				slChars.setPivot(0,0);
			} else {
				slChars.roTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.chars);
			}
			
			if (slNotChars==null) {
				slNotChars = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, R.drawable.notchars, 0, 0, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, MyApp.SPRITE_NOT_CHARS_COUNT, 4);		
				slNotChars.setPivot(0,0);
			} else {
				slNotChars.roTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.notchars);
			}

			refreshLetterTextures();
			
			// Any DIG_TYPE outside the six known codes keeps key_dig_1.
			int digType = R.drawable.key_dig_1;
			
			switch (Param.DIG_TYPE) {
			case Param.DIG_TYPE_STANDART: digType = R.drawable.key_dig_1; break;
			case Param.DIG_TYPE_ROME: digType = R.drawable.key_dig_2; break;
			case Param.DIG_TYPE_PEOPLES: digType = R.drawable.key_dig_3; break;
			case Param.DIG_TYPE_SYMBOLS: digType = R.drawable.key_dig_4; break;
			case Param.DIG_TYPE_MAYA: digType = R.drawable.key_dig_5; break;
			case Param.DIG_TYPE_ZNAKI: digType = R.drawable.key_dig_6; break;
			}
			
			if (slKeys==null) {
				slKeys = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, digType, 0, 0, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, MyApp.ABC_COUNT, 4);		
				slKeys.setPivot(0,0);
			} else {
				slKeys.roTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(digType);
			}	
		}		
	}
	
	/**
	 * Deletes the old letter texture before loading the new one. The flag is cleared only when a
	 * view exists, so draw keeps retrying until one does.
	 */
	public void refreshLetterTextures() {
		if (mGLSurfaceView!=null) {
			if (slLetters!=null) {
				mGLSurfaceView.getTextureEngine().deleteTexture(slLetters.roTexture);
				slLetters.roTexture = null;
			}
			
			int letterType = R.drawable.letters_1;
			
			// LETTER_SKIN values outside 0–3 fall back to letters_1.
			switch (MyApp.LETTER_SKIN) {
			case 0: letterType = R.drawable.letters_1; break;
			case 1: letterType = R.drawable.letters_2; break;
			case 2: letterType = R.drawable.letters_3; break;
			case 3: letterType = R.drawable.letters_4; break;
			}
			
			if (slLetters==null) {
				slLetters = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, letterType, 0, 0, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, MyApp.ABC_COUNT, 4);		
				slLetters.setPivot(0,0);
			} else {
				slLetters.roTexture = mGLSurfaceView.getTextureEngine().createTextureFromResourceId(letterType);
			}
			
			needRefreshLetterSkin = false;
		}
	}	

	/**
	 * steps climbs toward zero and drops by 3 each time it reaches it, so the poles get a new
	 * random letter and key index every 3 seconds of accumulated time.
	 */
	public void step(float timeDelta) // in seconds
	{
		super.step(timeDelta);
		steps += timeDelta;
		if (steps>=0) {
			steps -= 3;
			
			poleChar.setCurLetter(SRandom.generateRandom(MyApp.ABC_COUNT)+1);
			poleChar.setKeyIndex(SRandom.generateRandom(24));

			poleTable.setCurLetter(SRandom.generateRandom(MyApp.ABC_COUNT)+1);
			poleTable.setKeyIndex(SRandom.generateRandom(24));			
		} 
	}

	/**
	 * Clears the shared poles before releasing textures; start() rebuilds them.
	 */
	public void freeResourses() {
		poleChar = null;
		poleNotChar = null;
		poleTable = null;
		deleteTextures();
	}

	/**
	 * Always returns true, so every key event is consumed. Only releasing Back does something: it
	 * returns to the game.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Relies on OptionsActivity having registered itself in MyApp.actOptions.
				MyApp.startNewActivity(MyApp.actOptions, MyApp.ACTIVITY_GAME);				
				break;					
			}
		}
		return true;
	}	
}
