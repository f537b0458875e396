/*
 * Robolectric tests for the menu screens: the puzzle list that start-up writes into the key_cross
 * table, choosing a new game by the size settings, the SQL filter built from the settings, the two
 * settings tabs and their help lists, the options screen, help and exit. Each test builds its
 * activities fresh and reads the results from the shared prefs, the database and the screens those
 * activities start.
 */
package com.calteno.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends GameTestBase {

	@Test
	public void startLoadsEveryPuzzleAndThenEnablesNewGame() throws Exception {
		// With prepareKeywors set, the menu opens with New Game disabled and labelled newgame1.
		MyApp.prepareKeywors = true;
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		Button newGame = menu.findViewById(R.id.NewGame);
		assertFalse(newGame.isEnabled());
		assertEquals(string(R.string.newgame1), newGame.getText().toString());
		MyApp.getApp().initResources();
		MyApp.formKeywordList.join();
		// The button turns on only through the main looper, so waitFor idles it after the list
		// thread has been joined.
		waitFor(newGame::isEnabled);
		assertTrue(newGame.isEnabled());
		assertEquals(string(R.string.newgame2), newGame.getText().toString());
		Cursor rows = db().rawQuery("select rnum, rx, ry, lcount from key_cross order by rnum", null);
		assertEquals(3, rows.getCount());
		// Three shipped puzzles by rnum: 1 and 2 are 13×13, 3 is 15×15, and each has an lcount
		// below 28.
		int[][] sizes = { { 1, 13, 13 }, { 2, 13, 13 }, { 3, 15, 15 } };
		for (int[] size : sizes) {
			rows.moveToNext();
			assertEquals(size[0], rows.getInt(0));
			assertEquals(size[1], rows.getInt(1));
			assertEquals(size[2], rows.getInt(2));
			assertTrue(rows.getInt(3) < 28);
		}
		assertNotNull(MyApp.mFont);
	}

	@Test
	public void newGamePicksAPuzzleOfTheChosenSize() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.NewGame).performClick();
		assertEquals(GameActivity.class.getName(), started(menu));
		// The chosen puzzle is marked iuse = 1, and its asset name is formKeywordName of its rnum.
		String key = prefs().getString(MyApp.GAME_PREF_KEY_NUMBER, "");
		assertTrue(key.equals("key_1.kru") || key.equals("key_2.kru"));
		Cursor used = db().rawQuery("select rnum from key_cross where iuse=1", null);
		assertEquals(1, used.getCount());
		used.moveToFirst();
		assertEquals(MyApp.formKeywordName(used.getInt(0)), key);

		openGame();
		assertEquals(13, MyApp.mGameBox.mCross.getRazX());
		int[] base = MyApp.mGameBox.mCross.getBaseWord();
		// Only the base word's cells start fixed, and table keys 0 upward hold its letters in
		// order.
		int fixed = 0;
		for (int ix = 0; ix < 13; ix++)
			for (int iy = 0; iy < 13; iy++)
				if (puzzleLetter(key, ix, iy) > 0 && cell(ix, iy).getIsFixLetter())
					fixed++;
		assertEquals(base.length, fixed);
		for (int i = 0; i < base.length; i++)
			assertEquals(base[i], MyApp.mGameBox.mTable.poles[i].getCurLetter());

		// Size setting 1 picks key_3.kru, the only 15×15 puzzle. Size 2 matches no puzzle, so an
		// err0 dialog shows; the intents were cleared first, so the null shows that nothing
		// started.
		prefs().edit().putInt(MyApp.PARAM_CROSS_SIZE, 1).commit();
		menu.findViewById(R.id.NewGame).performClick();
		assertEquals("key_3.kru", prefs().getString(MyApp.GAME_PREF_KEY_NUMBER, ""));
		prefs().edit().putInt(MyApp.PARAM_CROSS_SIZE, 2).commit();
		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.NewGame).performClick();
		assertEquals(string(R.string.err0), dialogTitle());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void puzzleFilterFollowsTheSettings() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		prefs().edit().putInt(MyApp.PARAM_KEYWORD_TYPE, 0).putInt(MyApp.PARAM_BASE_WORD_LEN, 7)
				.putInt(MyApp.PARAM_DIG_TYPE, 2).putInt(MyApp.PARAM_CROSS_SIZE, 3).commit();
		// Type 0, length 7, dig 2 and size 3 give d7>0, lcount<28 and 12×14. Type 1, length 3, dig
		// 3 and size 5 give lcount<33, 15×17, and iuse=0 when unused puzzles are asked for. The
		// full-keyword type with dig 1 and size 9 drops every clause.
		assertEquals("d7>0 AND lcount<28 AND rx=12 AND ry=14", menu.formWhereZapros(false));
		prefs().edit().putInt(MyApp.PARAM_KEYWORD_TYPE, 1).putInt(MyApp.PARAM_BASE_WORD_LEN, 3)
				.putInt(MyApp.PARAM_DIG_TYPE, 3).putInt(MyApp.PARAM_CROSS_SIZE, 5).commit();
		assertEquals("d3>0 AND lcount<33 AND rx=15 AND ry=17 AND iuse=0", menu.formWhereZapros(true));
		prefs().edit().putInt(MyApp.PARAM_KEYWORD_TYPE, Param.KEYWORD_FULL_KEYWORD)
				.putInt(MyApp.PARAM_DIG_TYPE, 1).putInt(MyApp.PARAM_CROSS_SIZE, 9).commit();
		assertEquals("", menu.formWhereZapros(false));
		assertEquals("iuse=0", menu.formWhereZapros(true));
	}

	@Test
	public void settingsTabSavesAndRestoresItsSpinners() {
		MainMenu1 tab = Robolectric.buildActivity(MainMenu1.class).setup().get();
		int[] ids = { R.id.GameType, R.id.BaseWord, R.id.DigType, R.id.CrossSize };
		// The spinner positions are stored as they are, except BaseWord, whose position 0 is saved
		// as length 3; a new tab shows the same picks again.
		int[] picks = { 2, 0, 4, 1 };
		for (int i = 0; i < ids.length; i++)
			((Spinner) tab.findViewById(ids[i])).setSelection(picks[i]);
		idle(10);
		assertEquals(2, prefs().getInt(MyApp.PARAM_KEYWORD_TYPE, -1));
		assertEquals(3, prefs().getInt(MyApp.PARAM_BASE_WORD_LEN, -1));
		assertEquals(4, prefs().getInt(MyApp.PARAM_DIG_TYPE, -1));
		assertEquals(1, prefs().getInt(MyApp.PARAM_CROSS_SIZE, -1));
		MainMenu1 again = Robolectric.buildActivity(MainMenu1.class).setup().get();
		for (int i = 0; i < ids.length; i++)
			assertEquals(picks[i], ((Spinner) again.findViewById(ids[i])).getSelectedItemPosition());
		assertHelp(again.getExpandableListAdapter(), R.array.helpCap1, R.array.helpRec1);
	}

	static void assertHelp(ExpandableListAdapter adapter, int caps, int recs) {
		String[] cap = MyApp.r.getStringArray(caps);
		String[] rec = MyApp.r.getStringArray(recs);
		assertEquals(cap.length, adapter.getGroupCount());
		for (int i = 0; i < cap.length; i++)
			assertEquals(rec[i].split("~").length, adapter.getChildrenCount(i));
	}

	@Test
	public void errorTabSavesItsCheckBoxes() {
		MainMenu2 tab = Robolectric.buildActivity(MainMenu2.class).setup().get();
		// Each click toggles a box and saves it at once: Error1 goes on and then off again, and
		// Error2 stays on in a new tab.
		tab.findViewById(R.id.Error1).performClick();
		assertTrue(prefs().getBoolean(MyApp.PARAM_ERROR1, false));
		tab.findViewById(R.id.Error2).performClick();
		tab.findViewById(R.id.Error1).performClick();
		assertFalse(prefs().getBoolean(MyApp.PARAM_ERROR1, true));
		MainMenu2 again = Robolectric.buildActivity(MainMenu2.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.Error2)).isChecked());
		assertHelp(again.getExpandableListAdapter(), R.array.helpCap2, R.array.helpRec2);
	}

	@Test
	public void optionsAreSavedAndUsedByTheNextGame() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		idle(100);
		int[] ids = { R.id.charSkin, R.id.tableSkin, R.id.notCharSkin, R.id.fontSkin, R.id.keyboardType, R.id.keyboardSize };
		int[] picks = { 5, 6, 0, 2, 1, 3 };
		Object letters = MyApp.mOptionsUI.slLetters.roTexture;
		for (int i = 0; i < ids.length; i++)
			((Spinner) options.findViewById(ids[i])).setSelection(picks[i]);
		idle(10);
		// charSkin is stored as it is, tableSkin reaches CHAR_TABLE_SKIN_INDEX, notCharSkin
		// position 0 is saved as 1, and fontSkin sets LETTER_SKIN. After the refresh the letter
		// texture is a new object.
		assertEquals(5, prefs().getInt(MyApp.GRAPH_CHAR, -1));
		assertEquals(6, MyApp.CHAR_TABLE_SKIN_INDEX);
		assertEquals(1, prefs().getInt(MyApp.GRAPH_NOT_CHAR, -1));
		assertEquals(2, MyApp.LETTER_SKIN);
		idle(100);
		assertFalse(OptionsUI.needRefreshLetterSkin);
		assertFalse(letters == MyApp.mOptionsUI.slLetters.roTexture);

		// UseMainFont switches the preview between mFont and another typeface and saves the
		// choice.
		options.findViewById(R.id.UseMainFont).performClick();
		assertTrue(prefs().getBoolean(MyApp.GRAPH_USE_MAIN_FONT, false));
		assertEquals(MyApp.mFont, ((TextView) options.findViewById(R.id.Preview)).getTypeface());
		options.findViewById(R.id.UseMainFont).performClick();
		assertFalse(MyApp.mFont.equals(((TextView) options.findViewById(R.id.Preview)).getTypeface()));

		options.findViewById(R.id.ReturnToGame).performClick();
		assertEquals(GameActivity.class.getName(), started(options));
		startGame("key_1.kru");
		// The keyboardType and keyboardSize picks, 1 and 3, reach the keyboard of the next game.
		assertEquals(1, MyApp.mGameBox.mKeyboard.getKeyboardType());
		assertEquals(3, MyApp.mGameBox.mKeyboard.getKeyboardScaleInd());
	}

	@Test
	public void helpListsTheThreeHelpPairsAndBackReturnsToTheGame() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Help shows the helpCap groups, a separator group named "------", and then the helpCap1
		// and helpCap2 groups; Back starts the game screen and finishes help.
		int first = MyApp.r.getStringArray(R.array.helpCap).length;
		ExpandableListAdapter list = help.getExpandableListAdapter();
		assertEquals(first + 1 + MyApp.r.getStringArray(R.array.helpCap1).length + MyApp.r.getStringArray(R.array.helpCap2).length,
				list.getGroupCount());
		assertEquals("------", ((java.util.Map<?, ?>) list.getGroup(first)).get("name"));
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(GameActivity.class.getName(), started(help));
		assertTrue(help.isFinishing());
	}

	@Test
	public void exitButtonsCloseEveryScreen() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// ExitGame finishes every open screen, help included, and the options Exit button does the
		// same for a menu that is open.
		menu.findViewById(R.id.ExitGame).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(help.isFinishing());

		MainMenu other = Robolectric.buildActivity(MainMenu.class).setup().get();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		options.findViewById(R.id.Exit).performClick();
		assertTrue(options.isFinishing());
		assertTrue(other.isFinishing());
	}
}
