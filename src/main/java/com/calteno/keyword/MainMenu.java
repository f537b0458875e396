/*
 * Runs the portrait main menu with three tabs, a New Game button and an Exit button. onCreate
 * sizes fonts from the screen, loads skins and builds the views. onResume reloads parameters and
 * offers to resume if a save file exists. It also enables New Game once MyApp.prepareKeywors is
 * false, polling once a second on a static Timer until then. startNewGame picks a puzzle from the
 * database using a WHERE clause built from preferences, counts it as used, records it in
 * preferences and opens the game. The activity is stored in MyApp.actMainMenu until it is
 * destroyed.
 */
package com.calteno.keyword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.angle.G;

import java.util.Timer;
import java.util.TimerTask;

public class MainMenu extends TabActivity {
	public SharedPreferences mGameSettings;
	public SharedPreferences.Editor editor;
	
	/**
	 * Static so doTimer can cancel it. onResume creates it, and both onPause and doTimer cancel
	 * it.
	 */
	public static Timer timer=null;
	
	 private class TimerTick extends TimerTask {
	   @Override
	   public void run() {
	    doTimer();	
	   }
	 }
	
	 //При запуске потока нельзя обращаться к UI упраывлению напрямую, для 
	 //этого используем RunOnUiTread
	 public void doTimer() {
		 // Runs on the Timer thread each second. It acts only after preparation ends, and then
		 // cancels the timer from the posted runnable, so the button is enabled once and polling
		 // stops.
		 if (!MyApp.prepareKeywors) {
		 runOnUiThread(new Runnable() {
			public void run() {
				Button butNewGame=(Button) findViewById(R.id.NewGame);
				butNewGame.setText(R.string.newgame2);
				butNewGame.setEnabled(true);
				timer.cancel();
			}
		});
		}
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		MyApp.actMainMenu=this;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		mGameSettings=getSharedPreferences(MyApp.GAME_PREF, Context.MODE_PRIVATE);    	
    	
    	//Считвыаем параметры экрана
    	Point size = new Point();
    	// Display.getSize exists from API 13 (HONEYCOMB_MR2). Older devices fall back to the
    	// deprecated getWidth and getHeight.
    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
    		getWindowManager().getDefaultDisplay().getSize(size);
    		MyApp.initFontSizes(size.x, size.y);		
    	} else {
    		MyApp.initFontSizes(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()) ;
    	}

    	MyApp.initSkins(mGameSettings);
    	
    	Button butNewGame; 
    	butNewGame=(Button) findViewById(R.id.NewGame);
    	butNewGame.setWidth(MyApp.BUTTON_WIDTH);
    	butNewGame.setHeight(MyApp.BUTTON_HEIGHT);
    	butNewGame.setTextSize(MyApp.BUTTON_FONT_SIZE);

    	// New Game starts disabled, showing newgame1, until onResume or doTimer sees that
    	// preparation has finished.
    	butNewGame.setEnabled(false);
    	butNewGame.setText(R.string.newgame1);
    	butNewGame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startNewGame();					
			} 
		});
    	
    	Button butExit; 
    	butExit=(Button) findViewById(R.id.ExitGame);
    	butExit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// MyApp closes the other activities, then this one finishes itself.
				MyApp.closeAllActivity();
				MainMenu.this.finish();
			} 
		});
    	
    	 TextView tv;
		 tv=(TextView) findViewById(R.id.main2);
		 tv.setTextSize(MyApp.FONT_SIZE1);
		
    	//Вкладки
    	Intent intent;
    	TabSpec spec; 

    	// Each tab hosts its own activity, and the first tab is shown on start.
    	TabHost tabHost=getTabHost();
    	intent=new Intent().setClass(this, MainMenu1.class);
    	spec=tabHost.newTabSpec("tab1").setIndicator(MyApp.r.getString(R.string.tab1), MyApp.r.getDrawable(R.drawable.ic_tab_1)).setContent(intent);
    	tabHost.addTab(spec);

    	intent=new Intent().setClass(this, MainMenu2.class);
    	spec=tabHost.newTabSpec("tab2").setIndicator(MyApp.r.getString(R.string.tab2), MyApp.r.getDrawable(R.drawable.ic_tab_2)).setContent(intent);
    	tabHost.addTab(spec);
    	    	
    	intent=new Intent().setClass(this, MainMenu3.class);
    	spec=tabHost.newTabSpec("tab3").setIndicator(MyApp.r.getString(R.string.tab3), MyApp.r.getDrawable(R.drawable.ic_tab_3)).setContent(intent);
    	tabHost.addTab(spec);
    	
    	tabHost.setCurrentTab(0);
    	//конец вкладок
    	
    	if (MyApp.USE_MAIN_FONT) {
   	    	 final ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
   	    	 G.setAppFont(mContainer, MyApp.mFont);
        }
		
	}
	
	@Override
	 public void onPause() {
        // A cancelled java.util.Timer cannot schedule again, which is why onResume builds a new
        // one each time.
        if (timer!=null) timer.cancel();
        super.onPause();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Parameters are re-read on every resume, so settings changed elsewhere take effect before
		// a new game is started.
		Param.initParam(mGameSettings);
		
        //Если есть файл с сохраненной игрой, предлагаем продолжить игру
		String curKey=MyApp.FILES_DIR+MyApp.SAVE_FILE;
		// With a saved game, a stored "ShowErrors" status opens the result screen directly; any
		// other status, or none, asks whether to resume.
		if (G.fileExists(curKey)) {
			 // A missing status counts as a resumable game, so this branch leads to the resume
			 // dialog.
			 String status=mGameSettings.getString(MyApp.GAME_PREF_GAME_STATUS, MyApp.GAME_STATUS_RESUME_GAME); 
			 if (status.equals(MyApp.GAME_STATUS_SHOW_ERRORS)) {
				 MyApp.startNewActivity(MyApp.actMainMenu, MyApp.ACTIVITY_GAMERESULT);
			 } else {
				 showDialog(MyApp.DIALOG_RESUME_GAME);
			 }
		}
		
		if (!MyApp.prepareKeywors) {
			Button butNewGame=(Button) findViewById(R.id.NewGame);
			butNewGame.setText(R.string.newgame2);
			butNewGame.setEnabled(true);		
		} else {
    		timer=new Timer();
            TimerTask tTask=new TimerTick();
            // First check runs at once, then every 1000 ms.
            timer.schedule(tTask, 0, 1000);
		}
		
	}
	
	/**
	 * Joins the conditions with AND and returns "" when none apply. Example: a type that needs a
	 * base word, base length 5, people digits, cross size 1 and checkNoUse true give "d5>0 AND
	 * lcount<28 AND rx=15 AND ry=15 AND iuse=0". A base length outside 3 to 7, or an unknown size
	 * index, adds nothing.
	 */
	public String formWhereZapros(boolean checkNoUse) {
		String where="";
		int type=mGameSettings.getInt(MyApp.PARAM_KEYWORD_TYPE, 0);
		int blen=mGameSettings.getInt(MyApp.PARAM_BASE_WORD_LEN, 5);
		int digType=mGameSettings.getInt(MyApp.PARAM_DIG_TYPE, 0);
		int crossSize=mGameSettings.getInt(MyApp.PARAM_CROSS_SIZE, 0);
		
		if (Param.needBaseWord(type)) {
			switch (blen) {
			case 3:
				where="d3>0";
				break;
			case 4:
				where="d4>0";
				break;
			case 5:
				where="d5>0";
				break;
			case 6:
				where="d6>0";
				break;
			case 7:
				where="d7>0";
				break;
			}
		}
		
		String strDig="";
		switch (digType) {
		// The standard and Roman digits add no letter-count condition.
		case Param.DIG_TYPE_STANDART:
			strDig="";
			break;
		case Param.DIG_TYPE_ROME:
			strDig="";
			break;
		case Param.DIG_TYPE_PEOPLES:
			strDig="lcount<28";
			break;
		case Param.DIG_TYPE_SYMBOLS:
			strDig="lcount<33";
			break;
		}
		if (!strDig.equals("")) {
			if (!where.equals("")) {
				where+=" AND "+strDig;
			} else {
				where=strDig;
			}
		}

		String strCrossSize="";
		// Maps the size setting to grid dimensions in columns rx and rows ry, and only indexes 0
		// to 5 are known.
		switch (crossSize) {
		case 0:
			strCrossSize="rx=13 AND ry=13";
			break;
		case 1:
			strCrossSize="rx=15 AND ry=15";
			break;
		case 2:
			strCrossSize="rx=17 AND ry=17";
			break;
		case 3:
			strCrossSize="rx=12 AND ry=14";
			break;
		case 4:
			strCrossSize="rx=17 AND ry=13";
			break;
		case 5:
			strCrossSize="rx=15 AND ry=17";
			break;
		}
		if (!strCrossSize.equals("")) {
			if (!where.equals("")) {
				where+=" AND "+strCrossSize;
			} else {
				where=strCrossSize;
			}
		}

		// Limits the choice to puzzles never used; startNewGame passes false, so used puzzles stay
		// eligible.
		if (checkNoUse) {
			if (!where.equals("")) {
				where+=" AND iuse=0";
			} else {
				where="iuse=0";
			}
		}
		return where;
	}
	
	public void startNewGame() {
		SQLiteDatabase myDatabase=getApplicationContext().openOrCreateDatabase(MyApp.DATABASE_NAME, Context.MODE_PRIVATE, null);
    	String[] col={MyApp.DB_ID, MyApp.DB_NUM};
    	// Only the first row of this ordering is read.
    	String order="iuse+RANDOM() ASC";
    	String where=formWhereZapros(false);
    	Cursor myResult;
    	
    	int res_num, res_id;
    	String curKey="";
    	
		myResult=myDatabase.query(MyApp.DATABASE_TABLE, col, where, null, null, null, order);
		// With no matching row, curKey stays empty and the no-puzzle dialog is shown below.
		if (myResult.moveToFirst()) {
			res_id=myResult.getInt(0); 
			res_num=myResult.getInt(1);
			curKey=MyApp.formKeywordName(res_num);

 		   myResult.close();
 		   // Counts the chosen puzzle as used one more time; res_id comes from the cursor as an
 		   // int, so the statement holds a numeric literal.
 		   String sql="update key_cross set iuse=iuse+1 where _id="+res_id;
 		   myDatabase.execSQL(sql);
		} else 
			   myResult.close();
	
		myDatabase.close();
	 	   
	    // Preferences are written even when no puzzle was found, storing an empty key with the
	    // new-game status. commit is synchronous, so initParam below reads the new values.
	    editor=mGameSettings.edit();
        editor.putString(MyApp.GAME_PREF_KEY_NUMBER, curKey);
        editor.putString(MyApp.GAME_PREF_GAME_STATUS, MyApp.GAME_STATUS_NEW_GAME);
        editor.putBoolean(MyApp.GAME_NEED_SHOW_REKL, true);
        editor.commit();
        
        Param.initParam(mGameSettings);
        
	 	if (!curKey.equals("")) {
	 		MyApp.startNewActivity(MyApp.actMainMenu, MyApp.ACTIVITY_GAME);
	 	} else {
	 		showDialog(MyApp.DIALOG_NO_KEYS);		// Окно с ошибкой
	 	}
		return;
	};
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		
	  // Only the no-puzzle and resume dialogs are built here; other ids return null.
	  switch (id) {
	    case MyApp.DIALOG_NO_KEYS:
	      AlertDialog.Builder noKeys=new AlertDialog.Builder(this);
	      noKeys.setTitle(MyApp.r.getString(R.string.err0));
	      noKeys.setMessage(MyApp.r.getString(R.string.err1));
	      // The OK button only dismisses the dialog.
	      noKeys.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {						
			}
		  });
	      dialog=noKeys.create();
	      break;
	    case MyApp.DIALOG_RESUME_GAME:
	      AlertDialog.Builder resumeGame=new AlertDialog.Builder(this);
	      resumeGame.setTitle(MyApp.r.getString(R.string.main11));
	      resumeGame.setMessage(MyApp.r.getString(R.string.main10));
	      // The positive answer resumes according to the stored status.
	      resumeGame.setPositiveButton(MyApp.r.getString(R.string.hintDialog2), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {						
				resumeGame();
			}
		  });
	      resumeGame.setNegativeButton(MyApp.r.getString(R.string.hintDialog3), new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int arg1) {						
  				// Deleting the save file means the next onResume will not offer to resume again.
  				G.deleteFile(MyApp.FILES_DIR+MyApp.SAVE_FILE);
  			}
  		  });
	      dialog=resumeGame.create();
	      break;
	    default:
	      dialog=null;
	  }
	  return dialog;
	}
	
	/**
	 * Opens the game for a resumable status and the result screen for the show-errors status. Any
	 * other status, such as new game, opens nothing.
	 */
	public void resumeGame() {
		String status=mGameSettings.getString(MyApp.GAME_PREF_GAME_STATUS, MyApp.GAME_STATUS_RESUME_GAME);
		if (status.equals(MyApp.GAME_STATUS_RESUME_GAME))
			MyApp.startNewActivity(MyApp.actMainMenu, MyApp.ACTIVITY_GAME);
		if (status.equals(MyApp.GAME_STATUS_SHOW_ERRORS))
			MyApp.startNewActivity(MyApp.actMainMenu, MyApp.ACTIVITY_GAMERESULT);
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference so MyApp no longer points at a destroyed activity.
		MyApp.actMainMenu=null;
	}
		
}
