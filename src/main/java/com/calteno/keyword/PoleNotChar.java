package com.calteno.keyword;

import com.angle.AngleSpriteLayout;

/**
 * Cell without a letter. changeSkin picks its frame from NOT_CHAR_SKIN_INDEX.
 */
public class PoleNotChar extends Pole {

	//**********************************************************
	//****   NOT CHAR POLE    ***********************************
	//**********************************************************
	
	//  для создания полноценного поля
	public PoleNotChar (int ix,int iy)
	{
		super(MyApp.mGameUI.slNotChars,ix,iy);
		
		isChar=false;
		
	}
	
	//  только инициализация слоя для отображения
	public PoleNotChar (AngleSpriteLayout slNotChar)
	{
		super(slNotChar,0,0);
		
		isChar=false;
	}

	
}
