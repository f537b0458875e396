/*
 * Checks the records screens and the result screen under Robolectric. Local rows are inserted
 * straight into the database, and global results are posted to a RecordsServer on port 80 whose
 * lines the game downloads. showRecords commits the table type before MainMenu3 is built, and
 * shownTable waits for the finished table. showResult writes a one-byte save file and reloads
 * Param from preferences before building GameResult, so the score tests commit their preferences
 * first.
 */
package com.calteno.keyword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.angle.G;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import records.RecordsServer;

public class RecordsTest extends GameTestBase {
	static RecordsServer server;

	/** A records server stand-in with no lines yet, where the game's URLs lead. */
	static void freshServer() throws IOException {
		// The old server must release port 80 before the new one binds it; otherwise the bind
		// fails with the address already in use.
		if (server != null)
			server.stop();
		server = new RecordsServer(80);
	}

	/** Posts a result the way GameResult.postData does. */
	static void post(String fio, int score) throws IOException {
		// The csum value is G.cSum of the coded name and the score, not of the plain name.
		// RecordsServer.save recomputes G.cSum from the fio field it receives and answers 400 when
		// the two differ.
		String code = G.mySpecialCode(fio);
		HttpURLConnection connection = (HttpURLConnection) new URL("http://scores.example/keywords_save.php").openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(("fio=" + code + "&score=" + score + "&csum=" + G.cSum(code, score)).getBytes());
		}
		// Reading the response code sends the request and waits for the answer, so the line is
		// stored before the test goes on.
		assertEquals(200, connection.getResponseCode());
	}

	static void addLocal(String fio, int score) {
		ContentValues values = new ContentValues();
		values.put(MyApp.DB_REC_FIO, fio);
		values.put(MyApp.DB_REC_SCORE, score);
		db().insert(MyApp.DATABASE_REC_TABLE, null, values);
	}

	static TableLayout shownTable(MainMenu3 records) throws InterruptedException {
		LinearLayout holder = records.findViewById(R.id.RecordTable);
		// A child alone is not enough, because a global table is loaded in the background while
		// inetLoader is set. The table is read only once no download is running.
		waitFor(() -> holder.getChildCount() > 0 && records.inetLoader == null);
		return (TableLayout) holder.getChildAt(0);
	}

	/**
	 * Row and column are zero-based child indexes. As the tests read them, column 0 holds the
	 * place, 1 the name and 2 the score.
	 */
	static String text(TableLayout table, int row, int column) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	/**
	 * The type is committed before the activity is built so that MainMenu3 opens on it; in these
	 * tests 0 is the local table and 1 the global one.
	 */
	static MainMenu3 showRecords(int type) {
		prefs().edit().putInt(MyApp.GAME_PREF_RECORD_TYPE, type).commit();
		return Robolectric.buildActivity(MainMenu3.class).setup().get();
	}

	@Test
	public void localTableShowsTheTop25() throws Exception {
		for (int i = 1; i <= 30; i++)
			addLocal("Игрок " + i, i * 10);
		TableLayout table = shownTable(showRecords(0));
		// Scores run from 10 to 300 and only the best 25 show, so row 0 is place 1 with 300 points
		// and row 24 holds 300 - 24 * 10 = 60.
		assertEquals(25, table.getChildCount());
		assertEquals("1", text(table, 0, 0));
		assertEquals("Игрок 30", text(table, 0, 1));
		assertEquals("60", text(table, 24, 2));
	}

	@Test
	public void globalTableIsCachedAndReloadedOnRequestOrAfterFourHours() throws Exception {
		freshServer();
		post("Анна", 1500);
		post("Борис", 1700);
		MainMenu3 records = showRecords(1);
		TableLayout table = shownTable(records);
		assertEquals(MyApp.globalTable, table);
		assertEquals("Борис", text(table, 0, 1));
		assertEquals("1500", text(table, 1, 2));

		post("Вера", 1600);
		records.changeRecordType(false);
		assertEquals(table, shownTable(records));
		// Moving the last load time to 4 * 3600000 ms plus 1 before now makes the cache just too
		// old, so the next switch downloads all three lines.
		prefs().edit().putLong(MyApp.GAME_PREF_LAST_LOAD_GLOBAL_TABLE, System.currentTimeMillis() - 4 * 3600000L - 1).commit();
		records.changeRecordType(false);
		assertEquals(3, shownTable(records).getChildCount());
		MyApp.globalTable = null;
		records.changeRecordType(false);
		assertNotNull(shownTable(records));
	}

	@Test
	public void tablesComeBackAfterAPause() throws Exception {
		freshServer();
		post("Анна", 1500);
		prefs().edit().putInt(MyApp.GAME_PREF_RECORD_TYPE, 1).commit();
		// The server's answer waits while the test holds its list, so the pause cancels a running download.
		Field lines = RecordsServer.class.getDeclaredField("lines");
		lines.setAccessible(true);
		ActivityController<MainMenu3> screen;
		// lines is private, hence the reflection. Holding its monitor blocks the server's table
		// handler, which reads the list under the same lock, so the download is still running when
		// the screen pauses and resumes.
		synchronized (lines.get(server)) {
			screen = Robolectric.buildActivity(MainMenu3.class).setup();
			assertNotNull(screen.get().inetLoader);
			screen.pause().resume();
		}
		TableLayout table = shownTable(screen.get());
		assertEquals("Анна", text(table, 0, 1));
		screen.pause().resume();
		assertEquals(table, ((LinearLayout) screen.get().findViewById(R.id.RecordTable)).getChildAt(0));
	}

	@Test
	public void lowestGlobalScoreCountsOnlyForAFullTable() throws Exception {
		freshServer();
		for (int i = 0; i < 47; i++)
			post("Игрок" + i, 2000 + i);
		MainMenu3 records = showRecords(1);
		shownTable(records);
		// 47 results, 2000 to 2046, leave the table short of full, so the lowest global score
		// stays 0 and any result can qualify.
		assertEquals(0, MyApp.MinGlobalResult);
		post("Последний", 1000);
		// Passing true reloads at once without waiting for the cache to age. The 48th line fills
		// the table, and its 1000 becomes the lowest global score.
		records.changeRecordType(true);
		assertEquals(48, shownTable(records).getChildCount());
		assertEquals(1000, MyApp.MinGlobalResult);
	}

	static GameResult showResult() throws IOException {
		G.writeFile(new byte[1], MyApp.FILES_DIR + MyApp.SAVE_FILE);
		Param.initParam(prefs());
		return Robolectric.buildActivity(GameResult.class).setup().get();
	}

	static String score(GameResult result) {
		return ((TextView) result.findViewById(R.id.result2_2)).getText().toString().trim();
	}

	@Test
	public void scoreAddsEveryBonusAndPenalty() throws Exception {
		prefs().edit().putInt(MyApp.PARAM_KEYWORD_TYPE, 1).putInt(MyApp.PARAM_BASE_WORD_LEN, 3).putInt(MyApp.PARAM_DIG_TYPE, 2)
				.putFloat(MyApp.PARAM_PROCENT, 80).putLong(MyApp.PARAM_GAME_TIME, 8 * 60000).putBoolean(MyApp.PARAM_ERROR1, true)
				.putInt(MyApp.PARAM_GET_HINT_COUNT, 2).putInt(MyApp.PARAM_FULL_SOLVED, 30).putInt(MyApp.PARAM_RANDOM_BONUS, 150).commit();
		GameResult result = showResult();
		// 950 * (1 + (80 + 20 + 15 + 16 - 5 - 40 + 3 + 15) / 100)
		assertEquals("1938", score(result));
		assertEquals(9, ((LinearLayout) result.findViewById(R.id.rash)).getChildCount());

		// Keys not named here, such as PARAM_PROCENT at 80 and a game time of 8 minutes, keep
		// their values from the first step. The terms below sum to 115, so the total is 900 * 2.15
		// = 1935.
		prefs().edit().putInt(MyApp.PARAM_KEYWORD_TYPE, 2).putInt(MyApp.PARAM_BASE_WORD_LEN, 7).putInt(MyApp.PARAM_DIG_TYPE, 0)
				.putInt(MyApp.PARAM_GET_HINT_COUNT, 0).putInt(MyApp.PARAM_FULL_SOLVED, 900).putInt(MyApp.PARAM_RANDOM_BONUS, 0).commit();
		// 900 * (1 + (80 - 10 - 5 + 50) / 100): no time bonus past half of 16 minutes, full solves capped at 500
		assertEquals("1935", score(showResult()));

		prefs().edit().putInt(MyApp.PARAM_KEYWORD_TYPE, Param.KEYWORD_FULL_KEYWORD).putInt(MyApp.PARAM_GET_HINT_COUNT, 20).commit();
		assertEquals("0", score(showResult()));
	}

	@Test
	public void saveButtonShowsOnlyForAResultThatEntersATable() throws Exception {
		// 25 local rows at 2000 fill the local table, which shows 25 rows. With MinGlobalResult
		// also at 2000, the default result enters neither table and the button stays hidden.
		for (int i = 0; i < 25; i++)
			addLocal("Игрок", 2000);
		MyApp.MinGlobalResult = 2000;
		assertEquals(View.GONE, showResult().findViewById(R.id.SaveResult).getVisibility());
		MyApp.MinGlobalResult = 0;
		assertEquals(View.VISIBLE, showResult().findViewById(R.id.SaveResult).getVisibility());
		MyApp.MinGlobalResult = 2000;
		prefs().edit().putFloat(MyApp.PARAM_PROCENT, 100).commit();
		assertEquals(View.VISIBLE, showResult().findViewById(R.id.SaveResult).getVisibility());
		prefs().edit().putBoolean(MyApp.PARAM_RESULT_IS_SAVE, true).commit();
		assertEquals(View.GONE, showResult().findViewById(R.id.SaveResult).getVisibility());
	}

	@Test
	public void savedResultReachesTheLocalAndGlobalTables() throws Exception {
		freshServer();
		prefs().edit().putFloat(MyApp.PARAM_PROCENT, 50).commit();
		GameResult result = showResult();
		result.findViewById(R.id.SaveResult).performClick();
		((EditText) latestDialog().findViewById(R.id.edFIO)).setText("  ");
		// A name of two spaces is refused with the errMess1 toast, and the save button stays
		// visible so the player can try again.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(R.string.errMess1), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, result.butSaveResult.getVisibility());

		result.findViewById(R.id.SaveResult).performClick();
		((EditText) latestDialog().findViewById(R.id.edFIO)).setText("Иван Петров");
		assertFalse(((CheckBox) latestDialog().findViewById(R.id.cbLocalOnly)).isChecked());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, result.butSaveResult.getVisibility());
		assertTrue(prefs().getBoolean(MyApp.PARAM_RESULT_IS_SAVE, false));
		Cursor local = db().rawQuery("select fio, score from records", null);
		assertTrue(local.moveToFirst());
		assertEquals("Иван Петров", local.getString(0));
		assertEquals(score(result), local.getString(1));

		// The global post does not finish with the click, so the test waits for MyApp.saveToGlobal
		// before opening the records.
		waitFor(() -> MyApp.saveToGlobal);
		MainMenu3 records = showRecords(0);
		((Spinner) records.findViewById(R.id.RecordTableType)).setSelection(1);
		idle(10);
		TableLayout global = shownTable(records);
		assertEquals("Иван Петров", text(global, 0, 1));
		assertEquals(score(result), text(global, 0, 2));
	}

	@Test
	public void resultButtonsLeadOn() throws Exception {
		GameResult result = showResult();
		result.findViewById(R.id.ShowError).performClick();
		assertEquals(GameActivity.class.getName(), started(result));
		result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(GameActivity.class.getName(), started(result));
		result.findViewById(R.id.MainMenu).performClick();
		assertEquals(MainMenu.class.getName(), started(result));
		assertFalse(G.fileExists(MyApp.FILES_DIR + MyApp.SAVE_FILE));
	}
}
