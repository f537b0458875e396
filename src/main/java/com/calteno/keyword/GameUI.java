/*
 * Drives the game screen on the Angle engine. It builds the sprite layouts once and reloads their
 * textures when the GL context changes, and it turns key presses and touches into calls on the
 * shared MyApp.mGameBox and its keyboard, cross, table and tools line. start must run before any
 * input or surfaceChanged, because those handlers dereference MyApp.mGameBox. ACTION_DOWN picks a
 * target and sets a moving or scaling flag, ACTION_MOVE reapplies the offset from the down point,
 * and ACTION_UP commits the move or treats a short touch as a focus click. A Timer armed on down
 * can post a synthetic ACTION_UP so that a long hold shows the hint dialog, and step repeats
 * zooming while a scale tool is held.
 */
package com.calteno.keyword;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleActivity;
import com.angle.AngleSprite;
import com.angle.AngleSpriteLayout;
import com.angle.AngleSurfaceView;
import com.angle.AngleUI;
import com.angle.G;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public class GameUI extends AngleUI {

	private boolean canClick;
	/**
	 * Surface whose texture engine creates and frees every texture here; initTextures does nothing
	 * while it is null.
	 */
	public AngleSurfaceView mGLSurfaceView;

	public GameUI(AngleSurfaceView aGLSurfaceView, AngleActivity aActivity) {
		super(aActivity);
		mGLSurfaceView = aGLSurfaceView;	
	}
	
	/**
	 * Replaces the activity used for dialogs, for the GameActivity casts and for posting timer
	 * events to the UI thread.
	 */
	public void setActivity(AngleActivity aActivity) {
		mActivity = aActivity;
	}
	
	/**
	 * Textures are freed before the view is swapped so that the engine which created them releases
	 * them; this dereferences every layout field, so initTextures must already have filled them.
	 */
	public void setmGLSurfaceView(AngleSurfaceView aGLSurfaceView) {
		deleteTextures();
		mGLSurfaceView = aGLSurfaceView;
	}
	
	//Объекты
	public AngleSpriteLayout slKeyboard = null;
	/**
	 * Like slKeyboard, this layout and those below are built once by initTextures and then kept;
	 * deleteTextures only drops their roTexture and a later initTextures reloads it.
	 */
	public AngleSpriteLayout slSpace = null;
	public AngleSpriteLayout slTools = null;
	public AngleSpriteLayout slChars = null;
	public AngleSpriteLayout slNotChars = null;
	public AngleSpriteLayout slLetters = null;	
	public AngleSpriteLayout slKeys = null;
	public AngleSpriteLayout slSmallArrows = null;

	
	//Конечные спрайты
	public AngleSprite slBack = null;
		
	//Переменные для движения экранных клавиатуры, перекрестья и таблицы
	private boolean isMovingKeyboard = false;
	/**
	 * Set by a single-finger down in the field below the table area; cleared on ACTION_UP or when
	 * a second finger turns the drag into a pinch.
	 */
	private boolean isMovingCross = false;
	private boolean isMovingCrossTable = false;
	/**
	 * Position of the last ACTION_DOWN; each drag offset and tap test is measured from it, and
	 * doTimer reuses it for its synthetic event.
	 */
	private float clickX = 0, clickY = 0;
	private int clickAction = -1; //-1 - не клик, 0 - уменьш., 1 - увелич.
	/**
	 * Seconds that step has accumulated toward the next 0.25 s zoom repeat.
	 */
	private float clickTime = 0;
	
	/**
	 * Armed by a very short tap on the cross or table; the next single-finger down within
	 * FAST_CLICK_TIME of lastUp types the last letter again.
	 */
	private boolean fastClick = false;
	private long lastUp = 0;
	
	/**
	 * True only while the hint timer is armed and the finger has stayed within MAX_HINT_SDVIG;
	 * both doTimer and the hint branch of ACTION_UP check it.
	 */
	private boolean canShowHint = false;

	//Переменные для скейла (при помощи двух пальцев)
	private boolean isScale = false;
	/**
	 * Set once a pinch has changed the finger distance by more than 20 pixels, after which moves
	 * rescale without that threshold.
	 */
	private boolean scaleChange = false;
	/**
	 * Finger distance and GameBox.Scale captured when the second finger came down; the pinch scale
	 * is begScale times the distance ratio.
	 */
	private double begDist;
	private float begScale;	
	private boolean scrollChange = false;
	
	/**
	 * Creates the GameBox only when none exists and registers it through addObject, so repeated
	 * calls keep the same instance.
	 */
	public void start() {
		if (MyApp.mGameBox == null)
			MyApp.mGameBox = (GameBox)addObject( new GameBox());
	}

	@Override
    public void draw(GL10 gl) {
    	
		//Пересоздаём текстуры, если контекст был заменён
		if (AngleSurfaceView.needInitTextures) {
			initTextures();
			AngleSurfaceView.needInitTextures = false;
		}		
		super.draw(gl);
	}
    
	@Override
	public void surfaceChanged() {
		// After the base class takes the new size, GameBox recomputes tool size and scroll limits
		// and is flagged to reposition; all of this needs start to have run.
		super.surfaceChanged();
		MyApp.mGameBox.setToolsSize();
		MyApp.mGameBox.setMaxScrolls();
		MyApp.mGameBox.setMaxTableScrolls();
		MyApp.mGameBox.needNewPosAndSize = true;
	}
	
       //=== Удаление текстур ===
    public void deleteTextures() {
    	// Textures are freed in the engine only when a view exists, but the references are nulled
    	// in every case.
    	if (mGLSurfaceView != null) {
    		mGLSurfaceView.getTextureEngine().deleteTexture(slKeyboard.roTexture);
    		mGLSurfaceView.getTextureEngine().deleteTexture(slSpace.roTexture);
    		mGLSurfaceView.getTextureEngine().deleteTexture(slTools.roTexture);
    		mGLSurfaceView.getTextureEngine().deleteTexture(slChars.roTexture);
    		mGLSurfaceView.getTextureEngine().deleteTexture(slNotChars.roTexture);
    		mGLSurfaceView.getTextureEngine().deleteTexture(slLetters.roTexture);
    		mGLSurfaceView.getTextureEngine().deleteTexture(slKeys.roTexture);
    		mGLSurfaceView.getTextureEngine().deleteTexture(slSmallArrows.roTexture);
    		mGLSurfaceView.getTextureEngine().deleteTexture(slBack.roLayout.roTexture);
    	}
    		slKeyboard.roTexture = null;
    		slSpace.roTexture = null;
    		slTools.roTexture = null;
    		slChars.roTexture = null;
    		slNotChars.roTexture = null;
    		slLetters.roTexture = null;
    		slKeys.roTexture = null;
    		slSmallArrows.roTexture = null;
    		slBack.roLayout.roTexture = null;
    }

    //=== Настройка текстур ===
    public void initTextures() {
		// Without a surface view nothing is built or reloaded. For each layout the first call
		// creates it with its resource and pivot, and later calls load only a new texture into the
		// existing layout, so sprites built on it keep working.
		if (mGLSurfaceView != null) {
			//Клавиатура
			if (slKeyboard == null) {
				slKeyboard = new AngleSpriteLayout(mGLSurfaceView, 64, 64, 
						R.drawable.abc, 0, 0, 64, 64, MyApp.LETTERS_COUNT, 8);
				slKeyboard.setPivot(0, 0);				
			} else {
				slKeyboard.roTexture = 
		mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.abc);
			}
			//Пробел
			if (slSpace == null) {
				slSpace = new AngleSpriteLayout(mGLSurfaceView, 128, 64, 
						R.drawable.space, 0, 0, 128, 64, 1, 1);
				slSpace.setPivot(0, 0);				
			} else {
				slSpace.roTexture = 
		mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.space);
			}
			// Инструменты
			if (slTools == null) {
				slTools = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE_TOOLS, MyApp.SPRITE_SIZE_TOOLS, 
						R.drawable.tools, 0, 0, MyApp.SPRITE_SIZE_TOOLS, MyApp.SPRITE_SIZE_TOOLS, 6, 4);
				slTools.setPivot(0, 0);				
			} else {
				slTools.roTexture = 
		mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.tools);
			}
			//Символы
			if (slChars == null) {
				slChars = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, 
						R.drawable.chars, 0, 0, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, MyApp.SPRITE_CHARS_COUNT, 4);
				slChars.setPivot(0, 0);				
			} else {
				slChars.roTexture = 
		mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.chars);
			}
			//Не-символы
			if (slNotChars == null) {
				slNotChars = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, 
						R.drawable.notchars, 0, 0, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, MyApp.SPRITE_NOT_CHARS_COUNT, 4);
				slNotChars.setPivot(0, 0);				
			} else {
				slNotChars.roTexture = 
			mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.notchars);
			}			
			//Буквы, скин выбирается по MyApp.LETTER_SKIN
			int iImage = R.drawable.letters_1;
			// A LETTER_SKIN outside 0 to 3 keeps the letters_1 default set just above.
			switch (MyApp.LETTER_SKIN) {
			case 0: 
				iImage = R.drawable.letters_1;
				break;
			case 1: 
				iImage = R.drawable.letters_2;
				break;
			case 2: 
				iImage = R.drawable.letters_3;
				break;
			case 3: 
				iImage = R.drawable.letters_4;
				break;
			}					
			// When the layout already exists only its texture is reloaded from iImage, so a
			// changed skin appears on the next reload.
			if (slLetters == null) {
				slLetters = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, 
						iImage, 0, 0, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, MyApp.ABC_COUNT, 4);
				slLetters.setPivot(0, 0);			
			} else {
				slLetters.roTexture = 
			mGLSurfaceView.getTextureEngine().createTextureFromResourceId(iImage);
			}
			
			//Ключи, тип выбирается по Param.DIG_TYPE
			iImage = R.drawable.key_dig_1;
			// An unknown DIG_TYPE falls back to key_dig_1; the key layout uses the same frame
			// count and size as the letters.
			switch (Param.DIG_TYPE) {
			case Param.DIG_TYPE_STANDART: 
				iImage = R.drawable.key_dig_1;
				break;
			case Param.DIG_TYPE_ROME: 
				iImage = R.drawable.key_dig_2;
				break;
			case Param.DIG_TYPE_PEOPLES: 
				iImage = R.drawable.key_dig_3;
				break;
			case Param.DIG_TYPE_SYMBOLS: 
				iImage = R.drawable.key_dig_4;
				break;
			case Param.DIG_TYPE_MAYA: 
				iImage = R.drawable.key_dig_5;
				break;
			case Param.DIG_TYPE_ZNAKI: 
				iImage = R.drawable.key_dig_6;
				break;
			}					
			if (slKeys == null) {
				slKeys = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, 
						iImage, 0, 0, MyApp.SPRITE_SIZE, MyApp.SPRITE_SIZE, MyApp.ABC_COUNT, 4);
				slKeys.setPivot(0, 0);			
			} else {
				slKeys.roTexture = 
			mGLSurfaceView.getTextureEngine().createTextureFromResourceId(iImage);
			}
			//Маленькие стрелки
			if (slSmallArrows == null) {
				slSmallArrows = new AngleSpriteLayout(mGLSurfaceView, MyApp.SPRITE_SMALL_SIZE, MyApp.SPRITE_SMALL_SIZE, 
						R.drawable.arr, 0, 0, MyApp.SPRITE_SMALL_SIZE, MyApp.SPRITE_SMALL_SIZE, 4, 2);
				slSmallArrows.setPivot(0, 0);			
			} else {
				slSmallArrows.roTexture = 
					mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.arr);
			}
			//Задний фон
			if (slBack == null) {
				// The background is one 512 by 512 layout wrapped in a sprite at the origin; a
				// reload puts the texture into that sprite's roLayout.
				AngleSpriteLayout sl = new AngleSpriteLayout(mGLSurfaceView, 512, 512, R.drawable.back);			
				sl.setPivot(0, 0);
				slBack = new AngleSprite(0,0, sl);
			} else {
	        slBack.roLayout.roTexture = 
		mGLSurfaceView.getTextureEngine().createTextureFromResourceId(R.drawable.back);
			}
		}
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_UP of Back, Menu or Enter is consumed; every other event, including the
		// ACTION_DOWN of those keys, returns false.
		boolean handled = true;
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	//В режиме просмотра ошибок сразу завершаем игру
        	if(MyApp.mGameBox.getShowErrorsRezim()) {
        		// In error-view mode Back ends the game at once; otherwise the end-game dialog
        		// asks first.
        		GameActivity act = (GameActivity) mActivity;     
                act.endCurrentGame();
        	} else {
        		//Для выхода используем окошко
	        	mActivity.showDialog(MyApp.DIALOG_CHECK_END_GAME);
        	}
        } else if (event.getAction() == KeyEvent.ACTION_UP 
        		&& (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        	// Menu or Enter types the tools line's last letter, making the cross focus rectangle
        	// visible first; error-view mode ignores it.
        	if (!MyApp.mGameBox.getShowErrorsRezim()) {
        		//Подготавливаем Action для keyboardClick
        		String s = MyKeyboard.rusLetters[MyApp.mGameBox.mToolsLine.getLastLetter()];
    			MyApp.mGameBox.mCross.setFocusRectVisible();
    			keyboardClick(s);
        	}
        } else
        	handled = false;        
        return handled;
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getAction();	     
	    // With several pointers the value is taken from bits 8 to 15 of the action, where Android
	    // packs the index of the pointer that changed.
	    int pointerId = event.getPointerId(0);
	    if (event.getPointerCount() > 1)
	    	pointerId = ((action & 0xff00) >>> 8);

		// The low byte is the action code, so ACTION_POINTER_DOWN 5 becomes 0 and
		// ACTION_POINTER_UP 6 becomes 1 below.
		int actionCode = action & 0xff;
		
		//ACTION_POINTER_DOWN/UP сводим к ACTION_DOWN/UP
		if (actionCode < 7 && actionCode > 4) 
			actionCode = actionCode - 5;
		
		event.findPointerIndex(pointerId);		
		
		// Coordinates always come from pointer indexes 0 and 1; with one pointer x2 and y2 equal
		// x1 and y1, giving a distance of 0.
		float x1 = event.getX(0);
	    float y1 = event.getY(0);
	    float x2 = x1;
	    float y2 = y1;
	    
	    if (event.getPointerCount() == 2) {
	    	x2 = event.getX(1);
	    	y2 = event.getY(1);
	    }
	    
	    switch (actionCode) {
	        // On a single-finger down the checks run in order and the first hit wins: fast repeat,
	        // on-screen keyboard, tools, then the field.
	        case MotionEvent.ACTION_DOWN:
	    		clickX = x1;
	    		clickY = y1;
	    		
	    		//Меняем только при одном касании
	    		if (event.getPointerCount() == 1) {
	    			isScale = false;
	    			
	    			// The repeat down sets no moving flag, so its ACTION_UP cannot re-arm
	    			// fastClick, and a third quick tap is an ordinary tap again.
	    			if (fastClick && event.getEventTime() - lastUp < MyApp.FAST_CLICK_TIME) {
	    				//Быстрый повторный клик вводит последнюю букву
	    				String s = MyKeyboard.rusLetters[MyApp.mGameBox.mToolsLine.getLastLetter()];    		        	
	    				keyboardClick(s);
	    				fastClick = false;
	    				break;
	    			}

	    			//Клик по кнопке экранной клавиатуры
	    			String s = MyApp.mGameBox.mKeyboard.checkClick(clickX, clickY);
	    			// An empty result means no key was hit; the keyboard body itself returns
	    			// KEYBOARD_ZONE, which stops here so the touch never reaches the field.
	    			if (s != "") {
	    				keyboardClick(s);
	    				break;
	    			}
	    			//Клик на инструмент
	    			int act = MyApp.mGameBox.mToolsLine.checkClick(clickX, clickY);
	    			// A negative action means no tool was hit.
	    			if (act >= 0) {
	    				toolsClick(act);
	    				break;
	    			}
	    			//Тыкнули куда-то в поле 
	    			if (s == "" && clickX > MyApp.mGameBox.ToolsSize) {
	    				//Если попали в таблицу
	    				if (clickY < MyApp.mGameBox.TableSize) {
	    					//в начале надо сохранить разметку
	    					MyApp.mGameBox.mTable.savePreMoveCoord();
							isMovingCrossTable = true;
							setHintTimer(2);
						}else {
							//в начале надо сохранить разметку
							MyApp.mGameBox.mCross.savePreMoveCoord();
							isMovingCross = true;
							setHintTimer(1);
						}
	    			}	    				    			
	    		} else {
	    			//Второй палец: переходим от движения перекрестья к зуму
    				if (isMovingCross) {
    					isMovingCross = false;
    					canShowHint = false;
		    			isScale = true;
    					begDist = Math.sqrt(Math.pow(x1-x2,2) + Math.pow(y1-y2,2));
    					begScale = MyApp.mGameBox.Scale;

	    			}
	    			
	    		}
	        break;
	        case MotionEvent.ACTION_UP:
	        	// Any ACTION_UP, including a second finger lifting, cancels the hint timer, repeat
	        	// zoom and pinch, but moves are committed only when one pointer remains.
	        	if (timer != null) {
	        		timer.cancel();
	        		timer = null;
	        	}
	        	//Удаляем действие при клике на кнопки 
	        	//инструментов используемое при зуме
	        	clickAction = -1;
	        	isScale = false;
	        	//Удаляем все флаги движения
	    		if (event.getPointerCount() == 1) {
	    			if (isMovingKeyboard) {
	    				isMovingKeyboard = false;
	    				// The keyboard gets its final offset from the down point.
	    				MyApp.mGameBox.mKeyboard.keyboardMove((int)(x1 - clickX), (int)(y1 - clickY));
	    				}
	    			if (isMovingCross) {
	    				// A hold of CLICK_HINT_TIME with the hint still allowed shows the hint;
	    				// the synthetic event from doTimer takes this path.
	    				if (canShowHint && event.getEventTime() - event.getDownTime() >= MyApp.CLICK_HINT_TIME) {
	    					isMovingCross = false;
	    					mActivity.showDialog(MyApp.DIALOG_HINT);
	    					break;
	    				}
	    				// A tap must be shorter than CLICK_TIME and move less than MIN_SDVIG on
	    				// both axes; a zero move puts the cross back at its saved layout before
	    				// focus is set.
	    				if (event.getEventTime() - event.getDownTime() < MyApp.CLICK_TIME && 
	    						Math.abs(x1 - clickX) < MyApp.MIN_SDVIG && Math.abs(y1 - clickY) < MyApp.MIN_SDVIG) {
	    					//короткое касание - ставим фокус
		    				MyApp.mGameBox.mCross.crossMove(0,0);
		    				MyApp.mGameBox.mCross.setFocusOnClick(clickX, clickY);
		    				if (event.getEventTime() - event.getDownTime() < MyApp.FAST_CLICK_TIME) {
			    				fastClick = true;
			    				lastUp = event.getEventTime();
		    				}
	    				} else
	    					//подвинули
	    					MyApp.mGameBox.mCross.crossMove(x1 - clickX, y1 - clickY);
	    				isMovingCross = false;
	    			}
	    			if (isMovingCrossTable) {
	    				if (canShowHint && event.getEventTime() - event.getDownTime() >= MyApp.CLICK_HINT_TIME) {
	    					isMovingCrossTable = false;
	    					mActivity.showDialog(MyApp.DIALOG_HINT);
	    					break;
	    				}
	    				// For the table only horizontal movement disqualifies a tap, and the final
	    				// move may rescale when the hold exceeded TABLE_SCALE_PAUSE.
	    				if (event.getEventTime() - event.getDownTime()  < MyApp.CLICK_TIME && 
	    						Math.abs(x1 - clickX) < MyApp.MIN_SDVIG) {
		    				MyApp.mGameBox.mTable.crossTableMove(0,0, false);
		    				MyApp.mGameBox.mTable.setFocusOnClick(clickX, clickY);
		    				if (event.getEventTime() - event.getDownTime() < MyApp.FAST_CLICK_TIME) {
			    				fastClick = true;
			    				lastUp = event.getEventTime();
		    				}
	    				} else { 
	    					MyApp.mGameBox.mTable.crossTableMove(
	    							x1 - clickX, y1 - clickY, 
	    							event.getEventTime() - event.getDownTime() > MyApp.TABLE_SCALE_PAUSE);
	    				}
	    				isMovingCrossTable = false;
	    			}
	    		}	    		
	        break;
	        case MotionEvent.ACTION_MOVE:
	    		if (isScale) {
	    			// Example: begScale 1.0, begDist 99 and dist 150 give 1.0 × 150 / 100 = 1.5;
	    			// the added 1.0 keeps the divisor nonzero when both fingers start at the same
	    			// point.
	    			double dist = Math.sqrt(Math.pow(x1-x2,2) + Math.pow(y1-y2,2));
	    			if (Math.abs(dist - begDist) > 20 || scaleChange) {  		
	    				scaleChange = true;
	    				MyApp.mGameBox.setScale((float)(begScale * dist / (begDist + 1.0)));
	    			}
	    		}	    		
	    		
	    		// Each move applies the whole offset from the down point to the saved layout
	    		// rather than a step from the previous move.
	    		if (isMovingKeyboard) {
	    			MyApp.mGameBox.mKeyboard.keyboardMove((int)(x1 - clickX), (int)(y1 - clickY));

	    		} else if (isMovingCross) {
	    			MyApp.mGameBox.mCross.crossMove(x1 - clickX, y1 - clickY);
	    			// Moving MAX_HINT_SDVIG on either axis cancels the hint; the timer keeps
	    			// running, but doTimer then returns at once.
	    			if (Math.abs(x1 - clickX) >= MyApp.MAX_HINT_SDVIG ||Math.abs(y1 - clickY) >= MyApp.MAX_HINT_SDVIG)
	    				canShowHint = false;
	    		} else if (isMovingCrossTable) {       	
		        	// The table may rescale only once the hold has lasted TABLE_SCALE_PAUSE.
		        	boolean canChangeScale = (event.getEventTime() - event.getDownTime()) >= MyApp.TABLE_SCALE_PAUSE;
	    			MyApp.mGameBox.mTable.crossTableMove(
	    					x1 - clickX, y1 - clickY, canChangeScale);
	    			if (Math.abs(x1 - clickX) >= MyApp.MAX_HINT_SDVIG ||Math.abs(y1 - clickY) >= MyApp.MAX_HINT_SDVIG) {
	    				canShowHint = false;
	    			}
	    		}
	        break;
	    }
	    // Every touch is reported as consumed.
	    return true;	
 	}
	
	/**
	 * Empty strings and error-view mode are ignored. Command strings steer the keyboard or focus,
	 * and any other string is mapped by MyKeyboard.keyCode, with negative codes ignored. Every
	 * focused target, cross or table, gets the key; a code above 0 is stored as last letter minus
	 * one, so code 5 stores 4. Only cross input checks for the end, which comes when both counters
	 * of checkEndGame are zero.
	 */
	public void keyboardClick(String s) {
		if (!s.equals("") && !MyApp.mGameBox.getShowErrorsRezim()) {
			if (s.equals("CLOSE")) {
				MyApp.mGameBox.mKeyboard.setIsVisible(false);
			} else if (s.equals("MOVE")) {
    			//в начале надо сохранить разметку
    			MyApp.mGameBox.mKeyboard.savePreMoveCoord();
    			isMovingKeyboard = true;
			} else if (s.equals("RIGHT")) {
				// Left and right move focus in both cross and table; up and down move only the
				// cross.
				MyApp.mGameBox.mCross.setFocusDirect(1, 0);
				MyApp.mGameBox.mTable.setFocusDirect(1);
			} else if (s.equals("LEFT")) {
				MyApp.mGameBox.mCross.setFocusDirect(-1, 0);
				MyApp.mGameBox.mTable.setFocusDirect(-1);
			} else if (s.equals("DOWN")) {
				MyApp.mGameBox.mCross.setFocusDirect(0, 1);
			} else if (s.equals("UP")) {
				MyApp.mGameBox.mCross.setFocusDirect(0, -1);
			} else if (s.equals(MyKeyboard.KEYBOARD_ZONE)) {
				//ничего не нужно
			} else {
				int keyAct = MyKeyboard.keyCode(s);
				if (keyAct >= 0) {
	
					if (MyApp.mGameBox.mCross.getIsFocus()) {
						MyApp.mGameBox.mCross.setKey(keyAct);
						//если установили ключ
						if (keyAct > 0) {
							MyApp.mGameBox.mToolsLine.setLastLetter(keyAct - 1);
						}
				    	//Проверяем на окончание игры
				    	int[] cc = MyApp.mGameBox.mCross.checkEndGame();
				    	if (cc[0] == 0 && cc[1] == 0) {
				    		GameActivity act = (GameActivity) mActivity;     
				    		act.endCurrentGame();
				    	}
					}
					if (MyApp.mGameBox.mTable.getIsFocus()) {
						MyApp.mGameBox.mTable.setKey(keyAct);
						//если установили ключ
						if (keyAct > 0) {
							MyApp.mGameBox.mToolsLine.setLastLetter(keyAct - 1);
						}
					}
	
				}			
			}
		}
		return;
	}
    
	public void toolsClick(int action){
		GameActivity act = (GameActivity) mActivity;
			
		switch (action) {
		case MyApp.TOOLS_MINUS_SCALE:
			// One step is a twentieth of the current scale, so 2.0 becomes 1.9 or 2.1; clickAction
			// makes step repeat it, and clickTime restarts so the first repeat comes after 0.25 s.
			MyApp.mGameBox.setScale(MyApp.mGameBox.Scale - MyApp.mGameBox.Scale / 20);
			clickAction = 0;
			clickTime = 0;
		break;
		case MyApp.TOOLS_PLUS_SCALE:
	        MyApp.mGameBox.setScale(MyApp.mGameBox.Scale + MyApp.mGameBox.Scale / 20);
			clickAction = 1;
			clickTime = 0;
		break;
		case MyApp.TOOLS_ABC:
			if (!MyApp.mGameBox.getShowErrorsRezim()) {
				if (MyApp.mGameBox.mKeyboard.getIsVisible())
					MyApp.mGameBox.mKeyboard.setIsVisible(false);
				else {
					// Showing the keyboard also makes the focus rectangles of cross and table
					// visible.
					MyApp.mGameBox.mKeyboard.setIsVisible(true);
					MyApp.mGameBox.mCross.setFocusRectVisible();
					MyApp.mGameBox.mTable.setFocusRectVisible();
				}
			}
		break;
		case MyApp.TOOLS_CHECK:
	    	//Проверяем на окончание игры
			if (MyApp.mGameBox.getShowErrorsRezim()) {
				act.endCurrentGame();
				break;
			}
			
	    	int[] cc = MyApp.mGameBox.mCross.checkEndGame();
	    	// Error-view mode ends once above. Otherwise only the first counter of checkEndGame is
	    	// tested, and a nonzero value asks for confirmation through the end-game dialog.
	    	if (cc[0] == 0)
	    		act.endCurrentGame();
	    	 else {
	    		//Показываем окно подтверждения завершения игры
	    		mActivity.showDialog(MyApp.DIALOG_CHECK_END_GAME);
	    	}
		break;
		case MyApp.TOOLS_TOOLS:
			// Options are blocked in error-view mode, while help opens in any mode.
			if (!MyApp.mGameBox.getShowErrorsRezim()) {
				MyApp.startNewActivity(MyApp.actGame, MyApp.ACTIVITY_OPTIONS);
			}
		break;
		case MyApp.TOOLS_QUESTION:
			MyApp.startNewActivity(MyApp.actGame, MyApp.ACTIVITY_HELP);
		break;	
		case MyApp.TOOLS_LAST_LETTER:
			// The last-letter and space tools show the cross focus and go through keyboardClick,
			// so its rules apply to them too.
			String s = MyKeyboard.rusLetters[MyApp.mGameBox.mToolsLine.getLastLetter()];
			MyApp.mGameBox.mCross.setFocusRectVisible();
			keyboardClick(s);
		break;
		case MyApp.TOOLS_SPACE_LETTER:
			MyApp.mGameBox.mCross.setFocusRectVisible();
			keyboardClick(MyKeyboard.rusLetters[MyKeyboard.SPACE_SMALL_BUTTON]);
		break;	
		}
	}

	public boolean loadGame(String gameFile, boolean needRecord) {
		//Абсолютный путь читаем как бинарный файл,
		//иначе - через G.readTXTFileB
		if (gameFile.substring(0,1).equals(File.separator)){
			byte[] binFile = G.readFileToBinary(gameFile);
			MyApp.mGameBox.loadCross(binFile, needRecord);
		} else {
			byte[] binFile = G.readTXTFileB(mActivity, gameFile);
			MyApp.mGameBox.loadCross(binFile, needRecord);
		}
		return true;
	}
	
	@Override
	public void step(float dTime) {
  		super.step(dTime);
  		// Example: with dTime 0.1 per frame, the third frame reaches 0.3, applies one step and
  		// keeps 0.05; one frame never applies more than one step.
  		if (clickAction >= 0) {
  			clickTime += dTime; 
  			if (clickTime > 0.250f) {
  				clickTime -= 0.250f;
  		        if (clickAction == 0) {
  		        	MyApp.mGameBox.setScale(MyApp.mGameBox.Scale - MyApp.mGameBox.Scale / 20);
  		        } else if (clickAction == 1) {
  		        	MyApp.mGameBox.setScale(MyApp.mGameBox.Scale + MyApp.mGameBox.Scale / 20);  		        	
  		        }
  			}
  		}
	}

	//Запускает таймер подсказки при долгом удержании (2 - таблица, иначе перекрестье)
	public void setHintTimer(int whoIsMove) {
		// canShowHint is cleared first and set only when canSetHint allows; any argument other
		// than 2 asks the cross. The task first fires after CLICK_HINT_TIME and then repeats at
		// that period until ACTION_UP cancels it.
		canShowHint = false;
		boolean canStart = false;
		switch (whoIsMove) {
		default: canStart = MyApp.mGameBox.mCross.canSetHint(); break;
		case 2: canStart = MyApp.mGameBox.mTable.canSetHint(); break;
		}
		if (!canStart)
			return;
		timer = new Timer();
		TimerTask task = new TimerTick();
		canShowHint = true;
		timer.schedule(task, MyApp.CLICK_HINT_TIME, MyApp.CLICK_HINT_TIME);
	}
	
	//Имитирует отпускание пальца после долгого удержания
	public void doTimer() {
		// Nothing is posted in error-view mode or after movement has cancelled the hint.
		if (MyApp.mGameBox.getShowErrorsRezim() || !canShowHint)
			return;
    	// This runs on the Timer thread, so the event is handed to the UI thread.
		// The synthetic ACTION_UP has a down time 3001 ms before its event time, so the ACTION_UP
		// branch in onTouchEvent sees a hold of at least 3000 ms and, while canShowHint is still
		// set, shows the hint dialog instead of placing focus.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis() - MyApp.CLICK_HINT_TIME - 1, SystemClock.uptimeMillis(), 
						MotionEvent.ACTION_UP, clickX, clickY, 0));
			}
		});
	}
	
	/**
	 * Runs on the Timer thread and only forwards to doTimer.
	 */
	private class TimerTick extends TimerTask {
	    @Override
		public void run() {
	    	doTimer();
	    }
	}
	/**
	 * Static, so a single hint timer is shared; setHintTimer sets it and each ACTION_UP cancels
	 * and nulls it.
	 */
	public static Timer timer = null;
	
}
