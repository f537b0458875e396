/*
 * Hosts the game screen by binding the rendering surface to the shared static GameUI. On resume it
 * starts, restores or reviews a game from SharedPreferences, and on pause it saves game and view
 * state. Game state lives in static MyApp fields, so this activity mostly rebinds and persists
 * them. endCurrentGame scores a finished game and opens the result screen. A banner ad is loaded
 * when allowed; a 5-second Timer then hides it for good three minutes after it loaded and records
 * that in preferences.
 */
package com.calteno.keyword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.angle.AngleActivity;
import com.angle.AngleSurfaceView;
import com.angle.G;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import ru.mail.android.mytarget.ads.MyTargetView;
import ru.mail.android.mytarget.ads.MyTargetView.MyTargetViewListener;

public class GameActivity extends AngleActivity  {
    /**
     * Static so the callback outlives this instance; onCreate replaces it each time and points it
     * at the new activity.
     */
    public static MyRenderCallBack myRenderCallBack;
    /**
     * Time in ms when the ad last finished loading; doTimer measures the hide delay from it.
     */
    public static long lastReklShow=0;
    public MyTargetView adView;
    /**
     * Runs on the Timer's background thread, so doTimer must hand UI changes to the UI thread.
     */
    private class TimerTick extends TimerTask {
		public void run() {
			doTimer();
		}
	}
    
	/**
	 * Static and shared across instances. It is cancelled in onPause and replaced in resetTimer,
	 * because a cancelled java.util.Timer cannot take new tasks.
	 */
	public static Timer timer=null;
    /**
     * Milliseconds an ad stays before it is hidden: 180000 ms is three minutes, about 36 ticks of
     * the 5-second timer.
     */
    public static final int REKL_HIDE_TIME = 180000;
    
    public int curAddViewStatus;// status adView: 0-загружено, 1-ошибка при загрузке, 2- реклама удалена навсегда, 3- загрузка рекламы. 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.main);
    	// Created before initAdView, which initialises it, attaches it to the layout and loads it.
    	adView = new MyTargetView(this);
        mGLSurfaceView = (AngleSurfaceView) findViewById(R.id.AngleArea);
        mGLSurfaceView.setAwake(true);
        mGLSurfaceView.start();
        myRenderCallBack = new MyRenderCallBack();
		myRenderCallBack.setActivity(this);
        mGLSurfaceView.getSurfaceHolder().addCallback(myRenderCallBack);
        MyApp.actGame = this;
        // Clears the static timer so a timer left by an earlier instance does not stop onLoad from
        // starting a new one.
        timer=null;
        initAdView();
        // Must be set before onResume, which builds the save-file path from it.
        MyApp.FILES_DIR = getFilesDir()+File.separator;
        // GameUI is kept in a static field across activity instances; a recreated activity only
        // rebinds it to the new surface view and to itself.
        if(MyApp.mGameUI==null) {
    		MyApp.mGameUI = new GameUI(mGLSurfaceView,this);
    	} else {
    		MyApp.mGameUI.setmGLSurfaceView(mGLSurfaceView);
    		MyApp.mGameUI.setActivity(this);
    	}
    	MyApp.mGameUI.initTextures();
    	// Textures were just loaded here, so the surface view is told not to load them again.
    	AngleSurfaceView.needInitTextures = false;
    	MyApp.mGameUI.start();
    	setUI(MyApp.mGameUI);
 	}
    
    @Override
    public void onPause(){
    	if(timer!=null) {
    		timer.cancel();
    	}
    	if(adView!=null){
    		adView.pause();
    	}
    	// Game and view state are written on every pause; the resume branch of onResume reads them
    	// back.
    	MyApp.mGameBox.saveGame();
    	SharedPreferences mGameSettings =  getSharedPreferences(MyApp.GAME_PREF, Context.MODE_PRIVATE);
        Editor editor = mGameSettings.edit();
    	editor.putFloat(MyApp.GAME_PREF_CROSS_SCROLLX, MyApp.mGameBox.scrollX);
    	editor.putFloat(MyApp.GAME_PREF_CROSS_SCROLLY, MyApp.mGameBox.scrollY);
    	int cc[] = MyApp.mGameBox.mCross.getFocusCoord();
    	editor.putInt(MyApp.GAME_PREF_CROSS_FOCUSX, cc[0]);
    	editor.putInt(MyApp.GAME_PREF_CROSS_FOCUSY, cc[1]);
    	editor.putBoolean(MyApp.GAME_PREF_CROSS_ISFOCUS, MyApp.mGameBox.mCross.getIsFocus());
    	editor.putFloat(MyApp.GAME_PREF_CROSS_SCALE, MyApp.mGameBox.Scale);
    	editor.putInt(MyApp.GAME_PREF_TABLE_SCROLLX, MyApp.mGameBox.mTable.scrollX);
    	editor.putInt(MyApp.GAME_PREF_TABLE_FOCUSX, MyApp.mGameBox.mTable.getFocusX());
    	editor.putBoolean(MyApp.GAME_PREF_TABLE_ISFOCUS, MyApp.mGameBox.mTable.getIsFocus());
    	editor.putFloat(MyApp.GAME_PREF_TABLE_SCALE, MyApp.mGameBox.TableScale);
    	editor.putInt(MyApp.GAME_PREF_LAST_LETTER, MyApp.mGameBox.mToolsLine.getLastLetter());
    	// In error-view mode the time is left alone, so the final time stored by endCurrentGame is
    	// not overwritten.
    	if(!MyApp.mGameBox.getShowErrorsRezim()){
    		editor.putLong(MyApp.PARAM_GAME_TIME, MyApp.mGameBox.getGameTime());
    	}
    	editor.commit();
    	super.onPause();
    }
    
    @Override
    public void onResume(){
    	SharedPreferences mGameSettings =  getSharedPreferences(MyApp.GAME_PREF, Context.MODE_PRIVATE);
    	Param.initParam(mGameSettings);
    	String curKey;
    	// The stored status picks the branch: new game, resume, or any other value opens the error
    	// view of the finished game.
    	String gameStatus = mGameSettings.getString(MyApp.GAME_PREF_GAME_STATUS, "");
    	if(gameStatus.equals(MyApp.GAME_STATUS_NEW_GAME)){ //запускаем новую игру	
    		MyApp.mGameBox.setShowErrorsRezim(false);
    		curKey = mGameSettings.getString(MyApp.GAME_PREF_KEY_NUMBER, "");
    		// Loads the puzzle named in preferences, then switches the status to resume, so a
    		// later pause and resume restore the saved game instead of starting over.
    		MyApp.mGameUI.loadGame( curKey, false);
    		Editor editor = mGameSettings.edit();
    		editor.putString(MyApp.GAME_PREF_GAME_STATUS, MyApp.GAME_STATUS_RESUME_GAME);
    		// The hint counter and the saved-result flag start fresh for each new game.
    		editor.putInt(MyApp.PARAM_GET_HINT_COUNT, 0);
    		editor.putBoolean(MyApp.PARAM_RESULT_IS_SAVE, false);
    		editor.commit();
    		MyApp.mGameBox.setGameTime(0);
        	MyApp.mGameBox.setTableScale(mGameSettings.getFloat(MyApp.GAME_PREF_TABLE_SCALE, 0.4f ));
        	MyApp.mGameBox.setScale(mGameSettings.getFloat(MyApp.GAME_PREF_CROSS_SCALE, 0.4f ));
        	// Scroll goes back to the origin, and cross and table focus are dropped through the
        	// false flag.
        	MyApp.mGameBox.setNewScroll(0, 0);
        	MyApp.mGameBox.mCross.setFocus(-1,-1,false);
        	MyApp.mGameBox.mTable.setNewTableScroll(0);
        	MyApp.mGameBox.mTable.setFocus(-1,false);
        	MyApp.mGameBox.mKeyboard.setKeyboardType(MyApp.KEYBOARD_TYPE);
        	MyApp.mGameBox.mKeyboard.setKeyboardScaleInd(MyApp.KEYBOARD_SCALE_IND);
        	MyApp.mGameBox.mKeyboard.setIsVisible(false);
    	} else if(gameStatus.equals(MyApp.GAME_STATUS_RESUME_GAME)) { //возобновляем приостановленную игру		
    		MyApp.mGameBox.setShowErrorsRezim(false);
    		curKey = MyApp.FILES_DIR + MyApp.SAVE_FILE;
    		// Without a save file there is nothing to resume, so it returns to the main menu.
    		// super.onResume is still called before returning, as Android requires.
    		if(!G.fileExists(curKey)){goToMainMenu(); super.onResume(); return;}
			MyApp.mGameBox.loadSavedGame(curKey);
    		// Restores the time and view state that onPause stored.
    		MyApp.mGameBox.setGameTime(mGameSettings.getLong(MyApp.PARAM_GAME_TIME, 0L));
    		MyApp.mGameBox.setTableScale(mGameSettings.getFloat(MyApp.GAME_PREF_TABLE_SCALE, 0.4f ));
    		MyApp.mGameBox.setScale(mGameSettings.getFloat(MyApp.GAME_PREF_CROSS_SCALE, 0.4f ));
    		MyApp.mGameBox.mCross.setFocus(mGameSettings.getInt(MyApp.GAME_PREF_CROSS_FOCUSX, 0),
    									   mGameSettings.getInt(MyApp.GAME_PREF_CROSS_FOCUSY, 0),
    									   mGameSettings.getBoolean(MyApp.GAME_PREF_CROSS_ISFOCUS, false));
    		MyApp.mGameBox.mTable.setFocus(mGameSettings.getInt(MyApp.GAME_PREF_TABLE_FOCUSX, 0), 
    									   mGameSettings.getBoolean(MyApp.GAME_PREF_TABLE_ISFOCUS, false));
    		MyApp.mGameBox.setNewScroll(mGameSettings.getFloat(MyApp.GAME_PREF_CROSS_SCROLLX, 0.0f), 
    									mGameSettings.getFloat(MyApp.GAME_PREF_CROSS_SCROLLY, 0.0f));
    		MyApp.mGameBox.mTable.setNewTableScroll(mGameSettings.getInt(MyApp.GAME_PREF_TABLE_SCROLLX, 0));
    		MyApp.mGameBox.mToolsLine.setLastLetter(mGameSettings.getInt(MyApp.GAME_PREF_LAST_LETTER, 0));
    		MyApp.mGameBox.mKeyboard.setKeyboardType(MyApp.KEYBOARD_TYPE);
        	MyApp.mGameBox.mKeyboard.setKeyboardScaleInd(MyApp.KEYBOARD_SCALE_IND);
        	MyApp.mGameBox.mKeyboard.setIsVisible(false);
    	} else { // запускаем режим просмотра ошибок
    		// The error view needs the saved game too. It opens with scroll and focus reset and,
    		// unlike the other branches, leaves keyboard type and scale as they are.
    		curKey = MyApp.FILES_DIR + MyApp.SAVE_FILE;
    		if(!G.fileExists(curKey)){goToMainMenu(); super.onResume(); return;}
			MyApp.mGameBox.loadSavedGame(curKey);
    		MyApp.mGameBox.setShowErrorsRezim(true);
    		MyApp.mGameBox.setTableScale(mGameSettings.getFloat(MyApp.GAME_PREF_TABLE_SCALE, 0.4f ));
        	MyApp.mGameBox.setScale(mGameSettings.getFloat(MyApp.GAME_PREF_CROSS_SCALE, 0.4f ));
        	MyApp.mGameBox.setNewScroll(0, 0);
        	MyApp.mGameBox.mCross.setFocus(-1,-1,false);
        	MyApp.mGameBox.mTable.setNewTableScroll(0);
        	MyApp.mGameBox.mTable.setFocus(-1,false);
        	MyApp.mGameBox.mKeyboard.setIsVisible(false);
    	}	
    	if(adView!=null){
    		adView.resume();
    		// Starts again the ad check that onPause stopped.
    		if(curAddViewStatus==MyApp.ADVIEW_SHOW) resetTimer();
    	}
    	super.onResume();
    }
    
    @Override
    public void deleteTextures(){
    	MyApp.mGameUI.deleteTextures();
    }
    
     
    
	 @Override
	 public Dialog onCreateDialog(int id) {
	  AlertDialog dialog = null;
	  AlertDialog.Builder adb = null;
	  switch (id) {
	  // The positive button only closes the dialog; the negative one ends the game and opens the
	  // results.
	  case MyApp.DIALOG_CHECK_END_GAME: //окно подтверждения конца игры
		  adb = new AlertDialog.Builder(this);  
		  adb.setTitle(MyApp.r.getString(R.string.endGame0));
		  adb.setMessage(MyApp.r.getString(R.string.endGame1));
		  adb.setPositiveButton(MyApp.r.getString(R.string.endGame2), new OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			   }
		  });
		  adb.setNegativeButton(MyApp.r.getString(R.string.endGame3), new OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   endCurrentGame();	 
			   }
		  });
		  dialog = adb.create();
		  break;
	  case MyApp.DIALOG_HINT: //окно подтверждения типа подсказки
		  adb = new AlertDialog.Builder(this);  
		  adb.setTitle(MyApp.r.getString(R.string.hintDialog0));
		  adb.setMessage(MyApp.r.getString(R.string.hintDialog1));
		  adb.setPositiveButton(MyApp.r.getString(R.string.hintDialog2), new OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   // Each accepted hint adds one to the stored hint count, which a new game resets
				   // to 0.
				   MyApp.mGameBox.setHintOnSelectedPole();
				   SharedPreferences mGameSettings = getSharedPreferences(MyApp.GAME_PREF, Context.MODE_PRIVATE);
				   int hintCount = mGameSettings.getInt(MyApp.PARAM_GET_HINT_COUNT, 0);
				   Editor editor = mGameSettings.edit();
				   editor.putInt(MyApp.PARAM_GET_HINT_COUNT, hintCount+1);
				   editor.commit();
			   }
		  });
		  adb.setNegativeButton(MyApp.r.getString(R.string.hintDialog3), new OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			    // Отмена
			   }
		  });
		  dialog = adb.create();
		  break;
	 }	
	// Null for any other id.
	return dialog;
	}
    
    public void endCurrentGame(){
    	int [] t;
    	float endResult;
    	// Scoring runs only while a game is in progress; from the error view it just reopens the
    	// result screen.
    	if(!MyApp.mGameBox.getShowErrorsRezim()) {
	        t = MyApp.mGameBox.mCross.checkEndGame();
			// A zero t[2] yields 0 instead of dividing by zero. For example, t[2]=40 and t[1]=4
			// give (40-4)*100/40 = 90.0.
			if(t[2]==0) {
				endResult = 0;
			} else { 
				endResult = (t[2]-t[1])*100.0f/t[2];
			}
			SharedPreferences mGameSettings =  getSharedPreferences(MyApp.GAME_PREF, Context.MODE_PRIVATE);
			Editor editor = mGameSettings.edit();
			editor.putFloat(MyApp.PARAM_PROCENT, endResult);
			editor.putLong(MyApp.PARAM_GAME_TIME, MyApp.mGameBox.getGameTime());
			// The status switches to error view, so the next resume of this screen shows the
			// errors instead of the game.
			editor.putString(MyApp.GAME_PREF_GAME_STATUS, MyApp.GAME_STATUS_SHOW_ERRORS);
			int randomBonus = 0;
			// A full result increments the full-solved counter, capped at 500, and draws a bonus.
			// Math.random()*150 rounds to 0..150, and adding 100 gives 100..250. Any other result
			// stores a bonus of 0.
			if(endResult>=99.9f){
				int fullSolved = mGameSettings.getInt(MyApp.PARAM_FULL_SOLVED, 0);
				fullSolved++;
				if(fullSolved>=500)fullSolved = 500;
				editor.putInt(MyApp.PARAM_FULL_SOLVED, fullSolved);
				randomBonus = (int) Math.round((Math.random()*150))+100;
			} 
			editor.putInt(MyApp.PARAM_RANDOM_BONUS, randomBonus);
			editor.commit();
    	}
		MyApp.startNewActivity(MyApp.actGame, MyApp.ACTIVITY_GAMERESULT);
	}
    
    public boolean isOnline() {
		    ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    // False both when there is no active network and when it is not connected.
		    return netInfo != null && netInfo.isConnected();
		}
    
    public void initAdView(){
    	SharedPreferences mGameSettings =  getSharedPreferences(MyApp.GAME_PREF, Context.MODE_PRIVATE);
    	// Defaults to true. doTimer writes false once the ad has been hidden, so later launches
    	// skip loading entirely.
    	boolean needShowRekl = mGameSettings.getBoolean(MyApp.GAME_NEED_SHOW_REKL, true);
    	if(!needShowRekl){
    		curAddViewStatus = MyApp.ADVIEW_HIDE;
    	} else {
    		//инициируем рекламу если показ разрешен
    		curAddViewStatus = MyApp.ADVIEW_NEED_LOAD;
    		adView.init(15240);
        	FrameLayout layout = (FrameLayout) findViewById(R.id.AdViewLayout);
            layout.addView(adView);  
            adView.setListener(new MyTargetViewListener() {
    	        
            	public void onLoad(final MyTargetView myTargetView) {
    	        	Log.d("Реклама", "Загрузили рекламу");
    	        	// The load time starts the three-minute hide countdown checked by doTimer.
    	        	curAddViewStatus = MyApp.ADVIEW_SHOW;
    	        	lastReklShow = System.currentTimeMillis();
    	        	adView.setVisibility(View.GONE);
    	        	adView.setVisibility(View.VISIBLE);
    	        	// Reports the banner height to the game box; doTimer resets it to 0 when
    	        	// hiding.
    	        	MyApp.mGameBox.setReklSize(adView.getHeight());
    	        	// Starts the check only if no Timer exists; onResume restarts it after a
    	        	// pause.
    	        	if(timer==null){
    	        		resetTimer();
    	        	}
    	        	myTargetView.start(); // Запускаем показ баннера сразу после загрузки
    	        }
    	        public void onNoAd(String reason, MyTargetView myTargetView) {
    	        	// On failure the status never becomes show, so doTimer hides nothing and
    	        	// onResume does not restart the timer.
    	        	curAddViewStatus = MyApp.ADVIEW_ERRORLOAD;
    	        	Log.d("Реклама", "Ошибка загрузки рекламы "+reason);
    	        }

    	        // Вызывается, если пользователь кликнул по рекламному объявлению
    	        public void onClick(MyTargetView myTargetView) {}
    	    });
            Log.d("Реклама", "Старт загрузки рекламы");
            adView.load();
    	}
    }
    
    public void resetTimer(){
    	// A fresh Timer each time; the first tick runs at once, then every 5000 ms.
    	timer = new Timer();
		TimerTask task = new TimerTick();
		timer.schedule(task, 0, 5000);
    }
    
    public void doTimer(){
    	// Called on every tick on the timer thread. It acts only while an ad is shown and
    	// REKL_HIDE_TIME has passed: an ad loaded at t=0 is hidden on the first tick at or after
    	// 180000 ms.
    	if(curAddViewStatus==MyApp.ADVIEW_SHOW && System.currentTimeMillis()-lastReklShow>=REKL_HIDE_TIME) {
    		Log.d("Реклама", "Нужно убрать рекламу");
    		runOnUiThread(new Runnable() {
                public void run() {
                	// On the UI thread it hides the ad and frees its space. It stores that ads
                	// stay off for later launches, and stops the timer so no further ticks run.
                	curAddViewStatus = MyApp.ADVIEW_HIDE;
                	adView.setVisibility(View.INVISIBLE);
                	MyApp.mGameBox.setReklSize(0);
                	SharedPreferences mGameSettings =  getSharedPreferences(MyApp.GAME_PREF, Context.MODE_PRIVATE);
                	Editor editor = mGameSettings.edit();
                	editor.putBoolean(MyApp.GAME_NEED_SHOW_REKL, false);
                	editor.commit();
                	timer.cancel();
                }
            });
    	}
    }
    
    public void goToMainMenu(){
    	 MyApp.startNewActivity(MyApp.actGame, MyApp.ACTIVITY_MAIN_MENU);
    }
    
    @Override
    public void onDestroy() {
	        super.onDestroy();
	        if(adView!=null){
	        	adView.destroy();
	        }
	        // Clears the static reference so it no longer points at this destroyed activity.
	        MyApp.actGame = null;
	    }
    
}
