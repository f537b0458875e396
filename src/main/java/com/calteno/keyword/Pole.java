package com.calteno.keyword;

import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;

/**
 * Base sprite for one board cell. ix and iy are grid indices, not pixels.
 */
public class Pole extends AngleSprite {
	
	protected boolean isSelected=false;
	protected boolean isChar=false;
	protected boolean isTable=false;

	protected int ix,iy;
	
	//**********************************************************
	//****   COMMON POLE    ***********************************
	//**********************************************************
	
	//  один из классов: <char_buttons>,<not_char_buttons>
	public Pole (AngleSpriteLayout layout, int ix,int iy)
	{
		super(layout);
		this.ix=ix;
		this.iy=iy;
		
	}

	public boolean getIsChar()
	{
		return isChar;
	}

	// выбрать кадр по текущему индексу скина
	public void changeSkin()
	{
		int newSet=0;
		if (isChar)
		{
			if (isTable)
			{
				// Table skins use frames 0..7. Any index outside that range falls back to frame 0.
				if (MyApp.CHAR_TABLE_SKIN_INDEX<MyApp.SPRITE_CHARS_COUNT)
					newSet=MyApp.CHAR_TABLE_SKIN_INDEX;
			}
			else
			{
				if (MyApp.CHAR_SKIN_INDEX<MyApp.SPRITE_CHARS_COUNT)
					newSet=MyApp.CHAR_SKIN_INDEX;
			}
		}
		else
		{
			// Non-letter cells have 18 skin frames.
			if (MyApp.NOT_CHAR_SKIN_INDEX<MyApp.SPRITE_NOT_CHARS_COUNT)
				newSet=MyApp.NOT_CHAR_SKIN_INDEX;
		}
		if (newSet<0) newSet=0;
		setFrame(newSet);
	}
	
	// поставить в заданные координаты с заданным масштабом
	public void newPosAndSize(float x , float y, float scale)
	{
		mPosition.set( x,y);
		mScale.set( scale,scale);
	}
	
	// пересчитать размеры и позиции полей на экране
	public void newPosAndSize()
	{
		// Cell art is 128 units wide. With Scale 0.5 each cell is 64 px, so ix=3 sits 192 px right
		// of the origin.
		float bs=MyApp.SPRITE_SIZE*MyApp.mGameBox.Scale;// размер кнопки (из пикселов->в скейлы)...
		newPosAndSize(getNullSX()+ix*bs, getNullSY()+ iy*bs, MyApp.mGameBox.Scale);
	}

	protected float getNullSX(){
		// The board origin lies right of the tools panel, plus an 8 px gap, shifted by scroll. It
		// is 0 while mGameBox is null.
		return MyApp.mGameBox==null ? 0 : MyApp.mGameBox.scrollX+MyApp.mGameBox.ToolsSize+GameBox.TOOLS_DX+3f+1f;
	}
	protected float getNullSY(){
		return MyApp.mGameBox==null ? 0 : MyApp.mGameBox.scrollY+MyApp.mGameBox.TableSize+GameBox.TABLE_DY+3f+1f;
	}
	
	public boolean getIsSelected()
	{
		return isSelected;
	}
	public void setIsSelected( boolean newSet)
	{
		if (newSet!=isSelected)
		{
			isSelected=newSet;
	
			if (isSelected)
			{
				setRGBA(0.9f, 0.6f, 0.6f, 1);
			}
			else
			{
				setRGBA(1, 1, 1, 1);
			}
		}
	}
	
	
	// клик по экрану попал в поле, получить его индексы	
	public int[] getClickCoord(float clickX,float clickY)
	{
		// Uses this sprite's own scale, so newPosAndSize must have run first. A click left of or
		// above the origin gives a negative index.
		float bs=MyApp.SPRITE_SIZE*mScale.mX;  // размер в пикселях с учетом масштаба
		float dx = clickX - getNullSX();
		float dy = clickY - getNullSY();
		int x=(int)Math.floor(dx/bs);
		int y=(int)Math.floor(dy/bs);
		
		return new int[]{x,y};
	}


	// получить клетки (индексы полей), попавшие в заданный прямоугольник экрана
	public int[] getShowRect(float x1, float y1, float x2, float y2)
	{
		float bs=MyApp.SPRITE_SIZE*mScale.mX;  // размер в пикселях с учетом масштаба
		float nullX = getNullSX();
		float nullY = getNullSY();
		// Rounds to the nearest cell edge, and the end index is inclusive. With bs=64, a right
		// edge 300 px past the origin gives 300/64≈4.69, rounded to 5, so the last index is 4.
		int x00=Math.round((x1-nullX)/bs);
		int y00=Math.round((y1-nullY)/bs);
		int x01=Math.round((x2-nullX)/bs)-1;
		int y01=Math.round((y2-nullY)/bs)-1;
		return new int[]{x00,y00,x01,y01};
	}
}
