/*
 * Letter sprite whose valid indexes run from 0 to MyApp.ABC_COUNT-1.
 */
package com.calteno.keyword;

import com.angle.AngleSpriteLayout;

public class LetterSpriteCross extends LetterSpriteBase {

	public LetterSpriteCross(AngleSpriteLayout layout) {
		super(layout);
		MaxCount=MyApp.ABC_COUNT;
	}
	
}
