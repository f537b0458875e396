/*
 * Holds game parameters as static fields shared across the app, with constant codes for keyword
 * types and digit styles. initParam overwrites six fields from preferences, so the initializers
 * hold only until it is called. Its defaults for ERROR1 and ERROR2 are false, not true.
 * needBaseWord returns true for keyword types 0, 1 and 2, and false for KEYWORD_FULL_KEYWORD or
 * any other value.
 */
package com.calteno.keyword;

import android.content.SharedPreferences;

public class Param
{
	public static final int KEYWORD_BASE_WORD = 0;
	public static final int KEYWORD_PRIODETIY = 1;
	public static final int KEYWORD_FAST_KEYWORD = 2;
	public static final int KEYWORD_FULL_KEYWORD = 3;
	
	public static int KEYWORD_TYPE = 0;
	public static int MIN_LETTERS_COUNT = 0;
	public static int MAX_LETTERS_COUNT = 33;
	public static int BASE_WORD_LEN = 5;
	public static int CROSS_SIZE = 0;
	public static int FULL_KEYWORD_SPACE_COUNT = 2; 	
	
	public static boolean ERROR1 = true; 
	
	public static boolean ERROR2 = true; 

	public static final boolean needBaseWord(int keywordType) {
	  return (((keywordType == KEYWORD_BASE_WORD) 
			  || (keywordType == KEYWORD_FAST_KEYWORD) 
			  || (keywordType == KEYWORD_PRIODETIY)));
	}

	public static final int DIG_TYPE_STANDART = 0;	
	public static final int DIG_TYPE_ROME = 1;
	public static final int DIG_TYPE_PEOPLES = 2;
	public static final int DIG_TYPE_SYMBOLS = 3;
	public static final int DIG_TYPE_MAYA = 4;
	public static final int DIG_TYPE_ZNAKI = 5;
	
	/**
	 * Read by OptionsUI.initTextures to pick the key digit image.
	 */
	public static int DIG_TYPE = 0;

	public static void initParam(SharedPreferences mGameSettings) {
		KEYWORD_TYPE = mGameSettings.getInt(MyApp.PARAM_KEYWORD_TYPE, 0);
		BASE_WORD_LEN = mGameSettings.getInt(MyApp.PARAM_BASE_WORD_LEN, 5);
		CROSS_SIZE = mGameSettings.getInt(MyApp.PARAM_CROSS_SIZE, 0);	
		ERROR1 = mGameSettings.getBoolean(MyApp.PARAM_ERROR1, false);
		ERROR2 = mGameSettings.getBoolean(MyApp.PARAM_ERROR2, false);
		DIG_TYPE = mGameSettings.getInt(MyApp.PARAM_DIG_TYPE, DIG_TYPE_STANDART);
	} 

}
