/*
 * Base class for the Robolectric tests: before each test it restores MyApp's static game state,
 * and after each test it cancels the game's ad timer. It also opens screens, sends touches and
 * taps, finds the positions of tools and keys, reads the shipped puzzle assets and answers
 * dialogs. Screen positions come from the live GameBox's Scale, scroll and sizes, so cellXY,
 * tapTool and freeCell work only once a game is open. idle only moves the main looper's clock
 * forward, while waitFor also sleeps for real so that other threads can make progress.
 */
package com.calteno.keyword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.angle.G;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared set-up: MyApp's static state lives on between tests, so each test starts from empty
 * settings, no game objects and the puzzle list loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	@Before
	public void resetState() throws InterruptedException {
		// join waits for the thread that builds the puzzle list, so no test reads a list that is
		// only half built.
		MyApp.formKeywordList.join();
		MyApp.mGameUI = null;
		MyApp.mGameBox = null;
		MyApp.mOptionsUI = null;
		MyApp.globalTable = null;
		MyApp.MinGlobalResult = 0;
		MyApp.saveToGlobal = false;
		// Skins and Param are read again from the prefs, which are empty at the start of each
		// test.
		MyApp.initSkins(prefs());
		Param.initParam(prefs());
	}

	/** Robolectric does not pause the test's game screen, whose ad timer would run on into later tests. */
	@After
	public void stopAdTimer() {
		// cancel stops a timer that the previous game screen left running.
		if (GameActivity.timer != null)
			GameActivity.timer.cancel();
	}

	static SharedPreferences prefs() {
		return MyApp.getApp().getSharedPreferences(MyApp.GAME_PREF, 0);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets background threads and timers run, idling the main looper, until done or 8 seconds pass. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 80 rounds, each a 100 ms real sleep plus 10 ms of looper time. A condition that
		// stays false returns quietly after about 8 seconds, and the caller's asserts then report
		// the failure.
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle(10);
		}
	}

	static SQLiteDatabase db() {
		return MyApp.getApp().openOrCreateDatabase(MyApp.DATABASE_NAME, 0, null);
	}

	/** Opens the game screen as MainMenu.startNewGame hands it over. */
	static ActivityController<GameActivity> startGame(String key) {
		// commit writes synchronously, so the key and the new-game status are stored before the
		// activity reads them.
		prefs().edit().putString(MyApp.GAME_PREF_KEY_NUMBER, key).putString(MyApp.GAME_PREF_GAME_STATUS, MyApp.GAME_STATUS_NEW_GAME).commit();
		return openGame();
	}

	/** Opens the game screen in the state that the settings name. */
	static ActivityController<GameActivity> openGame() {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// idle(100) runs the work the start-up posts before the test reads the game.
		idle(100);
		return game;
	}

	static void touch(Activity activity, int action, float x, float y, long downTime, long eventTime) {
		// One pointer at (x, y) with meta state 0; the caller chooses the times, so drags and long
		// presses can be built.
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, y, 0));
	}

	/** A plain tap, too slow to count as the first of a double tap. */
	static void tap(Activity activity, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(activity, MotionEvent.ACTION_DOWN, x, y, t, t);
		touch(activity, MotionEvent.ACTION_UP, x, y, t, t + 300);
		// idle(400) runs any delayed handling the tap posts before the next step.
		idle(400);
	}

	/** Taps the tools line button with this tag, found by the tools line's own hit test. */
	static void tapTool(Activity activity, int tag) {
		// Only x = 1 is scanned, for y from 1 to 999, so a tool is found only where the tools line
		// reaches the left edge; the first matching pixel is tapped.
		for (int y = 1; y < 1000; y++)
			if (MyApp.mGameBox.mToolsLine.checkClick(1, y) == tag) {
				tap(activity, 1, y);
				return;
			}
		throw new AssertionError("no tool " + tag);
	}

	static void tapKey(Activity activity, int index) {
		// The tap lands 2 px inside the key from its mPosition.
		tap(activity, MyKeyboard.letters[index].mPosition.mX + 2, MyKeyboard.letters[index].mPosition.mY + 2);
	}

	/** The middle of grid cell (ix, iy) on the screen. */
	static float[] cellXY(int ix, int iy) {
		GameBox box = MyApp.mGameBox;
		// Cells are 128 px × Scale, start 8 px past the tools column and the table strip, and move
		// with the scroll. With Scale 0.5, ToolsSize 100, TableSize 80 and no scroll, cell (1, 2)
		// is at (100 + 8 + 96, 80 + 8 + 160) = (204, 248).
		float size = 128 * box.Scale;
		return new float[] { box.scrollX + box.ToolsSize + 8 + (ix + 0.5f) * size, box.scrollY + box.TableSize + 8 + (iy + 0.5f) * size };
	}

	/** The letter code of grid cell (ix, iy) in a shipped puzzle, 0 for a black cell. */
	static int puzzleLetter(String key, int ix, int iy) {
		byte[] data = G.readTXTFileB(MyApp.getApp(), key);
		// The grid follows a 64-byte header one ix at a time, with data[1] - '0' cells each, and
		// each letter is stored as 64 plus its code. The asset is read again on every call.
		return data[64 + ix * (data[1] - '0') + iy] - 64;
	}

	/** A letter cell in the visible top-left corner whose letter is not in the base word. */
	static int[] freeCell(String key) {
		for (int ix = 0; ix < 5; ix++)
			for (int iy = 0; iy < 7; iy++) {
				int letter = puzzleLetter(key, ix, iy);
				boolean inBase = false;
				for (int b : MyApp.mGameBox.mCross.getBaseWord())
					inBase |= b == letter;
				if (letter > 0 && !inBase)
					return new int[] { ix, iy, letter };
			}
		throw new AssertionError("no free cell");
	}

	/** The game's grid cell (ix, iy). */
	static PoleChar cell(int ix, int iy) throws Exception {
		// poles is private to Cross, so it is read by reflection as a Pole grid indexed [ix][iy],
		// whose letter cells are PoleChar.
		Field poles = Cross.class.getDeclaredField("poles");
		poles.setAccessible(true);
		return (PoleChar) ((Pole[][]) poles.get(MyApp.mGameBox.mCross))[ix][iy];
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String dialogTitle() {
		return shadowOf(latestDialog()).getTitle().toString();
	}

	static void answerDialog(int button) {
		latestDialog().getButton(button).performClick();
		idle(10);
	}

	/** The class name of the screen that this activity started last. */
	static String started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next one;
		// when none is left it returns null and this throws NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static String string(int id) {
		return MyApp.getApp().getString(id);
	}
}
