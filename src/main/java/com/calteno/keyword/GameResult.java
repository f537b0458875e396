/*
 * Shows the end-of-game score screen. onCreate sizes the views and calls initResults, which reads
 * the finished game's figures from the game preferences, adds one row per bonus or penalty, and
 * turns the summed percentages into the final score. canSaveResult then checks the local records
 * table and the global threshold, and the save button is hidden when neither target is open. The
 * save dialog collects a name and a local-only flag; saveResult then writes a local database row
 * and, unless local-only is checked, posts the score from a background thread. The activity
 * registers itself in MyApp.actGameRusult for navigation and clears that reference on destroy.
 */
package com.calteno.keyword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.angle.G;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GameResult extends Activity
{
	/**
	 * Final score computed by initResults and read by canSaveResult and saveResult, so initResults
	 * must run before either of them.
	 */
	private int score;
	/**
	 * Both flags are set by canSaveResult, and saveResult uses them to pick which targets to
	 * write.
	 */
	private boolean canSaveLocal = false;
	private boolean canSaveGlobal = false;

	/**
	 * These are assigned only when onCreateDialog builds the save dialog, and saveResult reads
	 * them, so saving depends on that dialog having been created.
	 */
	private CheckBox cbLocalOnly;
	private EditText ed;

	public Button butSaveResult;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.result);

		// Registers this instance so the click handlers and MyApp.startNewActivity can refer to
		// it, and onDestroy resets it to null.
		MyApp.actGameRusult = this;

		TextView tv;

		tv = (TextView) findViewById(R.id.result_title);
		tv.setTextSize(MyApp.FONT_SIZE1);

		tv = (TextView) findViewById(R.id.result1_1);
		tv.setTextSize(MyApp.FONT_SIZE2);
		tv = (TextView) findViewById(R.id.result1_2);
		tv.setTextSize(MyApp.FONT_SIZE2);

		tv = (TextView) findViewById(R.id.result2_1);
		tv.setTextSize(MyApp.FONT_SIZE2);
		tv = (TextView) findViewById(R.id.result2_2);
		tv.setTextSize(MyApp.FONT_SIZE2);

		tv = (TextView) findViewById(R.id.result3);
		tv.setTextSize(MyApp.FONT_SIZE3);

		Button butMainMenu;
		butMainMenu = (Button) findViewById(R.id.MainMenu);
		butMainMenu.setWidth(MyApp.BUTTON_WIDTH);
		butMainMenu.setHeight(MyApp.BUTTON_HEIGHT);
		butMainMenu.setTextSize(MyApp.BUTTON_FONT_SIZE);
		butMainMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deleting the save file ends the game, and onResume treats a missing file as the
				// signal to leave for the main menu.
				G.deleteFile(MyApp.FILES_DIR + MyApp.SAVE_FILE);
				
				MyApp.startNewActivity(MyApp.actGameRusult, MyApp.ACTIVITY_MAIN_MENU);				
			}
		});

		Button butShowErrors;
		butShowErrors = (Button) findViewById(R.id.ShowError);
		butShowErrors.setWidth(MyApp.BUTTON_WIDTH);
		butShowErrors.setHeight(MyApp.BUTTON_HEIGHT);
		butShowErrors.setTextSize(MyApp.BUTTON_FONT_SIZE);
		butShowErrors.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Goes back to the game screen and keeps the save file, so the finished game can
				// still be viewed.
				MyApp.startNewActivity(MyApp.actGameRusult, MyApp.ACTIVITY_GAME);
			}
		});

		butSaveResult = (Button) findViewById(R.id.SaveResult);
		butSaveResult.setWidth(MyApp.BUTTON_WIDTH);
		butSaveResult.setHeight(MyApp.BUTTON_HEIGHT);
		butSaveResult.setTextSize(MyApp.BUTTON_FONT_SIZE);
		butSaveResult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On first use, showDialog obtains the dialog through onCreateDialog.
				showDialog(MyApp.DIALOG_SAVE_RESULT);
			}
		});

		FrameLayout fl;
		fl = (FrameLayout) findViewById(R.id.FrameS);
		// Keeps the frame at least 5 pixels taller than a button.
		fl.setMinimumHeight(MyApp.BUTTON_HEIGHT + 5);

		// This must come after butSaveResult is assigned, because initResults may hide that
		// button.
		initResults();

		if (MyApp.USE_MAIN_FONT)
		{
			ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
			G.setAppFont(mContainer, MyApp.mFont);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no save file present this screen has no game to show, so it leaves for the main
		// menu.
		if( G.fileExists(MyApp.FILES_DIR + MyApp.SAVE_FILE) == false ) 
			MyApp.startNewActivity(MyApp.actGameRusult, MyApp.ACTIVITY_MAIN_MENU);
	}

	/**
	 * Builds one horizontal row with the label in FONT_COLOR1 at its natural width and the value
	 * in FONT_COLOR2. The value takes the full width and is right-aligned, so values line up at
	 * the right edge.
	 */
	public void addOneLine(LinearLayout rash, String str1, String str2) {
		LinearLayout ll = new LinearLayout(this);

		int lHeight = ViewGroup.LayoutParams.WRAP_CONTENT; //LayoutParams: android:layout_height=wrap_content
		int lWidth = ViewGroup.LayoutParams.MATCH_PARENT; //LayoutParams: android:layout_width=fill_parent

		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView myText1 = new TextView(this);
		myText1.setTextColor(MyApp.FONT_COLOR1);
		myText1.setTextSize(MyApp.FONT_SIZE3);
		myText1.setText(str1);

		TextView myText2 = new TextView(this);
		myText2.setTextColor(MyApp.FONT_COLOR2);
		myText2.setTextSize(MyApp.FONT_SIZE3);
		myText2.setGravity(Gravity.RIGHT);
		myText2.setText(str2);

		ll.addView(myText1);
		ll.addView(myText2, new LinearLayout.LayoutParams(lWidth, lHeight));

		rash.addView(ll);
	}

	/**
	 * Collects every adjustment as a percentage in plus, one row each in rash, then derives score
	 * = round(baseScore * (1 + plus / 100)).
	 */
	public void initResults() {
		float plus = 0;
		SharedPreferences GameSettings = getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);
		SharedPreferences.Editor settings = GameSettings.edit();

		int type = GameSettings.getInt(MyApp.PARAM_KEYWORD_TYPE, 0);
		int crossSize = GameSettings.getInt(MyApp.PARAM_CROSS_SIZE, 0);
		int fullSolved = GameSettings.getInt(MyApp.PARAM_FULL_SOLVED, 0);
		int randomBonus = GameSettings.getInt(MyApp.PARAM_RANDOM_BONUS, 0);

		int baseScore;

		// The base score depends on the game type, and any type other than the two listed gets
		// 1000.
		switch (type) {
		case Param.KEYWORD_PRIODETIY:
			baseScore = 950;
			break;
		case Param.KEYWORD_FAST_KEYWORD:
			baseScore = 900;
			break;
		default:
			baseScore = 1000;
		}

		LinearLayout rash = (LinearLayout) findViewById(R.id.rash);

		addOneLine(rash, MyApp.r.getString(R.string.result4), Integer.toString(baseScore));

		// The completion percentage counts as a bonus of the same number of percent, and it is
		// also shown in result1_2.
		float procent = GameSettings.getFloat(MyApp.PARAM_PROCENT, 0);
		addOneLine(rash, MyApp.r.getString(R.string.result5), String.format(" +%3.1f", procent) + "%");

		TextView tv;
		tv = (TextView) findViewById(R.id.result1_2);
		tv.setText(String.format(" %3.1f", procent) + "%");

		plus += procent;


		if (Param.needBaseWord(type)) {
			// An unset length defaults to 5, and lengths outside 3 to 7 leave lenPlus at 0 but
			// still add a row.
			int len = GameSettings.getInt(MyApp.PARAM_BASE_WORD_LEN, 5);
			int lenPlus = 0;
			switch (len) {
			case 3:
				lenPlus = 20;
				break;
			case 4:
				lenPlus = 10;
				break;
			case 5:
				lenPlus = 0;
				break;
			case 6:
				lenPlus = -5;
				break;
			case 7:
				lenPlus = -10;
				break;
			}

			// Only a positive value needs an explicit plus sign; zero shows as "0%" and negatives
			// carry their own minus sign.
			if (lenPlus > 0) {
				addOneLine(rash, String.format(MyApp.r.getString(R.string.result6), len), "+" + Integer.toString(lenPlus) + "%");
			} else {
				addOneLine(rash, String.format(MyApp.r.getString(R.string.result6), len), Integer.toString(lenPlus) + "%" );
			}

			plus += lenPlus;
		}

		int digTypeDop = 0;
		// Param.DIG_TYPE is read as a static value, not from the preferences; standard digits and
		// unlisted types add nothing and add no row.
		switch (Param.DIG_TYPE) {
		case Param.DIG_TYPE_STANDART:
			digTypeDop = 0; break;
		case Param.DIG_TYPE_ROME:
			digTypeDop = 5; break;
		case Param.DIG_TYPE_PEOPLES:
			digTypeDop = 15; break;
		case Param.DIG_TYPE_SYMBOLS:
			digTypeDop = 7; break;
		case Param.DIG_TYPE_MAYA:
			digTypeDop = 10; break;
		case Param.DIG_TYPE_ZNAKI:
			digTypeDop = 10; break;
		}
		if (digTypeDop != 0) {
			addOneLine(rash, MyApp.r.getString(R.string.result11), "+"+Integer.toString(digTypeDop) + "%" );
			plus += digTypeDop;
		}

		// GAME TIME
		long normalTime = 16 * 60 * 1000;// 16 min
		long gameTime = GameSettings.getLong(MyApp.PARAM_GAME_TIME, 0);
		
		// Fast mode halves the reference time to 8 minutes.
		if (type == Param.KEYWORD_FAST_KEYWORD) {
			normalTime = normalTime / 2;
		}
		// The time bonus needs at least 75 percent completion and a finish under the reference
		// time, and each 30 seconds saved adds 1 percent. For example, finishing in 10 of 16
		// minutes saves 360000 ms, which gives +12.0%.
		if (procent >= 75 && gameTime < normalTime) {
			float gamePlus = (normalTime - gameTime) / 30000.0f;
			addOneLine(rash, String.format(MyApp.r.getString(R.string.result13), G.timeToStr(normalTime - gameTime, true)),  String.format(" +%3.1f", gamePlus) + "%");
			plus += gamePlus;
		}

		// Each error flag costs 5 percent, so both flags together give -10%.
		int errPlus = 0;
		boolean error1 = GameSettings.getBoolean(MyApp.PARAM_ERROR1, false);
		if (error1) {
			errPlus += -5;
		}
		boolean error2 = GameSettings.getBoolean(MyApp.PARAM_ERROR2, false);
		if (error2) {
			errPlus += -5;
		}

		if (errPlus != 0) {
			addOneLine(rash, MyApp.r.getString(R.string.result7),  Integer.toString(errPlus) + "%");
			plus += errPlus;
		}

		int hintCount = GameSettings.getInt(MyApp.PARAM_GET_HINT_COUNT, 0);
		if (hintCount != 0) {
			// Each hint costs 20 percent, so 3 hints give -60%.
			int hintMinus = hintCount * (-20);
			addOneLine(rash, String.format(MyApp.r.getString(R.string.result12), hintCount),  " " + Integer.toString(hintMinus) +"%");
			plus += hintMinus;
		}
		

		if (fullSolved > 0) {
			// fullSolved is capped at 500, and each unit is worth a tenth of a percent, so this
			// bonus never exceeds +50.0%.
			if( fullSolved > 500 ) {
				fullSolved = 500;
			}
			float fs = fullSolved / 10.0f;

			addOneLine(rash, MyApp.r.getString(R.string.result17), String.format(" +%3.1f", fs) + "%");
			plus += fs;
		}
		
		if( randomBonus > 0 ) {
			// Also a tenth of a percent per unit, but with no cap.
			float fs = randomBonus / 10.0f;

			addOneLine(rash, MyApp.r.getString(R.string.result16), String.format(" +%3.1f", fs) + "%");
			plus += fs;
		}
		
		// For example, base 1000 with 80% completion, base word length 4 (+10) and two hints (-40)
		// gives plus = 50, so score = round(1000 * 1.5) = 1500. A total below -100% would go
		// negative and is clamped to 0.
		score = Math.round(baseScore * (1.0f + plus / 100.0f));
		if (score < 0)
			score = 0;

		tv = (TextView) findViewById(R.id.result2_2);
		tv.setText(" " + Integer.toString(score));
		
		//Check result
		boolean isSave = GameSettings.getBoolean(MyApp.PARAM_RESULT_IS_SAVE, false); 
		// A result already saved for this game hides the button; otherwise it stays only if a
		// local or global save is allowed.
		if (isSave) {
			butSaveResult.setVisibility(View.GONE);
		} else {
			canSaveResult();
			if (!canSaveLocal && !canSaveGlobal) {
				butSaveResult.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//-----------------------RESULTS TABLE---------------------------------

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog D0 = null;
		String[] opt_var = { MyApp.r.getString(R.string.savRes4) };

		switch (id) {
		// Dialog creation for the save-result id; any other id returns null.
		case MyApp.DIALOG_SAVE_RESULT: { // SAVE the RESULT
			AlertDialog.Builder savResult;

			savResult = new AlertDialog.Builder(this);
			savResult.setTitle(MyApp.r.getString(R.string.savRes0));
			savResult.setMessage(MyApp.r.getString(R.string.savRes1));

			// считываем служебные данные
			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(R.layout.saveresult, null);

			savResult.setView(view);

			SharedPreferences GameSettings = getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);

			// cb to set/unset Flag 'Save to local only'
			boolean rs = GameSettings.getBoolean(MyApp.GAME_PREF_SAVE_RESULT_LOCAL_ONLY, false);
			cbLocalOnly = (CheckBox) view.findViewById(R.id.cbLocalOnly);
			cbLocalOnly.setChecked(rs);

			String fio = GameSettings.getString(MyApp.GAME_PREF_PLAYER_NAME, "");
			ed = (EditText) view.findViewById(R.id.edFIO);
			ed.setText(fio);     

			savResult.setPositiveButton(MyApp.r.getString(R.string.savRes2), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					saveResult();
				}
			});

			// Cancel only dismisses the dialog and stores nothing.
			savResult.setNegativeButton(MyApp.r.getString(R.string.savRes3), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
				}
			});
			// Android's managed dialogs keep the created instance for later showDialog calls, so
			// cbLocalOnly and ed keep referring to these views.
			D0 = savResult.create();
			break;
		}
		}
		return D0;
	}

	//-----------------------RESULTS TABLE---------------------------------
	public void canSaveResult() {
		canSaveLocal = false;
		canSaveGlobal = false;

		// --- LOCAL ---
		SQLiteDatabase myDatabase = getApplicationContext().openOrCreateDatabase(MyApp.DATABASE_NAME, MODE_PRIVATE, null);
		String[] col = { MyApp.DB_REC_ID, MyApp.DB_REC_SCORE };
		// The LIMIT clause rides in the order string after sorting, so moveToLast lands on the
		// lowest of the top 25 scores.
		String order = "score DESC LIMIT 25";
		String where = "";
		Cursor myResult = myDatabase.query(MyApp.DATABASE_REC_TABLE, col, where, null, null, null, order);
		if (myResult.moveToLast() == true) {
			// While the table holds fewer than DB_MAX_REC_LOCAL rows there is room; otherwise the
			// new score must strictly beat that lowest score, read from column 1 (the score
			// column).
			if (myResult.getCount() < MyApp.DB_MAX_REC_LOCAL) {
				canSaveLocal = true;
			} else {
				int res_score = myResult.getInt(1);
				if (score > res_score) {
					canSaveLocal = true;
				}
			}
		} else {
			// Таблица вообще пустая 
			canSaveLocal = true;
		}

		myResult.close();
		myDatabase.close();

		// --- GLOBAL ---
		canSaveGlobal = score > MyApp.MinGlobalResult;
	}

	public void saveResult() {

		// The name is trimmed, so a name of only spaces counts as empty below.
		String fio = ed.getText().toString().trim();

		SharedPreferences GameSettings = getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);
		SharedPreferences.Editor settings = GameSettings.edit();

		boolean rs = cbLocalOnly.isChecked();
		settings.putBoolean(MyApp.GAME_PREF_SAVE_RESULT_LOCAL_ONLY, rs);
		settings.putString(MyApp.GAME_PREF_PLAYER_NAME, fio);

		// Committing first keeps the name and flag stored even when an empty name stops the save.
		settings.commit();

		// With an empty name nothing is saved and the button stays visible, so the player can
		// retry.
		if (fio.equals("")) {
			Toast t = Toast.makeText(getBaseContext(), MyApp.r.getString(R.string.errMess1), Toast.LENGTH_LONG);
			t.show();
		} else {

			// save local
			if (canSaveLocal) {

				SQLiteDatabase myDatabase = getApplicationContext().openOrCreateDatabase(MyApp.DATABASE_NAME, MODE_PRIVATE, null);
				ContentValues newValues = new ContentValues();
				newValues.put(MyApp.DB_REC_FIO, fio);
				newValues.put(MyApp.DB_REC_SCORE, score);
				myDatabase.insert(MyApp.DATABASE_REC_TABLE, null, newValues);
				myDatabase.close();
			}

			// save GLOBAL
			if (canSaveGlobal && rs== false) {
				postData(fio, score); 
			}


			// NO save AGAIN for this game
			butSaveResult.setVisibility(View.GONE);
			
			// This flag makes initResults hide the save button if the screen is rebuilt for the
			// same game.
			settings.putBoolean(MyApp.PARAM_RESULT_IS_SAVE, true);
			settings.commit();

		}
	}

	/**
	 * Runs the HTTP request on a new thread, since Android forbids network calls on the main
	 * thread. The form has three fields: the name passed through G.mySpecialCode, the score, and
	 * G.cSum of that encoded name and the score. MyApp.saveToGlobal is set only when execute
	 * returns without an exception.
	 */
	public void postData(final String fio, final int score) {
		// Create a new HttpClient and Post Header
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("http://scores.example/keywords_save.php");

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					String fioS = G.mySpecialCode(fio);
					nameValuePairs.add(new BasicNameValuePair("fio", fioS));
					nameValuePairs.add(new BasicNameValuePair("score", Integer.toString(score)));
					nameValuePairs.add(new BasicNameValuePair("csum", Integer.toString(G.cSum(fioS, score))));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					httpclient.execute(httppost);
					MyApp.saveToGlobal = true;
				} catch (ClientProtocolException cpe) {
				} catch (IOException ioe) {
				}
			}
		});
		t.start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the release of Back is acted on; it returns to the game screen and reports the
		// event as consumed, while every other event returns false.
		boolean keyUp = false;

		if( event.getAction() == KeyEvent.ACTION_UP)
		{
			switch (event.getKeyCode())
			{
				case KeyEvent.KEYCODE_BACK:		
					MyApp.startNewActivity(MyApp.actGameRusult, MyApp.ACTIVITY_GAME);
					keyUp = true;
					break;
			}
		}

		return keyUp;
	}

	//~ Activity's methods ---------------------------------------------------------------------------------------------

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Clears the static reference so no handler reaches this destroyed activity through MyApp.
		MyApp.actGameRusult  = null;
	}

}
