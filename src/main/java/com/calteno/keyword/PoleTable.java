/*
 * Letter cell of the key table. It sits in a single row at iy 0 and is sized by TableScale instead
 * of the grid scale. Its origin follows the table's own scrollX and is pinned to the top of the
 * screen.
 */
package com.calteno.keyword;

import com.angle.AngleSpriteLayout;

public class PoleTable extends PoleChar {

	
	//**********************************************************
	//****   CHAR POLE OF TABLE  ***********************************
	//**********************************************************
	
	//  для создания пустого чарфилда
	public PoleTable (int ix)
	{
		super(ix,0);
		
		// Set after the super call and before any changeSkin, so changeSkin picks the table skin
		// index.
		isTable=true;
		
	}
	
	//  для создания только View
	public PoleTable (AngleSpriteLayout slChars, AngleSpriteLayout slLetters, AngleSpriteLayout slKeys )
	{
		super(slChars,slLetters, slKeys);
		
		isTable=true;
		
	}
	
	//  для создания полноценного чарфилда
	public PoleTable (int ix, int curLetter,int trueLetter,boolean isFixLetter, int KeyIndex)
	{
		super(ix,0);
		
		isTable=true;
		
		// Table cells start keyed; setKeyIndex then turns the key off only for an index at or
		// above ABC_COUNT.
		setIsKey(true);
		
		setKeyIndex(KeyIndex);
		
		setIsFixLetter(isFixLetter);
		
		setTrueLetter(trueLetter);
		
		setCurLetter(curLetter);
		
	}
	
	@Override
	public void newPosAndSize()
	{
		float bs = MyApp.SPRITE_SIZE*MyApp.mGameBox.TableScale;// размер кнопки (из пикселов->в скейлы)...
		float SX = getNullSX();
		float SY = getNullSY();
		newPosAndSize(ix * bs + SX, iy * bs + SY, MyApp.mGameBox.TableScale);
		letters.newPosAndSize(ix * bs + SX, iy * bs + SY,
				MyApp.mGameBox.TableScale);
		keys.newPosAndSize(ix * bs + SX, iy * bs + SY,
				MyApp.mGameBox.TableScale);
	}
	
	@Override
	protected float getNullSX(){
		return MyApp.mGameBox==null ? 0 : MyApp.mGameBox.mTable.scrollX+MyApp.mGameBox.ToolsSize+GameBox.TOOLS_DX+3f;
	}
	
	@Override
	protected float getNullSY(){
		return 0;
	}
	

	
	
}
