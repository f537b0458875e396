/*
 * Models one letter cell of the puzzle grid as the base cell sprite plus two overlays, one for the
 * placed letter and one for the small key number. Setters only change state and raise
 * needRefreshLetterSprite or needRefreshKeySprite. draw rebuilds an overlay's colour and frame
 * just before painting it, so several changes between frames cost one refresh. newPosAndSize moves
 * the base sprite and both overlays to the same point and scale.
 */
package com.calteno.keyword;

import com.angle.AngleSpriteLayout;

import javax.microedition.khronos.opengles.GL10;

public class PoleChar extends Pole {

	// текущая буква, -1 - буква не поставлена
	protected int curLetter=-1;
	// буква которая должна стоять...
	protected int trueLetter=-1;
	// зафиксированная буква
	protected boolean isFixLetter=false;
	// показывать ли ключ
	protected boolean isKey=true;
	// если key, то номер ключа
	protected int keyIndex=-1;
	// неправильное положение
	protected boolean isError=false;
	
	
	/**
	 * These stay null when the view-only constructor gets a null layout; draw and newPosAndSize
	 * skip a null overlay.
	 */
	protected LetterSpriteCross letters=null;
	protected LetterSpriteCross keys=null;
	
	protected boolean needRefreshLetterSprite, needRefreshKeySprite;
	
	
	//**********************************************************
	//****   CHAR POLE    ******************************************
	//**********************************************************

	//  для создания пустого чарфилда
	public PoleChar (int ix,int iy)
	{
		// Takes its layouts from MyApp.mGameUI, so the game UI must exist before any grid cell is
		// built.
		super(MyApp.mGameUI.slChars,ix,iy);
		
		doInit();
		
	}
	
	//  для создания полноценного чарфилда
	public PoleChar (int ix,int iy, int curLetter,int trueLetter,boolean isFixLetter,boolean isKey,int KeyIndex)
	{
		super(MyApp.mGameUI.slChars,ix,iy);
		
		doInit();

		// setIsKey runs before setKeyIndex because setKeyIndex turns isKey off for an index at or
		// above ABC_COUNT; the reverse order would switch the key back on.
		setIsKey(isKey);
		 
		setKeyIndex(KeyIndex);

		// Fixing before setting the letter still lets the first letter in: curLetter is -1 here,
		// so the fixed-cell guard in setCurLetter does not block it.
		setIsFixLetter(isFixLetter);
		
		setTrueLetter(trueLetter);

		setCurLetter(curLetter);
	}
	
	//  для создания только View чарфилда
	public PoleChar (AngleSpriteLayout slChars, AngleSpriteLayout slLetters, AngleSpriteLayout slKeys )
	{
		super(slChars,0,0);
		
		doInit(slLetters, slKeys);
		
	}
		
	private void doInit(){
		doInit(MyApp.mGameUI.slLetters, MyApp.mGameUI.slKeys);
	}
	private void doInit(AngleSpriteLayout slLetters, AngleSpriteLayout slKeys){
		isChar=true;
		
		needRefreshLetterSprite=true;
		needRefreshKeySprite=true;
		
		// View-only cells may pass null layouts. draw and newPosAndSize then skip the missing
		// sprite.
		if (slLetters!=null)
			letters = new LetterSpriteCross(slLetters);
		
		if (slKeys!=null)
			keys    = new LetterSpriteCross(slKeys);
	}
	
	
	public int getCurLetter()
	{
		return curLetter;
	}
	

	public int getTrueLetter()
	{
		return trueLetter;
	}
	

	public boolean getIsFixLetter()
	{
		return isFixLetter;
	}
	

	public boolean getIsKey()
	{
		return isKey;
	}

	
	public int getKeyIndex()
	{
		return keyIndex;
	}

	public boolean getIsError()
	{
		return isError;
	}

	

	public void setIsFixLetter(boolean newSet)
	{
		isFixLetter=newSet;

		needRefreshLetterSprite=true;
	}
	

	public void setTrueLetter(int newSet)
	{
		trueLetter=newSet;
	}
	
	public void setIsKey(boolean newSet)
	{
		isKey=newSet;
		
		needRefreshKeySprite=true;
	}
	
	public void setKeyIndex(int newSet)
	{
		// An out-of-range index hides the key and stores 0 rather than keeping the old index.
		if (newSet>=MyApp.ABC_COUNT)
		{
			isKey=false;
			keyIndex=0;
		}
		else
		{
			keyIndex=newSet;
		}

		needRefreshKeySprite=true;
	}

	public void setCurLetter(int newSet)
	{
		// если буква была уже зафиксирована, то больше ее ничем нельзя изменить...
		if (isFixLetter){
			// Only a fixed cell that already holds a letter above 0 is locked; a fixed cell
			// holding -1 or 0 still accepts a value.
			if (curLetter>0) {
				return;
			}
		}
		// Accepted range is 0 to ABC_COUNT inclusive; anything else clears the cell to -1. The
		// stored value is one above the sprite frame, since refreshLetterSprite passes
		// curLetter-1.
		if (newSet<0 || newSet>MyApp.ABC_COUNT)
		{
			curLetter=-1;
		}
		else
		{
			curLetter=newSet;
		}

		needRefreshLetterSprite=true;
	}
	
	public void changeLettersLayout(AngleSpriteLayout layout) {
		letters.changeLayout(layout);
		needRefreshLetterSprite=true;
		
	};
	
	public void changeKeysLayout(AngleSpriteLayout layout) {
		keys.changeLayout(layout);
		needRefreshKeySprite=true;
		
	};
	
	public void setIsError(boolean newSet)
	{
		if (newSet!=isError)
		{
			isError=newSet;
			needRefreshLetterSprite=true;	
		}
	}
	
	
	public void refreshLetterSprite()
	{
		// ошибка - красным, зафиксированная - зеленым, обычная - синим
		if (isError){
			letters.setRGBA(1,0,0, 1);
		}else
		if (isFixLetter)
		{
			letters.setRGBA(0,0.75f, 0, 1);
		}
		else
		{
			letters.setRGBA(0,0, 1, 1);
		}

		letters.setCurLetterIndex(curLetter-1);
		
		needRefreshLetterSprite=false;
	}
	
	public void refreshKeySprite()
	{
		// When isKey is false nothing is set and the flag stays raised, so the key frame is
		// applied once the cell becomes keyed.
		if (isKey)
		{
			keys.setCurLetterIndex(keyIndex);
			
			needRefreshKeySprite=false;
		}
	}
	
	
	
	@Override
	public void draw(GL10 gl)
	{
		super.draw(gl);
		if (letters!=null){
			if (needRefreshLetterSprite)
				refreshLetterSprite();
			letters.draw(gl);
		}
		
		if (keys!=null){
			if (needRefreshKeySprite)
				refreshKeySprite();
			if (isKey)
				keys.draw(gl);
		}
	}
	
	@Override
	public void newPosAndSize()
	{
		float bs=MyApp.SPRITE_SIZE*MyApp.mGameBox.Scale;// размер кнопки (из пикселов->в скейлы)...
		float SX = getNullSX();
		float SY = getNullSY();
		newPosAndSize(ix*bs+SX, iy*bs+SY, MyApp.mGameBox.Scale);
	}
	
	@Override
	public void newPosAndSize(float x , float y, float scale)
	{
		super.newPosAndSize(x, y, scale);
		if (letters!=null)
			letters.newPosAndSize(x, y, scale);
		if (keys!=null)
			keys.newPosAndSize(x, y, scale);
	}
}
