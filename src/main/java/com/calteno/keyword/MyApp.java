/*
 * Application subclass that acts as the app's shared hub: it keeps itself in a static field, loads
 * the resources, the keyword list and the UI font at startup, and holds the static settings,
 * preference keys, database names and activity references that the rest of the app reads. The
 * app's onCreate runs initResources, which sets the static Resources field; initFontSizes reads
 * colors through that field, so it must run after startup. initSkins copies saved graphics choices
 * into the static skin fields. startNewActivity and closeAllActivity move between the five screens
 * through the tracked activity references.
 */
package com.calteno.keyword;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TableLayout;

import java.io.File;

public class MyApp extends Application {
	/**
	 * Set only in onCreate, so getApp returns null until the application has been created.
	 */
	private static MyApp myApp;

	public static MyApp getApp() {
		return myApp;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// The static instance is stored before initResources so code it reaches can already call
		// getApp.
		myApp = this;
		initResources();
	}

	@Override
	public final void onTerminate() {
		super.onTerminate();
	}

	@Override
	public final void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public final void initResources() {
		// Ends with a separator so a file name can be appended directly, e.g. FILES_DIR +
		// SAVE_FILE.
		FILES_DIR=getFilesDir()+File.separator;
		r = getResources();
		// The keyword list gets the application context, which outlives any single activity, and
		// is given it before start is called.
		formKeywordList = new FormKeywordsList();
		formKeywordList.setContext(getApplicationContext());
		formKeywordList.start();
		mFont = Typeface.createFromAsset(r.getAssets(), "fonts/calibri.ttf");		
		
	}

	public static int FONT_SIZE1 = 20;
	public static int FONT_SIZE2 = 16;
	public static int FONT_SIZE3 = 12;

	public static int FONT_COLOR1 = 0;
	public static int FONT_COLOR2 = 0;

	public static int BUTTON_WIDTH = 100;
	public static int BUTTON_HEIGHT = 40;
	public static int BUTTON_FONT_SIZE = 16;
	
	/**
	 * Picks one of four size tiers from the smaller screen side, so portrait and landscape give
	 * the same sizes; e.g. 480x800 has lSize 480, the third tier, giving FONT_SIZE1 28 and 220x70
	 * buttons, while 720x1280 falls to the last tier.
	 */
	public static void initFontSizes(int cScrWidth, int cScrHeight) {
		int lSize = Math.min(cScrWidth, cScrHeight);
		if (lSize <= 240) {
			FONT_SIZE1 = 20;
			FONT_SIZE2 = 15;
			FONT_SIZE3 = 11;
			
			BUTTON_FONT_SIZE=12;
			BUTTON_WIDTH=100;
			BUTTON_HEIGHT=30;
		} else if (lSize <= 320) {
			FONT_SIZE1 = 24;
			FONT_SIZE2 = 17;
			FONT_SIZE3 = 14;
			
			BUTTON_FONT_SIZE=15;
			BUTTON_WIDTH=150;
			BUTTON_HEIGHT=40;			

		} else if (lSize <= 480) {
			FONT_SIZE1 = 28;
			FONT_SIZE2 = 20;
			FONT_SIZE3 = 16;
			
			BUTTON_FONT_SIZE=18;
			BUTTON_WIDTH=220;
			BUTTON_HEIGHT=70;			
		} else {
			FONT_SIZE1 = 34;
			FONT_SIZE2 = 24;
			FONT_SIZE3 = 20;
			
			BUTTON_FONT_SIZE=22;
			BUTTON_WIDTH=270;
			BUTTON_HEIGHT=90;			
		}
		// Uses the static Resources field set in initResources; calling this before the
		// application has started leaves r null.
		FONT_COLOR1 = r.getColor(R.color.result1);
		FONT_COLOR2 = r.getColor(R.color.result2);
	}

	// Reads the graphics settings from the saved preferences
	public static final void initSkins(SharedPreferences mGameSettings) {
		// Each default here matches the starting value of its field below, so a key never saved
		// leaves that skin setting unchanged.
		CHAR_SKIN_INDEX = mGameSettings.getInt(GRAPH_CHAR, 2);
		NOT_CHAR_SKIN_INDEX = mGameSettings.getInt(GRAPH_NOT_CHAR, 11);
		CHAR_TABLE_SKIN_INDEX = mGameSettings.getInt(GRAPH_TABLE, 4);
		LETTER_SKIN = mGameSettings.getInt(GRAPH_LETTER, 0);
		KEYBOARD_SCALE_IND = mGameSettings.getInt(GRAPH_KEYBOARD_SCALE_IND, 0);
		KEYBOARD_TYPE = mGameSettings.getInt(GRAPH_KEYBOARD_TYPE, 0);
		USE_MAIN_FONT = mGameSettings.getBoolean(GRAPH_USE_MAIN_FONT, false);
	}

	// Настройки
	public static final String GAME_PREF = "KEYWORDS";

	public static final String GAME_PREF_CROSS_ISFOCUS = "CrossIsFocus";
	public static final String GAME_PREF_CROSS_FOCUSX = "CrossFocusX";
	public static final String GAME_PREF_CROSS_FOCUSY = "CrossFocusY";
	public static final String GAME_PREF_CROSS_SCALE = "CrossScale";
	public static final String GAME_PREF_CROSS_SCROLLX = "CrossScrollX";
	public static final String GAME_PREF_CROSS_SCROLLY = "CrossScrollY";

	public static final String GAME_PREF_TABLE_ISFOCUS = "TableIsFocus";
	public static final String GAME_PREF_TABLE_SCALE = "TableScale";
	public static final String GAME_PREF_TABLE_FOCUSX = "TableFocusX";
	public static final String GAME_PREF_TABLE_SCROLLX = "TableScrollX";

	public static final String GAME_PREF_LAST_LETTER = "LastLetter";
	public static final String GAME_PREF_KEY_NUMBER = "KeyNumber";

	public static final String GAME_PREF_GAME_STATUS = "GameStatus";
	public static final String GAME_PREF_PLAYER_NAME = "PlayerName";

	public static final String GAME_PREF_IS_KEYBOARD_VISIBLE = "IsKeyboardVisible";

	public static final String GAME_PREF_RECORD_TYPE = "RecordType";

	public static final String GAME_PREF_LAST_LOAD_GLOBAL_TABLE = "LastLoadGlobalTable";

	public static final String GAME_PREF_SAVE_RESULT_LOCAL_ONLY = "SaveResultLocalOnly";
	public static final String GAME_NEED_SHOW_REKL = "NeedShowRekl";

	public static final String GAME_STATUS_RESUME_GAME = "ResumeGame";
	public static final String GAME_STATUS_NEW_GAME = "NewGame";
	public static final String GAME_STATUS_SHOW_ERRORS = "ShowErrors";

	/**
	 * Screen codes accepted by startNewActivity; any other value opens no screen.
	 */
	public static final int ACTIVITY_MAIN_MENU = 0;
	public static final int ACTIVITY_HELP = 1;
	public static final int ACTIVITY_GAME = 2;
	public static final int ACTIVITY_OPTIONS = 3;
	public static final int ACTIVITY_GAMERESULT = 4;
	
	
	public static final String GRAPH_CHAR = "GraphCharSkin";
	public static final String GRAPH_NOT_CHAR = "GraphNotCharSkin";
	public static final String GRAPH_TABLE = "GraphTableSkin";
	public static final String GRAPH_LETTER = "GraphLetterSkin";
	public static final String GRAPH_KEYBOARD_SCALE_IND = "KeyboardScaleInd";
	public static final String GRAPH_KEYBOARD_TYPE = "KeyboardType";
	public static final String GRAPH_USE_MAIN_FONT = "UseMainFont";
	
	
	public static boolean KEYBOARD_ALPHA=false;
	
	public static int CHAR_SKIN_INDEX = 2;
	public static int CHAR_TABLE_SKIN_INDEX = 4;
	public static int NOT_CHAR_SKIN_INDEX = 11;
	public static int LETTER_SKIN = 0;
	public static int KEYBOARD_TYPE=0;
	public static int KEYBOARD_SCALE_IND=0;
	public static boolean USE_MAIN_FONT=false;
	public static final String SAVE_FILE = "save.txt";
	
	public static final int SPRITE_SIZE = 128;
	public static final int SPRITE_SIZE_TOOLS = 64;
	public static final int SPRITE_SMALL_SIZE = 16;
	
	public static final int SPRITE_CHARS_COUNT = 8;
	public static final int SPRITE_NOT_CHARS_COUNT = 18;

	/**
	 * Count of letters in the alphabet at the start of MyKeyboard.rusLetters; LETTERS_COUNT adds
	 * the seven control keys after them, and the wide space key sits at index LETTERS_COUNT.
	 */
	public static final int ABC_COUNT=33;
	public static final int LETTERS_COUNT=40;
	public static final int DOP_LETTERS_COUNT=1;
	
	public static final String DATABASE_NAME = "keywords.db";

	public static final String DATABASE_TABLE = "key_cross";
	public static final String DB_D3 = "d3";	
	public static final String DB_D4 = "d4";
	public static final String DB_D5 = "d5";
	public static final String DB_D6 = "d6";
	public static final String DB_D7 = "d7";
	
	public static final String DB_RX = "rx";
	public static final String DB_RY = "ry";
	public static final String DB_LCOUNT = "lcount";
	public static final String DB_USE = "iuse";
	public static final String DB_NUM = "rnum";
	public static final String DB_ID="_id";
	
	
	public static final int TOOLS_MINUS_SCALE=0;
	public static final int TOOLS_PLUS_SCALE=1;
	public static final int TOOLS_ABC=2;
	public static final int TOOLS_CHECK=3;
	public static final int TOOLS_TOOLS=4;
	public static final int TOOLS_QUESTION=5;
	public static final int TOOLS_LAST_LETTER=6;
	public static final int TOOLS_SPACE_LETTER=7;
	

	public static String FILES_DIR="";
	public static boolean DB_READY=false;


	public static GameUI mGameUI = null;
	public static OptionsUI mOptionsUI = null;

	public static GameBox mGameBox = null;
	public static Resources r = null;

	public static FormKeywordsList formKeywordList = null;
	
	/**
	 * Builds a keyword file name from its number, e.g. 5 gives "key_5.kru".
	 */
	public static String formKeywordName(int kwNum){
		return String.format("key_%d.kru",kwNum);
	}

	public static Typeface mFont = null;

	public static final String PARAM_RESULT_IS_SAVE = "ResultIsSave";
	public static final String PARAM_KEYWORD_TYPE = "KeywordType";
	public static final String PARAM_CROSS_SIZE = "CrossSize";
	public static final String PARAM_PROCENT = "ProcentResult";
	public static final String PARAM_BASE_WORD_LEN = "BaseWordLen";
	public static final String PARAM_GAME_TIME = "ParamGameTime";

	public static final String PARAM_ERROR1 = "ParamError1";
	public static final String PARAM_ERROR2 = "ParamError2";
	public static final String PARAM_FULL_SOLVED = "FullSolved";

	public static final String PARAM_RANDOM_BONUS = "RandomBonus";
	public static final String PARAM_GET_HINT_COUNT = "GetHintCount";
	public static final String PARAM_DIG_TYPE = "DigType";

	public static final String DB_REC_FIO = "fio";
	public static final String DB_REC_SCORE = "score";
	public static final String DB_REC_ID = "_idr";
	public static final String DATABASE_REC_TABLE = "records";

	public static final int DB_REC_IS_GLOBAL = 2;
	public static final int DB_REC_IS_LOCAL = 1;
	
	public static final int DB_MAX_REC_GLOBAL = 50;
	public static final int DB_MAX_REC_LOCAL = 25;

	public static final int MIN_SDVIG = 50;

	public static final int MAX_HINT_SDVIG = 40;

	public static TableLayout globalTable = null;
	public static int MinGlobalResult = 0;

	public static boolean saveToGlobal=false;
	public static boolean   prepareKeywors=true;

	public static final int DIALOG_CHECK_END_GAME = 1;
	public static final int DIALOG_NO_KEYS = 2;
	public static final int DIALOG_HINT = 3;
	public static final int DIALOG_SAVE_RESULT = 4;
	public static final int DIALOG_RESUME_GAME = 5;
	
	public static final int CLICK_HINT_TIME=3000;
	public static final int CLICK_TIME=500;
	public static final int FAST_CLICK_TIME=250;
	
	public static final int TABLE_SCALE_PAUSE=500;
	
	
	public static final int ADVIEW_SHOW=0;
	public static final int ADVIEW_ERRORLOAD=1;
	public static final int ADVIEW_HIDE=2;
	public static final int ADVIEW_NEED_LOAD=3;
	public static final int ADVIEW_ISLOADING=4;
	
	public static Object sync=new Object();
	
	
	/**
	 * Read by startNewActivity and closeAllActivity to finish a screen that is still open; a null
	 * entry is skipped.
	 */
	public static Activity actMainMenu=null;
	public static Activity actHelp=null;
	public static Activity actGame=null;
	public static Activity actOptions=null;
	public static Activity actGameRusult=null;
	
	/**
	 * Finishes any tracked instance of the target screen before starting a new one, so a single
	 * copy of each screen stays open, then always finishes the calling activity.
	 */
	public static final void startNewActivity(Activity curActivity,int typ){
		Intent myIntent;
		switch (typ){
			case MyApp.ACTIVITY_HELP:
				if(actHelp!=null){
					actHelp.finish();
				}
				myIntent = new Intent(curActivity, HelpActivity.class);
				curActivity.startActivity(myIntent);
				
				break;

			case MyApp.ACTIVITY_OPTIONS:
				if(actOptions!=null){
					actOptions.finish();
				}
				myIntent = new Intent(curActivity, OptionsActivity.class);
				curActivity.startActivity(myIntent);
				
				break;
	
			case MyApp.ACTIVITY_GAME:
				if(actGame!=null){
					actGame.finish();
				}
				myIntent = new Intent(curActivity, GameActivity.class);
				curActivity.startActivity(myIntent);
				
				break;
				
			case MyApp.ACTIVITY_MAIN_MENU:
				if(actMainMenu!=null){
					actMainMenu.finish();
				}
				myIntent = new Intent(curActivity, MainMenu.class);
				curActivity.startActivity(myIntent);
				
				break;
				
			case MyApp.ACTIVITY_GAMERESULT:
				if(actGameRusult!=null){
					actGameRusult.finish();
				}
				myIntent = new Intent(curActivity, GameResult.class);
				curActivity.startActivity(myIntent);
				
				break;
				
		}
		// Runs for every typ, so an unknown code starts nothing yet still closes the current
		// screen.
		curActivity.finish();		
	}
	
	/**
	 * Calls finish on each of the five tracked screens that is non-null; the references themselves
	 * are left set.
	 */
	public static final void closeAllActivity(){
		if(actMainMenu!=null){
			actMainMenu.finish();
		}
		if(actGame!=null){
			actGame.finish();
		}
		if(actHelp!=null){
			actHelp.finish();
		}
		if(actOptions!=null){
			actOptions.finish();
		}
		if(actGameRusult!=null){
			actGameRusult.finish();
		}
	}
}
