/*
 * Runs the crossword screen: it owns the grid, the letter table, the tool strip and the keyboard,
 * draws them each frame and keeps a play timer. Layout is lazy: the scale, scroll, ad-size and
 * error-mode setters only raise needNewPosAndSize, and the next draw calls newPosAndSize to place
 * every part. The scale setters clamp the value, raise it to the fit-to-screen scale, then rebuild
 * the scroll limits, which re-clamp the current scroll. Play time, ad size, error mode and param
 * are static, so every instance shares them.
 */
package com.calteno.keyword;

import com.angle.AngleObject;
import com.angle.FPSCounter;
import com.angle.G;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class GameBox  extends AngleObject
{
	public Cross 			mCross = null;
	public TableCross 		mTable = null;
	public ToolsLine 		mToolsLine = null;
	public MyKeyboard 		mKeyboard = null;

	public float Scale = 0.4f; 	// общий масштаб кроссворда, размер клетки Scale*128
	public float TableScale = 0.3f;

	/**
	 * Scroll offsets are zero or negative and stay between maxScroll and 0.
	 */
	public float scrollX = 0;
	public float scrollY = 0;
	public float maxScrollX = 0;
	public float maxScrollY = 0;

	public float ToolsSize = 32;
	public float TableSize = 64;
	public boolean needNewPosAndSize = true;
	private static int reklSize = 0; // размер рекламы внизу экрана

	public static final int CROSS_DYY 	=  3; 	// число добавочных стрчк в конце
	public static final int TOOLS_DX 	=  4;  	// отступ после ТулсЛайн, а потом кроссворд
	public static final int TABLE_DY 	=  4;  	// отступ после таблицы, а потом кроссворд
	
	private FPSCounter fpsCounter ;
	
	public static Param param = new Param();
	private static boolean showErrorsRezim = false;
	private static long	 	GameTime = 0; 	// время части игры в миллисекундах
	private static long	 	LastTime = 0;
	
	/**
	 * Chooses by the smaller screen side: 320 gives 32, 400 gives 48, 480 gives 64 (480 is not
	 * below 480), and 800 gives 96.
	 */
	public void setToolsSize()
	{
		int size = Math.min(MyApp.mGameUI.mGLSurfaceView.getWidth(), MyApp.mGameUI.mGLSurfaceView.getHeight());
		if(size<=320)
			ToolsSize= 32;
		else if(size<480)
			ToolsSize= 48;
		else if(size<=700)
			ToolsSize= 64;
		else 
			ToolsSize= 96;
		needNewPosAndSize = true;
	}
	
	public GameBox()
	{
		super(1);
		
		mKeyboard = 
			new MyKeyboard(MyApp.KEYBOARD_SCALE_IND, MyApp.KEYBOARD_TYPE);
		mKeyboard.setIsAlphaKeyboard(MyApp.KEYBOARD_ALPHA);
		mKeyboard.setIsVisible(false);
		mCross = new Cross();
		mTable = new TableCross();
		mToolsLine = new ToolsLine();
		
		fpsCounter = new FPSCounter();
		
		// The timer is static, so a new box resets the shared time, and LastTime starts now so the
		// first step adds only the time since construction.
		GameTime = 0; 	// время части игры в миллисекундах
		LastTime = System.currentTimeMillis();
	}


	@Override
	public void draw (GL10 gl)
	{
		// Layout is refreshed before drawing so every part is drawn from the same positions; the
		// background is drawn first and the keyboard last, on top.
		if(needNewPosAndSize)
			newPosAndSize();
		
		MyApp.mGameUI.slBack.draw(gl);
		mCross.draw(gl);
		
		mTable.draw(gl);
		mToolsLine.draw(gl);
		mKeyboard.draw(gl); // гвлавная клавиатура 
		
		fpsCounter.step(0);
	}
	

	@Override
	public void step (float secElapsed)
	{
		mKeyboard.step(secElapsed);
		super.step(secElapsed);
		updateGameTime();
	}
	

	public int getNormalCrossWidth() // нормальный (который при скейл=1) размер кроссворда
	{
		return mCross.getRazX()*MyApp.SPRITE_SIZE; 
	}
	
	public int getNormalCrossHeight() // нормальный (который при скейл=1) размер кроссворда
	{
		return mCross.getRazY()*MyApp.SPRITE_SIZE; 
	}

	public float getScaleCrossWidth() 	// размеры кросса в этом маштабе
	{	
		// The 6 is a margin; for example 10 columns add 10*SPRITE_SIZE*Scale plus 6.
		return getNormalCrossWidth()*Scale+6;
	}
	
	public float getScaleCrossHeight() 	// размеры кросса в этом маштабе
	{	
		return getNormalCrossHeight()*Scale+6;
	}
	
	public float getSurfaceForCrossWidth() 		// место на экране под кроссворд
	{	return MyApp.mGameUI.mGLSurfaceView.getWidth()- ToolsSize- TOOLS_DX;
	}
	
	/**
	 * Height loses the table strip above and the ad at the bottom, while width loses only the tool
	 * strip.
	 */
	public float getSurfaceForCrossHeight() 		// место на экране под кроссворд
	{	return MyApp.mGameUI.mGLSurfaceView.getHeight()- TableSize- TABLE_DY-reklSize;
	}
	
	public float  getSurfaceForTableWidth() 		// место на экране под таблицу
	{	return MyApp.mGameUI.mGLSurfaceView.getWidth()- ToolsSize- TOOLS_DX;
	}
	
	public float  getNormalTableWidth() 
	{	return mCross.getLCount()*MyApp.SPRITE_SIZE;
	}
	
	public float  getScaleTableWidth() 		// размеры таблицы в этом маштабе
	{	return getNormalTableWidth()*MyApp.mGameBox.TableScale+6;
	}

	public  void  newPosAndSize()
	{
		mKeyboard.setCanvasSize(ToolsSize+ TOOLS_DX, TableSize+ TABLE_DY, 
				 getSurfaceForCrossWidth(), getSurfaceForCrossHeight());
		mCross.newPosAndSize();
		mTable.newPosAndSize();
		mToolsLine.newPosAndSize();
		// The 512-pixel background is scaled by the larger ratio so it covers the screen: 800x480
		// gives max(1.5625, 0.9375) = 1.5625.
		float backScale = Math.max(
				MyApp.mGameUI.mGLSurfaceView.getWidth()/512.f, 
				MyApp.mGameUI.mGLSurfaceView.getHeight()/ 512.f);
		MyApp.mGameUI.slBack.mScale.set(backScale,backScale);
		
		needNewPosAndSize = false;
	}

	public  void setReklSize(int newSet)
	{
		reklSize = newSet;
		setMaxScrolls();
		needNewPosAndSize = true;
	}
	
	public  int getReklSize()
	{	return reklSize;
	}
	
	/**
	 * Clamps into [maxScroll, 0]; with maxScrollX -100, a request of 20 becomes 0 and -150 becomes
	 * -100.
	 */
	public void setNewScroll(float newScrollX, float newScrollY)
	{	scrollX=newScrollX;
		scrollY=newScrollY;
		
		if(scrollX>0) 	scrollX=0;
		if(scrollY>0) 	scrollY=0;
		if(scrollX<maxScrollX) scrollX=maxScrollX; 
		if(scrollY<maxScrollY) scrollY=maxScrollY;
		
		needNewPosAndSize = true;
	}
	
	public void  setMaxScrolls()
	{	float fWidth = getSurfaceForCrossWidth();
		float fHeight = getSurfaceForCrossHeight();
		float sWidth = getScaleCrossWidth();
		float sHeight = getScaleCrossHeight();
		// The limit is minus the overflow: a 700-wide grid in 500 pixels gives -200, and a grid
		// that fits cannot scroll.
		if(sWidth>fWidth)
			maxScrollX = - (sWidth -fWidth);
		else maxScrollX = 0;
		if(sHeight>fHeight)
			maxScrollY = - (sHeight -fHeight);
		else maxScrollY = 0;
		setNewScroll(scrollX, scrollY);
	}
	
	public void  setMaxTableScrolls()
	{	float fWidth = getSurfaceForTableWidth(); 		// место на экране под таблицу
		float sWidth = getScaleTableWidth();
		// Same rule as the grid, but truncated to int because the table keeps an int scroll.
		if(sWidth>fWidth)
			mTable.maxScrollX = (int)(fWidth - sWidth);
		else mTable.maxScrollX = 0;
		mTable.setNewTableScroll(mTable.scrollX);
	}

	
	public void setScale(float newSet)
	{
		// The fit scale is the smaller of the width and height ratios: 400/1000 and 600/1000 give
		// 0.4, so a request of 0.3 becomes 0.4; it is applied after the 0.15–1.3 clamp, so a small
		// grid can end above 1.3.
		if(newSet < 0.15f) newSet = 0.15f;
		if(newSet > 1.3f) newSet = 1.3f;
		
		int NWidth = getNormalCrossWidth();
		int NHeight = getNormalCrossHeight();
		float fWidth = getSurfaceForCrossWidth();
		float fHeight = getSurfaceForCrossHeight();
		
		float optScale = Math.min(fWidth/NWidth, fHeight/NHeight);
		
		Scale  = (newSet<optScale)?optScale :newSet;
		setMaxScrolls();
	}
	
	public void setTableScale(float newSet)
	{
		if(newSet < 0.2f) newSet = 0.2f;
		if(newSet > 1f) newSet = 1f;
		
		int NWidth = (int)getNormalTableWidth();
		int fWidth = (int)getSurfaceForTableWidth();
		
		// With no letters there is no width to fit.
		float optScale = NWidth==0 ? 0 : (float)fWidth/NWidth;
		
		TableScale  = (newSet<optScale)?optScale :newSet;
		// TableSize follows the table scale and is subtracted from the grid height, so the table
		// must be scaled before the grid.
		TableSize =	TableScale*MyApp.SPRITE_SIZE;
		setMaxTableScrolls();
	}
	
	public  boolean  loadCross(byte[]bb, boolean clearGame) 
	{
		// The table is formed after loading because its width comes from the grid's letter count,
		// and setTableScale runs before setScale so that setScale sees the new table height.
		boolean rs = mCross.loadCross(bb);
		if(rs)
		{
			mCross.changeSkin();
			mTable.formTable();
			
			setTableScale(TableScale);
			setScale(Scale);

			needNewPosAndSize = true;
		}
		return rs;
		
	}
	
	public void saveGame()
	{
		// The buffer holds 5 bytes per cell plus 512; the grid and then the table write into the
		// same buffer, and a write failure is only printed.
		int razmer = mCross.getRazX()*mCross.getRazY()*5+512;
		byte[] bb = new byte[razmer];
		for (int i = 0; i < razmer; i++)
			bb[i] = 0;
		bb[0] = 0;
		mCross.saveCross(bb, MyApp.mGameBox.getShowErrorsRezim());
		mTable.saveTable(bb, MyApp.mGameBox.getShowErrorsRezim());
		try
		{	G.writeFile(bb, MyApp.FILES_DIR + MyApp.SAVE_FILE);
		} catch (IOException e)
		{	e.printStackTrace();
		}
	}
	
	public void loadSavedGame(String fileName)
	{
		byte bb[] = G.readFileToBinary(fileName);
		// The grid and the table read the same buffer, and the grid is then rechecked for errors.
		mCross.loadSavedCross(bb);
		mTable.loadSavedTable(bb);
		
		mCross.checkErrorsAll();
		needNewPosAndSize = true;
	}
	
	public void setShowErrorsRezim(boolean newSet)
	{
		showErrorsRezim = newSet;
		// Turning the mode off reaches only the tool line; the grid and the table are not told.
		if(newSet)
		{
			mCross.setShowErrorsRezim();
			mTable.setShowErrorsRezim();
		}
		
		mToolsLine.setShowErrorsRezim(newSet);
		
		needNewPosAndSize = true;
	}
	
	public boolean getShowErrorsRezim()
	{	return showErrorsRezim;
	}

	public void setHintOnSelectedPole()
	{
		if (mCross == null || mTable == null)
			return; // ничего
		// -1 means no focused cell; a found letter is fixed everywhere in both the grid and the
		// table.
		int letter = -1;
		if (mCross.getIsFocus())
			letter = mCross.getTrueFocusLetter();
		else if (mTable.getIsFocus())
			letter = mTable.getTrueFocusLetter();
		if (letter >= 0)
		{
			mCross.fixAllLetters(letter);
			mTable.fixAllLetters(letter);
		}
	}
	
	public void updateGameTime()	// время идёт только вне режима показа ошибок
	{
		if (!showErrorsRezim)
		{
			long newSet = System.currentTimeMillis();
			// If the clock went backwards nothing is added and the base is resynced; in error mode
			// the base follows the clock, so the time stays frozen.
			if(newSet-LastTime>=0)
				setGameTime(GameTime + newSet-LastTime);
			else
				LastTime = newSet;
		}
		else
			LastTime = System.currentTimeMillis();
	}
	
	public  long getGameTime()
	{	return GameTime;
	}
	
	/**
	 * Resetting LastTime makes the next update count only from this moment.
	 */
	public  void setGameTime(long newSet)
	{	GameTime = newSet;
		LastTime = System.currentTimeMillis();
	}


}
