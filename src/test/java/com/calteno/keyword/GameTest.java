/*
 * Robolectric tests that play the shipped puzzle key_1.kru through the taps, drags, keyboard
 * clicks and dialog answers a player makes, and then check the state of MyApp.mGameBox: grid and
 * table letters, error marks, zoom and scroll, the save file, dialogs and the screens that get
 * started. The right answer for each cell comes from GameTestBase's puzzleLetter, which reads the
 * puzzle asset directly, and freeCell picks a cell whose letter is not already fixed by the base
 * word. Every test calls startGame first, because these helpers read MyApp.mGameBox and its cross.
 */
package com.calteno.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.angle.G;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameTest extends GameTestBase {
	/**
	 * A 13×13 puzzle whose base word has 5 letters; the fixed 13-cell loops in these tests depend
	 * on that size.
	 */
	static final String KEY = "key_1.kru";

	/** A letter other than this one that no base word letter fixes in the table. */
	static int otherLetter(int letter) {
		// letter % 33 + 1 steps to the next letter code in 1..33 and wraps 33 back to 1: 5 gives
		// 6, and 33 gives 1. A code found in the base word is skipped by stepping again from it.
		int other = letter % 33 + 1;
		for (int b : MyApp.mGameBox.mCross.getBaseWord())
			if (b == other)
				return otherLetter(other);
		return other;
	}

	static int wrongCells() {
		// Index 1 of checkEndGame's result is the count of cells that are not yet right, and index
		// 2 is the total (see the percent check in
		// checkToolEndsAGameWithEmptyCellsAfterConfirmation).
		return MyApp.mGameBox.mCross.checkEndGame()[1];
	}

	/** Taps a letter cell outside the base word: {ix, iy, its letter}. */
	static int[] tapFreeCell(GameActivity game) {
		int[] free = freeCell(KEY);
		float[] xy = cellXY(free[0], free[1]);
		tap(game, xy[0], xy[1]);
		return free;
	}

	/** Types a wrong letter into a free cell, as the keyboard does: {ix, iy, its right letter}. */
	static int[] typeWrongLetter() {
		int[] free = freeCell(KEY);
		MyApp.mGameBox.mCross.setFocus(free[0], free[1], true);
		// rusLetters holds code c at index c - 1, so index free[2] % 33 types code free[2] + 1, or
		// code 1 when free[2] is 33. That letter is never the right one, and
		// pausedGameIsSavedAndResumed expects it back as free[2] % 33 + 1.
		MyApp.mGameUI.keyboardClick(MyKeyboard.rusLetters[free[2] % 33]);
		return free;
	}

	/** Types the right letter into every letter cell, as the keyboard does. */
	static void solveAll() {
		Cross cross = MyApp.mGameBox.mCross;
		for (int ix = 0; ix < cross.getRazX(); ix++)
			for (int iy = 0; iy < cross.getRazY(); iy++) {
				// Black cells read as 0 and are skipped; a letter cell gets its right letter,
				// found at rusLetters[letter - 1].
				int letter = puzzleLetter(KEY, ix, iy);
				if (letter > 0 && MyApp.actGame != null) {
					cross.setFocus(ix, iy, true);
					MyApp.mGameUI.keyboardClick(MyKeyboard.rusLetters[letter - 1]);
				}
			}
	}

	/**
	 * Tapping a free cell focuses it, the ABC tool shows the keyboard, and the right key lowers
	 * the wrong-cell count by one and becomes the tools line's last letter; tapKey takes code
	 * free[2] at index free[2] - 1.
	 */
	@Test
	public void tappedCellTakesTheKeyboardLetter() {
		GameActivity game = startGame(KEY).get();
		int[] free = tapFreeCell(game);
		assertTrue(MyApp.mGameBox.mCross.getIsFocus());
		tapTool(game, MyApp.TOOLS_ABC);
		assertTrue(MyApp.mGameBox.mKeyboard.getIsVisible());
		int wrong = wrongCells();
		tapKey(game, free[2] - 1);
		assertEquals(wrong - 1, wrongCells());
		assertEquals(free[2] - 1, MyApp.mGameBox.mToolsLine.getLastLetter());
	}

	@Test
	public void zoomToolsAndDragsStayWithinBounds() {
		GameActivity game = startGame(KEY).get();
		GameBox box = MyApp.mGameBox;
		float scale = box.Scale;
		// The plus tool multiplies Scale by 1.05.
		tapTool(game, MyApp.TOOLS_PLUS_SCALE);
		assertEquals(scale * 1.05f, box.Scale, 1e-4);
		// setScale clamps its argument: 5 becomes the upper limit 1.3, and 0.01 becomes the larger
		// of 0.15 and the scale at which the cross fits the surface width.
		box.setScale(5);
		assertEquals(1.3f, box.Scale, 1e-6);
		box.setScale(0.01f);
		assertEquals(Math.max(0.15f, box.getSurfaceForCrossWidth() / box.getNormalCrossWidth()), box.Scale, 1e-6);
		box.setScale(0.4f);

		float[] xy = cellXY(1, 1);
		long t = SystemClock.uptimeMillis();
		// A one-finger drag of (-100, -60) from cell (1, 1) moves scrollX and scrollY by exactly
		// that much.
		touch(game, MotionEvent.ACTION_DOWN, xy[0], xy[1], t, t);
		touch(game, MotionEvent.ACTION_MOVE, xy[0] - 100, xy[1] - 60, t, t + 300);
		touch(game, MotionEvent.ACTION_UP, xy[0] - 100, xy[1] - 60, t, t + 600);
		assertEquals(-100, box.scrollX, 1e-4);
		assertEquals(-60, box.scrollY, 1e-4);
		// setNewScroll clamps x to no more than 0 and y to no less than maxScrollY, which is
		// negative at this scale.
		box.setNewScroll(50, -100000);
		assertEquals(0, box.scrollX, 0);
		assertEquals(box.maxScrollY, box.scrollY, 0);
		assertTrue(box.maxScrollY < 0);

		box.setNewScroll(0, 0);
		float[] a = cellXY(1, 1);
		t = SystemClock.uptimeMillis();
		touch(game, MotionEvent.ACTION_DOWN, a[0], a[1], t, t);
		// Or-ing 1 << 8 puts pointer index 1 into the action's index bits, so this reports the
		// second finger landing 100 px to the right of the first.
		game.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), t, a[0], a[1], a[0] + 100, a[1]));
		game.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, t, a[0], a[1], a[0] + 200, a[1]));
		// Spreading the second finger to 200 px changes the scale by the new spacing over the old
		// one; the expected 0.4 × 200 / 101 is about 0.792.
		assertEquals(0.4f * 200 / 101, box.Scale, 1e-4);
		game.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << 8), t, a[0], a[1], a[0] + 200, a[1]));
		touch(game, MotionEvent.ACTION_UP, a[0], a[1], t, t + 900);

		// A downward swipe of 50 px that starts at (150, 20) near the top of the screen raises
		// TableScale by exactly 0.5.
		TableCross table = box.mTable;
		float tableScale = box.TableScale;
		t = SystemClock.uptimeMillis();
		touch(game, MotionEvent.ACTION_DOWN, 150, 20, t, t);
		touch(game, MotionEvent.ACTION_UP, 150, 70, t, t + 700);
		assertEquals(tableScale + 0.5f, box.TableScale, 1e-4);
		// setNewTableScroll clamps into the range maxScrollX..0: a far negative value stops at
		// maxScrollX, and 30 becomes 0.
		table.setNewTableScroll(-100000);
		assertEquals(table.maxScrollX, table.scrollX);
		table.setNewTableScroll(30);
		assertEquals(0, table.scrollX);
	}

	/**
	 * Builds one MotionEvent with two pointers, ids 0 and 1, at the given points; its event time
	 * is 100 ms after downTime and both precisions are 1.
	 */
	static MotionEvent twoFingers(int action, long downTime, float x1, float y1, float x2, float y2) {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x1;
		coords[0].y = y1;
		coords[1].x = x2;
		coords[1].y = y2;
		return MotionEvent.obtain(downTime, downTime + 100, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Control keys and tools act on the focused cell: SPACE and the space-letter tool clear it to
	 * 0, and the last-letter tool types the remembered letter back in. Dragging the move key
	 * shifts the keyboard, Back opens the end-game dialog, and the tools tool starts
	 * OptionsActivity.
	 */
	@Test
	public void keyboardControlKeysAndToolsActOnTheGame() throws Exception {
		GameActivity game = startGame(KEY).get();
		int[] free = tapFreeCell(game);
		tapTool(game, MyApp.TOOLS_ABC);
		tapKey(game, free[2] - 1);
		tapKey(game, MyKeyboard.SPACE_BUTTON);
		assertEquals(0, cell(free[0], free[1]).getCurLetter());
		tapTool(game, MyApp.TOOLS_LAST_LETTER);
		assertEquals(free[2], cell(free[0], free[1]).getCurLetter());
		tapTool(game, MyApp.TOOLS_SPACE_LETTER);
		assertEquals(0, cell(free[0], free[1]).getCurLetter());
		// Key names built at run time act as the keyboard's own.
		MyApp.mGameUI.keyboardClick(new String(MyKeyboard.rusLetters[free[2] - 1]));
		assertEquals(free[2], cell(free[0], free[1]).getCurLetter());
		MyApp.mGameUI.keyboardClick(new String("CLOSE"));
		assertFalse(MyApp.mGameBox.mKeyboard.getIsVisible());
		tapTool(game, MyApp.TOOLS_ABC);
		// Hidden keys stay at (0,0), over the help tool, and answer no tap.
		tapTool(game, MyApp.TOOLS_QUESTION);
		assertEquals(HelpActivity.class.getName(), started(game));

		// The move key is pressed 2 px inside its position and dragged by (20, 30); key 0 is
		// expected to move by the same amount, which shows the keyboard moves as a whole.
		float x = MyKeyboard.letters[0].mPosition.mX;
		float y = MyKeyboard.letters[0].mPosition.mY;
		float mx = MyKeyboard.letters[MyKeyboard.MOVE_BUTTON].mPosition.mX + 2;
		float my = MyKeyboard.letters[MyKeyboard.MOVE_BUTTON].mPosition.mY + 2;
		long t = SystemClock.uptimeMillis();
		touch(game, MotionEvent.ACTION_DOWN, mx, my, t, t);
		touch(game, MotionEvent.ACTION_MOVE, mx + 20, my + 30, t, t + 100);
		touch(game, MotionEvent.ACTION_UP, mx + 20, my + 30, t, t + 200);
		// idle lets the posted move work run before the key positions are read.
		idle(100);
		assertEquals(x + 20, MyKeyboard.letters[0].mPosition.mX, 1e-4);
		assertEquals(y + 30, MyKeyboard.letters[0].mPosition.mY, 1e-4);
		tapKey(game, MyKeyboard.CLOSE_BUTTON);
		assertFalse(MyApp.mGameBox.mKeyboard.getIsVisible());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(string(R.string.endGame0), dialogTitle());
		tapTool(game, MyApp.TOOLS_TOOLS);
		assertEquals(OptionsActivity.class.getName(), started(game));
	}

	@Test
	public void arrowKeysMoveTheTableFocus() {
		// Set before startGame so that the new game builds its keyboard as the long type, which
		// has the LEFT and RIGHT keys used below.
		MyApp.KEYBOARD_TYPE = MyKeyboard.KEYBOARD_TYPE_LONG;
		GameActivity game = startGame(KEY).get();
		GameBox box = MyApp.mGameBox;
		// Table cells are 128 × TableScale px wide and start 7 px right of the tools column, so x
		// = 2.5 cell widths and y = half a cell height hit the middle of table cell 2.
		float cellSize = 128 * box.TableScale;
		tap(game, box.ToolsSize + 7 + 2.5f * cellSize, cellSize / 2);
		assertEquals(2, box.mTable.getFocusX());
		tapTool(game, MyApp.TOOLS_ABC);
		tapKey(game, MyKeyboard.LEFT_BUTTON);
		assertEquals(1, box.mTable.getFocusX());
		tapKey(game, MyKeyboard.RIGHT_BUTTON);
		assertEquals(2, box.mTable.getFocusX());
		// Opening help from the tools does not move the table focus.
		tapTool(game, MyApp.TOOLS_QUESTION);
		assertEquals(HelpActivity.class.getName(), started(game));
		assertEquals(2, box.mTable.getFocusX());

		// A keyboard of another type keeps the alpha mode.
		box.mKeyboard.setIsAlphaKeyboard(true);
		box.mKeyboard.setKeyboardType(MyKeyboard.KEYBOARD_TYPE_STANDART);
		assertEquals(0.5f, MyKeyboard.letters[0].mAlpha, 0);
		// A puzzle with fewer letters does not keep the focus of a table cell it lacks.
		box.mTable.setFocus(box.mCross.getLCount() - 1, true);
		box.loadCross(G.readTXTFileB(MyApp.getApp(), "key_2.kru"), false);
		MyApp.mGameUI.keyboardClick(MyKeyboard.rusLetters[0]);
		assertFalse(box.mTable.getIsFocus());
	}

	/**
	 * With both error options on, grid cells are judged against the table rather than against the
	 * answer.
	 */
	@Test
	public void errorMarksFollowTheErrorOptions() throws Exception {
		prefs().edit().putBoolean(MyApp.PARAM_ERROR1, true).putBoolean(MyApp.PARAM_ERROR2, true).commit();
		startGame(KEY);
		GameBox box = MyApp.mGameBox;
		int[] free = freeCell(KEY);
		int key = cell(free[0], free[1]).getKeyIndex();
		// A second table key next to key, stepping back when key is the last one so that it stays
		// within 0..LCount-1.
		int other = key == box.mCross.getLCount() - 1 ? key - 1 : key + 1;
		int wrongLetter = otherLetter(free[2]);
		// A wrong letter put into the table under this cell's key does not fill the grid cell: its
		// letter stays 0 or below.
		box.mTable.setFocus(key, true);
		box.mTable.setKey(wrongLetter);
		assertTrue(cell(free[0], free[1]).getCurLetter() <= 0);
		box.mCross.setFocus(free[0], free[1], true);
		// The right letter in the grid is marked as an error because the table holds another
		// letter for its key, and typing the table's letter clears the mark.
		box.mCross.setKey(free[2]);
		assertTrue(cell(free[0], free[1]).getIsError());
		box.mCross.setKey(wrongLetter);
		assertFalse(cell(free[0], free[1]).getIsError());

		// The same letter under two table keys marks both as errors; clearing the second key with
		// 0 also clears the mark on key.
		box.mTable.setFocus(other, true);
		box.mTable.setKey(wrongLetter);
		assertTrue(box.mTable.poles[key].getIsError());
		assertTrue(box.mTable.poles[other].getIsError());
		box.mTable.setKey(0);
		assertFalse(box.mTable.poles[key].getIsError());

		// Marking cells against the table alone: a table change re-marks the grid too.
		Param.ERROR1 = false;
		box.mTable.setFocus(key, true);
		// otherLetter(wrongLetter) differs from the cell's letter wrongLetter, so the grid cell is
		// marked; putting wrongLetter back clears the mark.
		box.mTable.setKey(otherLetter(wrongLetter));
		assertTrue(cell(free[0], free[1]).getIsError());
		box.mTable.setKey(wrongLetter);
		assertFalse(cell(free[0], free[1]).getIsError());
	}

	/**
	 * In the fast-keyword mode one right letter typed into the grid fills its table key and every
	 * grid cell that has that letter.
	 */
	@Test
	public void fastKeywordCopiesALetterToEveryCellOfItsKey() throws Exception {
		prefs().edit().putInt(MyApp.PARAM_KEYWORD_TYPE, Param.KEYWORD_FAST_KEYWORD).commit();
		startGame(KEY);
		int[] free = freeCell(KEY);
		MyApp.mGameBox.mCross.setFocus(free[0], free[1], true);
		MyApp.mGameUI.keyboardClick(MyKeyboard.rusLetters[free[2] - 1]);
		int key = cell(free[0], free[1]).getKeyIndex();
		assertEquals(free[2], MyApp.mGameBox.mTable.poles[key].getCurLetter());
		for (int ix = 0; ix < 13; ix++)
			for (int iy = 0; iy < 13; iy++)
				if (puzzleLetter(KEY, ix, iy) == free[2])
					assertEquals(free[2], cell(ix, iy).getCurLetter());
	}

	/** Holds a finger on cell (ix, iy) until the hint timer asks, and takes the hint. */
	static void takeHint(GameActivity game, int ix, int iy) throws InterruptedException {
		// The first tap focuses the cell. The press that follows is held, with no UP, while
		// waitFor sleeps for real until the hint dialog shows; the positive answer takes the hint,
		// and the UP 4000 ms after the press ends it.
		float[] xy = cellXY(ix, iy);
		tap(game, xy[0], xy[1]);
		long t = SystemClock.uptimeMillis();
		touch(game, MotionEvent.ACTION_DOWN, xy[0], xy[1], t, t);
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		touch(game, MotionEvent.ACTION_UP, xy[0], xy[1], t, t + 4000);
	}

	@Test
	public void longPressRevealsTheLetterEverywhere() throws Exception {
		// Exceptions on other threads, such as timer threads, are collected here instead of being
		// lost. The handler is reset before the last assert, so a failing test does not leave it
		// in place for later tests.
		List<Throwable> thrown = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		GameActivity game = startGame(KEY).get();
		int[] free = freeCell(KEY);
		takeHint(game, free[0], free[1]);
		int[] second = null;
		// The second cell is searched among cells that are not yet fixed, because the first hint
		// fixed every cell of its letter.
		for (int ix = 0; ix < 5 && second == null; ix++)
			for (int iy = 0; iy < 7 && second == null; iy++)
				if (puzzleLetter(KEY, ix, iy) > 0 && !cell(ix, iy).getIsFixLetter())
					second = new int[] { ix, iy, puzzleLetter(KEY, ix, iy) };
		takeHint(game, second[0], second[1]);
		idle(100);
		// Every cell of either hinted letter must now be fixed and hold its right letter, and each
		// hint taken adds one to PARAM_GET_HINT_COUNT.
		for (int ix = 0; ix < 13; ix++)
			for (int iy = 0; iy < 13; iy++)
				if (puzzleLetter(KEY, ix, iy) == free[2] || puzzleLetter(KEY, ix, iy) == second[2])
					assertTrue(cell(ix, iy).getIsFixLetter() && cell(ix, iy).getCurLetter() == puzzleLetter(KEY, ix, iy));
		assertEquals(2, prefs().getInt(MyApp.PARAM_GET_HINT_COUNT, 0));
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(new ArrayList<Throwable>(), thrown);
	}

	/**
	 * Ending the game with cells still empty asks first, and the negative answer ends it anyway.
	 */
	@Test
	public void checkToolEndsAGameWithEmptyCellsAfterConfirmation() {
		GameActivity game = startGame(KEY).get();
		int[] count = MyApp.mGameBox.mCross.checkEndGame();
		tapTool(game, MyApp.TOOLS_CHECK);
		assertEquals(string(R.string.endGame0), dialogTitle());
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		// The stored percent is right cells over all cells: with 40 of 160 cells not right it is
		// (160 - 40) × 100 / 160 = 75. No random bonus is given.
		assertEquals((count[2] - count[1]) * 100f / count[2], prefs().getFloat(MyApp.PARAM_PROCENT, -1), 1e-4);
		assertEquals(MyApp.GAME_STATUS_SHOW_ERRORS, prefs().getString(MyApp.GAME_PREF_GAME_STATUS, ""));
		assertEquals(0, prefs().getInt(MyApp.PARAM_RANDOM_BONUS, -1));
		assertEquals(GameResult.class.getName(), started(game));
	}

	/**
	 * Typing every right letter ends the game by itself: the percent is 100, one full solve is
	 * counted, and the random bonus is expected to fall from 100 to 250.
	 */
	@Test
	public void aFullSolveEndsTheGameWithBonuses() {
		startGame(KEY);
		solveAll();
		assertEquals(100f, prefs().getFloat(MyApp.PARAM_PROCENT, -1), 1e-4);
		assertEquals(1, prefs().getInt(MyApp.PARAM_FULL_SOLVED, 0));
		int bonus = prefs().getInt(MyApp.PARAM_RANDOM_BONUS, 0);
		assertTrue(bonus >= 100 && bonus <= 250);
	}

	@Test
	public void errorReviewShowsTheRightLettersAndReturnsToTheResults() throws Exception {
		ActivityController<GameActivity> play = startGame(KEY);
		// A wrong letter is left in, the game is ended, and the screen is destroyed so that the
		// review opens from the stored status alone.
		int[] free = typeWrongLetter();
		play.get().endCurrentGame();
		assertEquals(GameResult.class.getName(), started(play.get()));
		play.pause().stop().destroy();

		GameActivity review = openGame().get();
		// In error mode checkEndGame counts no wrong cells, and the wrongly typed cell carries the
		// error mark.
		assertTrue(MyApp.mGameBox.getShowErrorsRezim());
		assertEquals(0, MyApp.mGameBox.mCross.checkEndGame()[1]);
		assertTrue(cell(free[0], free[1]).getIsError());
		tapTool(review, MyApp.TOOLS_CHECK);
		assertEquals(GameResult.class.getName(), started(review));
		// started has already taken the one intent the check tool produced, and
		// getNextStartedActivity removes what it returns, so null here shows that only one screen
		// was started.
		assertEquals(null, shadowOf(review).getNextStartedActivity());
		review.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(GameResult.class.getName(), started(review));
	}

	@Test
	public void pausedGameIsSavedAndResumed() throws Exception {
		ActivityController<GameActivity> play = startGame(KEY);
		// Destroying a running game writes the save file.
		int[] free = typeWrongLetter();
		play.pause().stop().destroy();
		assertTrue(G.fileExists(MyApp.FILES_DIR + MyApp.SAVE_FILE));

		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// With a save on disk, MainMenu asks the main11 question, and the positive answer starts
		// GameActivity.
		assertEquals(string(R.string.main11), dialogTitle());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(GameActivity.class.getName(), started(menu));
		// The game objects are cleared so that openGame has to restore the board from the save
		// file: the wrong letter and the focused column come back.
		MyApp.mGameUI = null;
		MyApp.mGameBox = null;
		openGame();
		assertEquals(free[2] % 33 + 1, cell(free[0], free[1]).getCurLetter());
		assertEquals(free[0], MyApp.mGameBox.mCross.getFocusCoord()[0]);

		// The status alone decides the menu's path: SHOW_ERRORS goes straight to GameResult, and
		// after RESUME_GAME a negative answer deletes the save.
		prefs().edit().putString(MyApp.GAME_PREF_GAME_STATUS, MyApp.GAME_STATUS_SHOW_ERRORS).commit();
		assertEquals(GameResult.class.getName(), started(Robolectric.buildActivity(MainMenu.class).setup().get()));
		prefs().edit().putString(MyApp.GAME_PREF_GAME_STATUS, MyApp.GAME_STATUS_RESUME_GAME).commit();
		Robolectric.buildActivity(MainMenu.class).setup();
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(G.fileExists(MyApp.FILES_DIR + MyApp.SAVE_FILE));
	}

	@Test
	public void bannerIsHiddenForGoodAfterThreeMinutes() throws Exception {
		ActivityController<GameActivity> first = startGame(KEY);
		GameActivity game = first.get();
		assertEquals(View.VISIBLE, game.adView.getVisibility());
		assertTrue(game.adView.getHeight() > 0);
		assertEquals(game.adView.getHeight(), MyApp.mGameBox.getReklSize());
		// The banner's age is read from the wall clock, which Robolectric does not move: shown 3 minutes ago.
		first.pause().resume();
		GameActivity.lastReklShow -= GameActivity.REKL_HIDE_TIME;
		// The status the test waits for, 2, comes with an invisible banner, a zero banner size and
		// GAME_NEED_SHOW_REKL false. A new game starts in that same status.
		waitFor(() -> game.curAddViewStatus == 2);
		assertEquals(View.INVISIBLE, game.adView.getVisibility());
		assertEquals(0, MyApp.mGameBox.getReklSize());
		assertFalse(prefs().getBoolean(MyApp.GAME_NEED_SHOW_REKL, true));
		first.pause().stop().destroy();
		assertEquals(2, startGame(KEY).get().curAddViewStatus);
	}

	/**
	 * A copy of data with one byte replaced, so each malformed case starts from the untouched
	 * original.
	 */
	static byte[] with(byte[] data, int index, int value) {
		byte[] copy = data.clone();
		copy[index] = (byte) value;
		return copy;
	}

	@Test
	public void loadCrossRefusesMalformedPuzzles() {
		startGame(KEY);
		Cross cross = MyApp.mGameBox.mCross;
		byte[] good = G.readTXTFileB(MyApp.getApp(), KEY);
		assertTrue(cross.loadCross(good));
		// A file holding only the 64-byte header is refused, and so is one a byte too long or a
		// byte too short.
		assertFalse(cross.loadCross(Arrays.copyOf(good, 64)));
		assertFalse(cross.loadCross(Arrays.copyOf(good, good.length + 1)));
		assertFalse(cross.loadCross(Arrays.copyOf(good, good.length - 1)));
		// Header bytes are digits offset from '0'; setting byte 0 to 2, byte 1 (the grid dimension
		// puzzleLetter uses) to 18, or byte 2 to 34 makes loadCross refuse the file.
		assertFalse(cross.loadCross(with(good, 0, '0' + 2)));
		assertFalse(cross.loadCross(with(good, 1, '0' + 18)));
		assertFalse(cross.loadCross(with(good, 2, '0' + 34)));
		// The same puzzle without its 5-letter words: refused for a 5-letter base word, taken without one.
		int from = 64 + 13 * 13 + (good[3] - '0') * 3 + (good[4] - '0') * 4;
		int to = from + (good[5] - '0') * 5;
		// Byte 5 is set to zero and the 5-letter block is cut out by copying the tail down over
		// it, which leaves the file shorter by to - from bytes.
		byte[] no5 = Arrays.copyOf(with(good, 5, '0'), good.length - (to - from));
		System.arraycopy(good, to, no5, from, good.length - to);
		assertFalse(cross.loadCross(no5));
		Param.KEYWORD_TYPE = Param.KEYWORD_FULL_KEYWORD;
		assertTrue(cross.loadCross(no5));
		// No base word there: every letter has a table key of its own, the extra spaces keys after them.
		assertEquals(0, cross.getBaseWord().length);
		// The buffer is sized for a 13×13 save; bytes from 81 on hold the FULL_KEYWORD_SPACE_COUNT
		// extra keys.
		byte[] saved = new byte[13 * 13 * 5 + 512];
		cross.saveCross(saved, false);
		Set<Integer> keys = new HashSet<Integer>();
		for (int key : cross.getLetter_key())
			assertTrue(key < 0 || key < cross.getLCount() && keys.add(key));
		for (int i = 0; i < Param.FULL_KEYWORD_SPACE_COUNT; i++)
			assertTrue(keys.add((int) saved[81 + i]));
		// The letter keys and the extra keys together give LCount + FULL_KEYWORD_SPACE_COUNT
		// distinct values.
		assertEquals(cross.getLCount() + Param.FULL_KEYWORD_SPACE_COUNT, keys.size());
	}

	@Test
	public void baseWordTakesTheFirstKeysAndStandsFixedInItsSlot() throws Exception {
		startGame(KEY);
		Cross cross = MyApp.mGameBox.mCross;
		int[] base = cross.getBaseWord();
		int[] keys = cross.getLetter_key();
		assertEquals(5, base.length);
		// Base word letter i has table key i.
		for (int i = 0; i < base.length; i++)
			assertEquals(i, keys[base[i]]);
		Set<Integer> used = new HashSet<Integer>();
		List<int[]> fixed = new ArrayList<int[]>();
		for (int ix = 0; ix < 13; ix++)
			for (int iy = 0; iy < 13; iy++) {
				int letter = puzzleLetter(KEY, ix, iy);
				if (letter > 0) {
					used.add(keys[letter]);
					assertEquals(keys[letter], cell(ix, iy).getKeyIndex());
					if (cell(ix, iy).getIsFixLetter())
						fixed.add(new int[] { ix, iy, cell(ix, iy).getCurLetter() });
				}
			}
		// Grid letters use LCount distinct keys, including both 0 and LCount - 1.
		assertEquals(cross.getLCount(), used.size());
		assertTrue(used.contains(0) && used.contains(cross.getLCount() - 1));
		// Only the base word's cells are fixed. Scanned column by column, the i-th fixed cell
		// holds base[i], lies i steps from the first one, and shares its row or column, so the
		// base word is laid out along one straight line.
		assertEquals(base.length, fixed.size());
		int[] first = fixed.get(0);
		for (int i = 0; i < base.length; i++) {
			int[] at = fixed.get(i);
			assertEquals(base[i], at[2]);
			assertEquals(i, at[0] - first[0] + at[1] - first[1]);
			assertTrue(at[0] == first[0] || at[1] == first[1]);
		}
	}

	@Test
	public void saveFileKeepsTheLettersAndBlanksWrongOnesInErrorMode() throws Exception {
		startGame(KEY);
		GameBox box = MyApp.mGameBox;
		int[] free = freeCell(KEY);
		int wrong = otherLetter(free[2]);
		box.mCross.setFocus(free[0], free[1], true);
		box.mCross.setKey(wrong);
		// otherLetter of table key 7's true letter gives a letter that is wrong for that key.
		int tableWrong = otherLetter(box.mTable.poles[7].getTrueLetter());
		box.mTable.setFocus(7, true);
		box.mTable.setKey(tableWrong);
		box.saveGame();
		String save = MyApp.FILES_DIR + MyApp.SAVE_FILE;
		// Reloading the puzzle first clears the board, so the letters checked next can only come
		// from the save file.
		box.loadCross(G.readTXTFileB(MyApp.getApp(), KEY), false);
		box.loadSavedGame(save);
		assertEquals(wrong, cell(free[0], free[1]).getCurLetter());
		assertEquals(tableWrong, box.mTable.poles[7].getCurLetter());

		// In error mode the save blanks wrong letters to -1 in both the grid and the table, while
		// table key 0 keeps the base word's first letter.
		box.setShowErrorsRezim(true);
		box.saveGame();
		box.loadSavedGame(save);
		assertEquals(-1, cell(free[0], free[1]).getCurLetter());
		assertEquals(-1, box.mTable.poles[7].getCurLetter());
		assertEquals(box.mCross.getBaseWord()[0], box.mTable.poles[0].getCurLetter());
	}
}
