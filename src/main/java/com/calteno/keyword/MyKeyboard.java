/*
 * On-screen Russian keyboard drawn with the Angle engine as 41 sprites: 33 letters, seven control
 * keys and one double-width space. The chosen layout type decides which sprites exist visibly and
 * where newPosAndSize places them on a staggered grid sized by keyScale. setCanvasSize picks an
 * automatic scale when none is chosen, works out the keyboard's size and the range its top-left
 * corner may take, then clamps and relays the keys. checkClick maps a touch to the tapped key's
 * letter, and savePreMoveCoord with keyboardMove drags the whole keyboard. Position and bounds are
 * static, so all instances share them.
 */
package com.calteno.keyword;

import com.angle.AngleObject;

import javax.microedition.khronos.opengles.GL10;

public class MyKeyboard extends AngleObject {

	/**
	 * Returned by checkClick for a touch inside the keyboard's rectangle that hits no key, so a
	 * caller can tell it apart from a touch outside.
	 */
	public static final String KEYBOARD_ZONE = "KEYBOARD_ZONE";

	/**
	 * Control key indices follow the 33 letters (0..32), matching the order of the control names
	 * at the end of rusLetters.
	 */
	public static final int LEFT_BUTTON = 33;
	public static final int RIGHT_BUTTON = 34;
	public static final int UP_BUTTON = 35;
	public static final int DOWN_BUTTON = 36;
	public static final int SPACE_SMALL_BUTTON = 37;

	public static final int MOVE_BUTTON = 38;
	public static final int CLOSE_BUTTON = 39;

	public static final int SPACE_BUTTON = 40;
	/**
	 * Static, so the keyboard's size, corner and drag limits outlive a keyboard object and are
	 * shared by every instance.
	 */
	private static int Width = 0;
	private static int Height = 0;

	private static int BaseX = 0;
	private static int BaseY = 0;

	private static int MinX;
	private static int MinY;
	private static int MaxX;
	private static int MaxY;

	/**
	 * Corner saved by savePreMoveCoord; keyboardMove adds the whole drag offset to it instead of
	 * adding step by step.
	 */
	private static int preMoveX = 0;
	private static int preMoveY = 0;

	private static int keyType = 0;
	public static final int KEYBOARD_TYPE_STANDART = 0;
	public static final int KEYBOARD_TYPE_LONG = 1;

	public static final String[] rusLetters = { "А", "Б", "В", "Г", "Д", "Е", "Ё", "Ж", "З", "И", "Й", "К", "Л", "М",
			"Н", "О", "П", "Р", "С", "Т", "У", "Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ы", "Ь", "Э", "Ю", "Я", "LEFT", "RIGHT",
			"UP", "DOWN", "SPACE", "MOVE", "CLOSE"};

	/**
	 * One slot per key index plus the wide space at SPACE_BUTTON; createAllLetters replaces the
	 * whole array whenever the type changes.
	 */
	public static LetterSpriteKeyboard[] letters = null;

	public static int LetterSize = 0;

	public MyKeyboard(int keybKeyScaleInd, int keybType) {
		super(1);
		// Sprites are built before the scale is set because setKeyboardScaleInd ends in
		// newPosAndSize, which places every sprite.
		setKeyboardType(keybType);
		setKeyboardScaleInd(keybKeyScaleInd);
		isAlphaKeyboard=false;
	}

	/**
	 * Index 0 means automatic: keyScale is left for setCanvasSize to choose; any other index sets
	 * it directly, e.g. 2 gives 0.30 + 0.30 = 0.60 and 4 gives 0.90.
	 */
	public void setKeyboardScaleInd(int newInd) {
		keyScaleInd=newInd;
		if (keyScaleInd != 0){
			keyScale = 0.30f + 0.15f * keyScaleInd;
		}		
		newPosAndSize();
	}
	
	public int getKeyboardScaleInd(){
		return keyScaleInd;
	}
	
	public int getKeyboardType() {
		return keyType;
	}

	public void setKeyboardType(int newSet) {
		keyType = newSet;

		createAllLetters();
		// The new sprites start opaque, so the current alpha mode is set on them again.
		boolean alpha = isAlphaKeyboard;
		isAlphaKeyboard = false;
		setIsAlphaKeyboard(alpha);
	}

	/**
	 * Needs MyApp.mGameUI already set, since the key sprites take their images from its slKeyboard
	 * and slSpace.
	 */
	private void createAllLetters() {
		if (letters != null) {
			for (int i = 0; i < MyApp.LETTERS_COUNT; i++) {
				letters[i] = null;
			}
			letters=null;
		}

		switch (keyType) {
			case KEYBOARD_TYPE_STANDART: {
				// The standard layout hides the control keys at first, then shows only RIGHT,
				// DOWN, MOVE and CLOSE; LEFT, UP and the small space stay hidden, and the wide
				// space is used instead.
				letters = new LetterSpriteKeyboard[41];
				for (int i = 0; i < MyApp.LETTERS_COUNT; i++) {
					letters[i] = new LetterSpriteKeyboard(MyApp.mGameUI.slKeyboard, i);
					if (i >= MyApp.ABC_COUNT) {
						letters[i].setVisible(false);
					}
				}
				letters[SPACE_BUTTON] = new LetterSpriteKeyboard(MyApp.mGameUI.slSpace, 0);

				letters[RIGHT_BUTTON].setVisible(true);
				letters[DOWN_BUTTON].setVisible(true);
				letters[MOVE_BUTTON].setVisible(true);
				letters[CLOSE_BUTTON].setVisible(true);
				letters[SPACE_BUTTON].setVisible(true);

			}
				break;
			case KEYBOARD_TYPE_LONG: {
				letters = new LetterSpriteKeyboard[41];
				for (int i = 0; i < MyApp.LETTERS_COUNT; i++) {
					letters[i] = new LetterSpriteKeyboard(MyApp.mGameUI.slKeyboard, i);
				}
				letters[SPACE_BUTTON] = new LetterSpriteKeyboard(MyApp.mGameUI.slSpace, 0);

				// The long layout shows every letter and control key except CLOSE, and uses the
				// small space key in place of the wide one.
				letters[SPACE_BUTTON].setVisible(false);
				letters[CLOSE_BUTTON].setVisible(false);
			}
				break;

		}
	}

	/**
	 * Starting scale for automatic mode until setCanvasSize chooses one; at 0.45 a key is 27.8
	 * wide and 24.3 high.
	 */
	private float keyScale = 0.45f;
	private int keyScaleInd=0;

	public static final int NORMAL_LETTER_SIZE = 64;
	public static final int NORMAL_LETTER_VSIZE = 54;

	/**
	 * One unit less than the scaled width so neighbouring keys overlap slightly instead of leaving
	 * gaps.
	 */
	public float getButtonHSize() {
		return keyScale * NORMAL_LETTER_SIZE - 1;
	}

	public float getButtonVSize() {
		return keyScale * NORMAL_LETTER_VSIZE;
	}

	private boolean isVisible = true;

	public boolean getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(boolean newSet) {
		isVisible = newSet;
	}

	/**
	 * First shown key in index order wins; hidden keys answer no tap, and the wide space is
	 * tested with double width. Returns
	 * KEYBOARD_ZONE for a touch inside the bounds but on no key, "" when hidden or outside.
	 */
	public String checkClick(float cX, float cY) {
		if (isVisible) {
			float hSize = getButtonHSize();
			float vSize = getButtonVSize();
			for (int index = 0; index < MyApp.LETTERS_COUNT; index++) {
				if (letters[index].checkClick(cX, cY, hSize, vSize)) {
					letters[index].click();
					return letters[index].getCurLetter();
				}
			}
			// The wide space is tested after the other keys with twice the key width, matching the
			// two columns it takes in the standard layout.
			if (letters[SPACE_BUTTON].checkClick(cX, cY, hSize * 2, vSize)) {
				letters[SPACE_BUTTON].click();
				return "SPACE";
			}
			// Uses the rectangle from setKeyboardRazmers, so a touch between keys still counts as
			// on the keyboard.
			if ((cX >= BaseX) && (cY >= BaseY) && (cX <= BaseX + Width) && (cY <= BaseY + Height)) {
				return KEYBOARD_ZONE;
			}
		}
		return "";

	}

	public void newPosAndSize() {
		float hSize = getButtonHSize();
		float vSize = getButtonVSize();

		switch (keyType) {
			case KEYBOARD_TYPE_STANDART: {
				// Standard layout: rows of 7 and 6 keys alternate, the 6-key rows shifted half a
				// key right, giving rows 0-6, 7-12, 13-19, 20-25 and 26-32, then a control row at
				// row 5.
				for (int xpos = 0; xpos < 7; xpos++) {
					letters[xpos].newPosAndSize(BaseX + xpos * hSize, BaseY, keyScale);
					letters[xpos + 13].newPosAndSize(BaseX + xpos * hSize, BaseY + 2 * vSize, keyScale);
					letters[xpos + 26].newPosAndSize(BaseX + xpos * hSize, BaseY + 4 * vSize, keyScale);

					if (xpos < 6) {
						letters[xpos + 7].newPosAndSize(BaseX + xpos * hSize + hSize / 2, BaseY + vSize, keyScale);
						letters[xpos + 20].newPosAndSize(BaseX + xpos * hSize + hSize / 2, BaseY + 3 * vSize, keyScale);
					}
				}

				// The control row starts half a key in; the wide space at column 2.5 spans to 4.5,
				// where MOVE begins.
				letters[RIGHT_BUTTON].newPosAndSize(BaseX + 0 * hSize + hSize / 2, BaseY + 5 * vSize, keyScale);
				letters[DOWN_BUTTON].newPosAndSize(BaseX + 1 * hSize + hSize / 2, BaseY + 5 * vSize, keyScale);

				letters[MOVE_BUTTON].newPosAndSize(BaseX + hSize * 4 + hSize / 2, BaseY + 5 * vSize, keyScale);
				letters[CLOSE_BUTTON].newPosAndSize(BaseX + hSize * 5 + hSize / 2, BaseY + 5 * vSize, keyScale);

				letters[SPACE_BUTTON].newPosAndSize(BaseX + hSize * 2 + hSize / 2, BaseY + 5 * vSize, keyScale);

			}
				break;
			case KEYBOARD_TYPE_LONG: {
				// Long layout: two rows of 13 letters, the second shifted half a key, then the
				// last 7 letters with the six control keys filling columns 7 to 12 of the third
				// row.
				for (int xpos = 0; xpos < 13; xpos++) {
					letters[xpos].newPosAndSize(BaseX + xpos * hSize, BaseY, keyScale);
					letters[xpos + 13].newPosAndSize(BaseX + xpos * hSize + hSize / 2, BaseY + vSize, keyScale);

					if (xpos < 7) {
						letters[xpos + 26].newPosAndSize(BaseX + xpos * hSize, BaseY + 2 * vSize, keyScale);
					}
				}

				letters[SPACE_SMALL_BUTTON].newPosAndSize(BaseX + 7 * hSize, BaseY + 2 * vSize, keyScale);
				letters[RIGHT_BUTTON].newPosAndSize(BaseX + 8 * hSize, BaseY + 2 * vSize, keyScale);
				letters[LEFT_BUTTON].newPosAndSize(BaseX + 9 * hSize, BaseY + 2 * vSize, keyScale);
				letters[DOWN_BUTTON].newPosAndSize(BaseX + 10 * hSize, BaseY + 2 * vSize, keyScale);
				letters[UP_BUTTON].newPosAndSize(BaseX + 11 * hSize, BaseY + 2 * vSize, keyScale);
				letters[MOVE_BUTTON].newPosAndSize(BaseX + 12 * hSize, BaseY + 2 * vSize, keyScale);

			}
				break;
		}

	}

	/**
	 * Width and height follow the layouts in newPosAndSize; the long layout is 13.5 keys wide
	 * because its second row is shifted half a key.
	 */
	public void setKeyboardRazmers(float minX, float minY, float cWidth, float cHeight) {
		float hSize = getButtonHSize();
		float vSize = getButtonVSize();
		switch (keyType) {
			case KEYBOARD_TYPE_STANDART: {
				Width = (int) (7 * hSize);
				Height = (int) (6 * vSize);
			}
				break;
			case KEYBOARD_TYPE_LONG: {
				Width = (int) (13.5 * hSize);
				Height = (int) (3 * vSize);
			}
				break;
		}

		MinX = (int) minX;
		MinY = (int) minY;
		// MaxX and MaxY are the largest corner values that keep the whole keyboard on the canvas,
		// e.g. minX 0, cWidth 480 and hSize 56.6 give Width 396 and MaxX 84.
		MaxX = (int) (minX + cWidth - Width);
		// The last term is the fraction dropped when minY was cut to an int, zero for a
		// whole-number minY.
		MaxY = (int) (minY + cHeight - Height + (MinY - minY));

	}

	@Override
	public void draw(GL10 gl) {
		if (isVisible) {
			for (int index = 0; index < 41; index++) {
				letters[index].draw(gl);
			}
		}
	}

	@Override
	public void step(float secondsElapsed) {
		// Every sprite is stepped even while the keyboard is hidden, and the base object is
		// stepped after them.
		for (int index = 0; index < 41; index++) {
			letters[index].step(secondsElapsed);
		}
		super.step(secondsElapsed);
	}

	public void setCanvasSize(float minX, float minY, float cWidth, float cHeight) {
		float lSize=Math.min(cWidth,cHeight);		
		// The scale is chosen here only in automatic mode; a user-chosen index keeps the scale set
		// by setKeyboardScaleInd.
		if (keyScaleInd==0){
			switch (keyType) {
				case KEYBOARD_TYPE_STANDART: {
					if (cWidth <= 210) {
						keyScale = 0.45f;
					} else if (cWidth <= 350) {
						keyScale = 0.60f;
					} else {
						// Wide canvases get the largest keys only if the shorter side also exceeds
						// 650, e.g. 720x1280 gives 1.35 while 800x480 gives 0.90.
						if (lSize>650){
							keyScale = 1.35f;
						} else {
							keyScale = 0.90f;
						}
					}
				}
					break;
				case KEYBOARD_TYPE_LONG: {
					if (cWidth < 450) {
						keyScale = 0.45f;
					} else if (cWidth > 800) {
						keyScale = 0.90f;
					} else {
						keyScale = 0.60f;
					}
				}
					break;
			}
		}
		// Bounds are recomputed for the new scale and the current corner is clamped into them,
		// which also relays every key.
		setKeyboardRazmers(minX, minY, cWidth, cHeight);
		setKeyboardPos(BaseX, BaseY);
	}

	public void setKeyboardPos(int bX, int bY) {
		BaseX = bX;
		BaseY = bY;
		// Each check compares the requested value; when the canvas is narrower than the keyboard,
		// MaxX is below MinX and the later check leaves BaseX at MaxX.
		if (bX < MinX) {
			BaseX = MinX;
		}
		if (bY < MinY) {
			BaseY = MinY;
		}
		if (bX > MaxX) {
			BaseX = MaxX;
		}
		if (bY > MaxY) {
			BaseY = MaxY;
		}
		newPosAndSize();
	}

	/**
	 * Call at the start of a drag, before any keyboardMove.
	 */
	public void savePreMoveCoord() {
		preMoveX = BaseX;
		preMoveY = BaseY;
	}

	/**
	 * dX and dY are the total offset since savePreMoveCoord, not the change since the last call.
	 */
	public void keyboardMove(int dX, int dY) {
		setKeyboardPos(preMoveX + dX, preMoveY + dY);
	}

	private boolean isAlphaKeyboard=false;
	
	public void setIsAlphaKeyboard(boolean newSet) {
		// Sprites are touched only when the mode actually changes.
		if (newSet!=isAlphaKeyboard){
			for (int index = 0; index < 41; index++) {
				letters[index].isAlpha(newSet);
			}	
		}
		isAlphaKeyboard=newSet;
	}

	// 1-based alphabet position of the letter, 0 for space, -1 otherwise
	public static int keyCode(String letter) {
		// E.g. "Б" gives 2; control names such as "LEFT" give -1 because only the first ABC_COUNT
		// entries are searched.
		int result = -1;
		for (int index = 0; index < MyApp.ABC_COUNT; index++) {
			if (rusLetters[index].equals(letter)) {
				return index + 1;
			}
		}
		if ("SPACE".equals(letter)) {
			result = 0;
		}
		return result;
	}

}
