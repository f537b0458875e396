/*
 * Holds and drives the strip of table cells drawn above the grid. formTable or loadSavedTable
 * build one PoleTable per column; draw clips them to the strip and adds scroll arrows; drag
 * gestures scroll or rescale the strip, with scrollX kept between maxScrollX and 0. One focused
 * column, kept in static fields, receives letters from setKey, and each entry triggers duplicate
 * checks here and in the grid. saveTable and loadSavedTable share a byte layout starting at offset
 * 192.
 */
package com.calteno.keyword;

import com.angle.AngleObject;
import com.angle.AngleSprite;

import javax.microedition.khronos.opengles.GL10;

public class TableCross extends AngleObject {
	
	public PoleTable[] poles=null;
	
	// стрелки, показывающие, что таблицу можно прокрутить
	public AngleSprite smallArrow=null;


	private int TableCount=0;
	
	public int scrollX=0;
	public int maxScrollX=0; //  самое правое положение
	/**
	 * Scroll and TableScale as they were at gesture start; crossTableMove offsets from these, not
	 * from the current values.
	 */
	private int preMoveX=0;
	private float preMoveY=0;
	
	
	public TableCross ()
	{
		smallArrow=new AngleSprite(MyApp.mGameUI.slSmallArrows);

	}
	
	public void deleteTable(){
		// The old cells go, and so does any focus on them.
		isFocus=false;
		if (poles!=null){
			for (int i=0; i<poles.length; i++){
				poles[i]=null;
			}
			poles=null;
		}
	}
	
	public int getTableCount(){
		return TableCount;
	}
	
	public void formTable(){
		
		deleteTable();
		
		TableCount=MyApp.mGameBox.mCross.getLCount();
		
		if (TableCount==0)
			return;
		
		poles=new PoleTable[TableCount];
  
		int[] baseWord=MyApp.mGameBox.mCross.getBaseWord();

		for (int i=0; i<TableCount;i++){
			if (baseWord!=null && i<baseWord.length){
				// Cells of the base word come fixed with their letter, and the rest start at
				// letter 0. Each cell gets its column as its key index.
				poles[i]=new PoleTable(i,baseWord[i],0,true,i);
			}else{
				poles[i]=new PoleTable(i,0,0,false,i);
			}
		}
		
		int[] letter_key=MyApp.mGameBox.mCross.getLetter_key();
		
		// letter_key maps each letter index to a column, or to a negative value when that letter
		// has no column; that column's true letter becomes the index.
		for (int i=0;i<letter_key.length; i++){
			int k=letter_key[i];
			if (k>=0)
				poles[letter_key[i]].setTrueLetter(i);
		}
	
		changeSkin();
	}
	
	public void changeSkin()
	{
		for (int ix=0; ix<TableCount;ix++){
			PoleTable pl= poles[ix];
			if (pl!=null)
				pl.changeSkin();
		}
	}
	
	
	@Override
	public void draw(GL10 gl)
	{
		
    	int surfW = MyApp.mGameUI.mGLSurfaceView.getWidth();
    	int surfH = MyApp.mGameUI.mGLSurfaceView.getHeight();
		int DY= (int) (MyApp.mGameBox.TableSize);
		int DX= (int)(MyApp.mGameBox.ToolsSize+GameBox.TOOLS_DX);
		// GL scissor coordinates start at the bottom left, so y = surfH-DY keeps only the top DY
		// pixels, right of the tools column; cells scrolled under the tools or below the strip are
		// clipped.
		gl.glScissor(DX, surfH-(DY),  surfW-DX, DY);
		
		gl.glEnable(GL10.GL_SCISSOR_TEST);

		for (int ix=0; ix<TableCount;ix++){
			PoleTable pl= poles[ix];
			if (pl!=null)
				pl.draw(gl);
		}
		
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		
		if (scrollX!=0)
		{
			smallArrow.setFrame(0);
			smallArrow.mPosition.set(DX-GameBox.TOOLS_DX+2, (MyApp.mGameBox.TableSize - MyApp.SPRITE_SMALL_SIZE)/2);
			smallArrow.draw(gl);
		}
		if (scrollX!=maxScrollX)
		{
			smallArrow.setFrame(1);
			smallArrow.mPosition.set(surfW - MyApp.SPRITE_SMALL_SIZE, (MyApp.mGameBox.TableSize - MyApp.SPRITE_SMALL_SIZE)/2);
			smallArrow.draw(gl);
		}
		
	}
	
	public void newPosAndSize()
	{
		for (int ix=0; ix<TableCount;ix++){
			PoleTable pl= poles[ix];
			if (pl!=null)
				pl.newPosAndSize();
		}
		
	}
	
	public int getSurfaceForTableWidth()
	{
		return (int)MyApp.mGameBox.getSurfaceForCrossWidth();
	}
	
	// установить новый сдвиг таблицы в допустимых границах
	public void setNewTableScroll(int newScrollX)
	{
		scrollX=newScrollX;
		
		if (scrollX>0) scrollX=0;
		if (scrollX<maxScrollX) scrollX=maxScrollX;

		MyApp.mGameBox.needNewPosAndSize=true;
	}

	public void savePreMoveCoord()
	{
		preMoveX=scrollX;
		preMoveY=MyApp.mGameBox.TableScale;
	}
	
	public void crossTableMove(float dx, float dy,boolean canChangeScale)
	{
		// вертикальное движение меняет масштаб, горизонтальное - сдвигает таблицу
		if (Math.abs(dy)>10)
		{
			if (Math.abs(dx)>50)
			{
				setNewTableScroll((int)(preMoveX+dx));
				
				
			}
			else
			{
				if (canChangeScale)
				{
				
					MyApp.mGameBox.setTableScale(preMoveY+dy/100);
					setNewTableScroll(preMoveX);
				}
			}
		}
		else
		{
			setNewTableScroll((int)(preMoveX+dx));
		}
		
	}
	
	
	/**
	 * Static, shared by every instance. formTable and loadSavedTable clear it, through deleteTable.
	 */
	private static boolean isFocus=false;
	private static int focusX;
	
	public boolean getIsFocus(){
		return isFocus;
	}
	
	public int getFocusX(){
		return focusX;
	}
	
	public void setFocus(int x, boolean IsFocus){//Обработка на изменение фокуса
		if (MyApp.mGameBox.getShowErrorsRezim())
			return;
		if (isFocus && focusX>=0 && focusX<TableCount)//Снимаем текущий фокус
			poles[focusX].setIsSelected(false);
		isFocus= (x<0 || x>=TableCount) ? false : IsFocus;//Если клик некорректен
		focusX=x;
		if (isFocus){//Ставим новый фокус
			poles[focusX].setIsSelected(true);//Подсветка поля
			setFocusRectVisible();
			if (poles[focusX].getCurLetter()>0)
				MyApp.mGameBox.mToolsLine.setLastLetter(poles[focusX].getCurLetter()-1);
			// Table focus and grid focus exclude each other: taking focus here clears the grid's.
			MyApp.mGameBox.mCross.setFocus(-1,-1, false);
		}
	}
	
	public int[] getClickCoord(float clickX, float clickY){
		// All cells share one origin and scale, so cell 0 converts clicks for the whole row; this
		// needs at least one cell.
		return poles[0].getClickCoord(clickX, clickY);
	}
	public void setFocusOnClick(float clickX, float clickY){//Снимаем фокус и ставим его на поле, в которое попал клик
		setFocus(-1, false);
		int[] t = getClickCoord(clickX, clickY);
		int x=t[0];
		if (x<0 || x>=TableCount)
			return;
		setFocus(x,true);
	}
	
	private int[] getShowRect(){//Получаем индексы на полях, видимых на экране
		return poles[0].getShowRect(MyApp.mGameBox.ToolsSize+GameBox.TOOLS_DX,	0,	MyApp.mGameUI.mGLSurfaceView.getWidth(),	MyApp.mGameBox.TableSize+GameBox.TABLE_DY);
	}
	
	public void setFocusRectVisible(){//При нехватке видимости сдвигаем таблицу к полю с фокусом
		if (isFocus){
			int[] t=getShowRect();
			if (focusX < t[0] || focusX > t[2]){
				float bs=MyApp.SPRITE_SIZE*MyApp.mGameBox.TableScale;  
				// Example: visible columns 3 to 9 and focus 12 give dx = (12-6)*bs, which scrolls
				// six cells left so the focus lands mid-view.
				float dx=(focusX-(t[2]+t[0])/2)*bs;
				setNewTableScroll((int)(scrollX-dx));
			}
		}
	}
	
	public void setFocusDirect(int dx)
	{
		if (isFocus){
			int x=focusX;
			x+=dx;
			if (x>=0 && x<TableCount){
				setFocus(x, true);
			}
		}
	}
	
	public void setKey(int letter){//На выбранном поле устанавливаем значение
		if (isFocus){
			PoleTable pl=poles[focusX];

			pl.setCurLetter(letter);
			
			// In fast-keyword mode the letter spreads to every grid cell sharing this key index.
			if (Param.KEYWORD_TYPE==Param.KEYWORD_FAST_KEYWORD){
				int keyInd = pl.getKeyIndex();
				MyApp.mGameBox.mCross.setAllLettersOnKeyInd(keyInd,letter);
			}
			
			checkErrors();
		}
	}
	public void checkErrors(){
		if (Param.ERROR1){
			for (int i=0; i<TableCount; i++)
				poles[i].setIsError(false);
			// Any two cells holding the same letter above 0 are both marked, so each letter may
			// appear only once in the table.
			for (int i=0; i<TableCount-1;i++){
				int cL=poles[i].getCurLetter();
				if (cL>0){
					for (int j=i+1;j<TableCount;j++)
						if (poles[j].getCurLetter()==cL){
							poles[i].setIsError(true);
							poles[j].setIsError(true);}
				}
			}
		}
		MyApp.mGameBox.mCross.checkErrorsAll();
	}
	public void saveTable(byte[] bb, boolean errorRezim){
		// Layout: byte 192 holds the count, then 4 bytes per cell: flags (bit 0 fixed, bit 1
		// keyed), current letter, true letter, key index. The array needs at least 193 + 4*count
		// bytes, and each value must fit a signed byte.
		int ind=192;
		bb[ind]=(byte)TableCount;ind++;
		for (int i=0; i<TableCount;i++){
			PoleTable pl=poles[i];
			int k=0;
			if (pl.getIsFixLetter())
				k|=1;
			if (pl.getIsKey())
				k|=2;
			bb[ind]=(byte)k;

			// In error mode a wrong cell saves -1 as its current letter.
			if (errorRezim)
				if	(pl.getIsError())
				{
					bb[ind+1]=(byte)-1;
				}
				else
					bb[ind+1]=(byte)pl.getCurLetter();
			else
			{
				bb[ind+1]=(byte)pl.getCurLetter();
			}
			bb[ind+2]=(byte)pl.getTrueLetter();
			bb[ind+3]=(byte)pl.getKeyIndex();
			ind += 4;
		}
	}
	public void loadSavedTable(byte[] bb){
		deleteTable();
		int ind=192;
		TableCount =bb[ind];ind++;
		poles=new PoleTable[TableCount];
		for (int i=0;i<TableCount;i++){
			boolean isFix=false;
			// Key bit 1 is not read back; each rebuilt cell is keyed unless its key index is out
			// of range.
			if ((bb[ind]&1)!=0)isFix=true;
			int curLet=bb[ind+1];
			int trueLet=bb[ind+2];
			int keyInd=bb[ind+3];
			poles[i]=new PoleTable(i,curLet,trueLet,isFix,keyInd);
			ind+=4;
		}
		changeSkin();
	}
	
	public void setShowErrorsRezim(){//Ставим на все правильный ответ
		for (int i=0; i<TableCount; i++){
			if (poles[i].getCurLetter()==poles[i].getTrueLetter())
				poles[i].setIsError(false);
			else{
				poles[i].setCurLetter(poles[i].getTrueLetter());
				poles[i].setIsError(true);
			}
		}
	}
	
	public int getTrueFocusLetter(){
		if (!getIsFocus()){
			return -1;
		}else{
			PoleTable pl=poles[focusX];
			return pl.getTrueLetter();
		}
	}
	
	public boolean canSetHint(){
		if (getIsFocus()){
			PoleTable pl= poles[focusX];
			if (!pl.getIsFixLetter() && pl.getTrueLetter()>=0)
				return true;
		}
		return false;
	}


	public void fixAllLetters(int letter) {
		
		if (poles==null)//На всякий случай проверка
			return;
		for (int ix=0; ix<TableCount;ix++){
			PoleTable pl= poles[ix];
			if (pl.getTrueLetter()==letter)
			{
				// The letter is set before fixing, since a fixed cell with a letter above 0
				// ignores setCurLetter.
				pl.setCurLetter(letter);
				pl.setIsFixLetter(true);
			}
		}
	}
	
	public void setAllLettersOnKeyInd(int keyInd, int curLetter){
		if (poles==null)//На всякий случай проверка
			return;
		for (int ix=0; ix<TableCount;ix++){
			PoleTable pl= poles[ix];
			if (pl.getIsKey()){
				if (pl.getKeyIndex()==keyInd){
					pl.setCurLetter(curLetter);
				}
			}
		}
		
	}
	
}
