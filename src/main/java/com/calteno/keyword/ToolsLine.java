/*
 * Builds and lays out the vertical tool column on the left: eight buttons, each carrying an action
 * tag that checkClick returns for a tap. setShowErrorsRezim hides three of them, and newPosAndSize
 * must run again afterwards, since it stacks only the visible buttons.
 */
package com.calteno.keyword;

import com.angle.AngleObject;
import com.angle.AngleSprite;

import javax.microedition.khronos.opengles.GL10;

public class ToolsLine extends AngleObject {

	// кнопки панели инструментов
	private AngleSprite[] buttons=null;
	private boolean[] isVisible=null;
	
	
	//  кнопка последней угаданной буквы. При клике на нее, ставится последняя установленная буква...
	
	private int lastLetter=0;
	
	
	//**********************************************************
	//****   TOOLS LINE    ***********************************
	//**********************************************************
	
	public ToolsLine ()
	{
		buttons=new AngleSprite[8];
		isVisible=new boolean[8];
		
		buttons[0]=new AngleSprite(MyApp.mGameUI.slTools);
		buttons[0].setFrame(2);
		buttons[0].mTag=MyApp.TOOLS_ABC;

		buttons[1]=new AngleSprite(MyApp.mGameUI.slTools);
		buttons[1].setFrame(0);
		buttons[1].mTag=MyApp.TOOLS_MINUS_SCALE;
		
		buttons[2]=new AngleSprite(MyApp.mGameUI.slTools);
		buttons[2].setFrame(1);
		buttons[2].mTag=MyApp.TOOLS_PLUS_SCALE;
		
		buttons[3]=new AngleSprite(MyApp.mGameUI.slTools);
		buttons[3].setFrame(4);
		buttons[3].mTag=MyApp.TOOLS_TOOLS;
		
		buttons[4]=new AngleSprite(MyApp.mGameUI.slTools);
		buttons[4].setFrame(3);
		buttons[4].mTag=MyApp.TOOLS_CHECK;
		
		buttons[5]=new AngleSprite(MyApp.mGameUI.slTools);
		buttons[5].mTag=MyApp.TOOLS_QUESTION;
		buttons[5].setFrame(5);

		buttons[6]=new AngleSprite(MyApp.mGameUI.slKeyboard);
		buttons[6].mTag=MyApp.TOOLS_LAST_LETTER;
		// Only buttons[6] is touched, so this can run before buttons[7] exists.
		setLastLetter(0);
		
		buttons[7]=new AngleSprite(MyApp.mGameUI.slKeyboard);
		buttons[7].mTag=MyApp.TOOLS_SPACE_LETTER;
		buttons[7].setFrame(MyKeyboard.SPACE_SMALL_BUTTON);
		
		setShowErrorsRezim(false);
		
	}
	
	@Override
	public void draw(GL10 gl)
	{
		if (buttons!=null)
			for (int i=0; i<buttons.length; i++)
				if (isVisible[i])
					buttons[i].draw(gl);
	}
	
	public void newPosAndSize()
	{
		if (buttons!=null)
		{
			int dd = (int) MyApp.mGameBox.ToolsSize;		
			// Scale dd/64 makes a 64-unit frame exactly dd wide.
			float sc = dd/64f; 
	        buttons[5].mScale.set(sc, sc); 
	        
			int dy =  (int)(MyApp.mGameBox.TableSize+GameBox.TABLE_DY);
			if (dy<dd) dy=dd;
			
			for (int i=0; i<buttons.length; i++)
			{
				// Button 5 is scaled but not placed here. Example with ToolsSize 96 and
				// TableSize+TABLE_DY 80: stacking starts at 96, buttons 0 to 4 take 96 to 480,
				// button 6 gets an extra third gap and lands at 608, and button 7 sits at 704.
				if (i!=5){
					buttons[i].mScale.set(sc, sc);
					if (isVisible[i])
					{
						if (i==6)dy+=dd/3;
						buttons[i].mPosition.set(0, dy);
						dy += dd;
					}
				}
			}
			
			
		}
			
	}
	
	public int checkClick(float x, float y)
	{
		int dx = (int) MyApp.mGameBox.ToolsSize;
		// The hit box is ToolsSize wide and 85% as tall. The first visible button that contains
		// the point wins, and -1 means none did.
		int dy = (int)(dx*0.85);
		for (int i=0; i<buttons.length; i++)
			if (isVisible[i])
				if (buttons[i].mPosition.mX<=x && buttons[i].mPosition.mY<y)
				if (buttons[i].mPosition.mX + dx >= x && buttons[i].mPosition.mY + dy >= y)
				{
					return buttons[i].mTag;
				}
		return -1;
	}
	
	public void setLastLetter(int letter)
	{
		// Out-of-range letters fall back to 0, which is also the keyboard frame then shown.
		if (letter<0 || letter>=MyApp.ABC_COUNT)
			letter=0;
		
		buttons[6].setFrame(letter);

		lastLetter=letter;
	}
	
	public int getLastLetter()
	{
		return lastLetter;
	}

	public void setShowErrorsRezim(boolean isShowError)
	{
		if (buttons!=null){
			// Every call first makes all buttons visible, so leaving show-errors mode restores
			// them.
			for (int i=0; i<buttons.length; i++)
				isVisible[i]=true;
			if (isShowError){
				isVisible[0]=false;
				isVisible[3]=false;
				isVisible[6]=false;
			}
		}
	}
	
	
}
