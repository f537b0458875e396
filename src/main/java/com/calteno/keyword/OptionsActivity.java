/*
 * Options screen that pairs a GL preview, drawn by a shared OptionsUI, with Android widgets. Each
 * widget choice is committed to the game's private preferences and mirrored into static MyApp
 * fields. onCreate wires the surface callback, reuses or builds OptionsUI, then loads its textures
 * and starts it. Only after that are the spinners set up, because the skin listeners call
 * changeSkin on the poles that start() creates. Each init method reads a string array, installs a
 * commit-on-select listener, fills the spinner and selects the stored index.
 */
package com.calteno.keyword;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.angle.AngleActivity;
import com.angle.AngleSurfaceView;
import com.angle.G;

public class OptionsActivity extends AngleActivity {

	/**
	 * Static, so the latest callback outlives this activity; every onCreate replaces it with a new
	 * one bound to the new activity.
	 */
	public static MyRenderCallBack myRenderCallBack = null;
	public SharedPreferences mGameSettings;
	/**
	 * Shared by all listeners; each listener replaces it with a fresh edit() before writing and
	 * commits immediately.
	 */
	public SharedPreferences.Editor editor;
	
	public CheckBox cbUseMainFont;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);

		// Registered globally so the Return button and the OptionsUI Back-key handler can pass
		// this activity to MyApp.startNewActivity; onDestroy clears it.
		MyApp.actOptions = this;
		
		mGLSurfaceView = (AngleSurfaceView) findViewById(R.id.AngleArea);
		mGLSurfaceView.setAwake(true);
		mGLSurfaceView.start();

		// The callback lets surface destruction stop the GL thread and reach deleteTextures below.
		myRenderCallBack = new MyRenderCallBack();
		myRenderCallBack.setActivity(this);
		mGLSurfaceView.getSurfaceHolder().addCallback(myRenderCallBack);	

		mGameSettings = getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);

		// OptionsUI lives in MyApp across activity instances. On reuse, setmGLSurfaceView first
		// deletes textures tied to the old view, then the new view and activity are attached.
		if (MyApp.mOptionsUI==null) {
			MyApp.mOptionsUI = new OptionsUI(mGLSurfaceView, this);
		} else {
			MyApp.mOptionsUI.setmGLSurfaceView(mGLSurfaceView);
			MyApp.mOptionsUI.setActivity(this);
		}
		
		MyApp.mOptionsUI.initTextures();
		// Textures were just loaded here, so clearing the flag stops OptionsUI.draw from loading
		// them again on its first frame.
		AngleSurfaceView.needInitTextures = false;
		// Must follow initTextures: start() builds the poles from the sprite layouts that
		// initTextures creates.
		MyApp.mOptionsUI.start();
		setUI(MyApp.mOptionsUI); 

		TextView tv = (TextView)findViewById(R.id.Preview);
		tv.setTextSize(MyApp.FONT_SIZE1);

		cbUseMainFont = (CheckBox)findViewById(R.id.UseMainFont);
		cbUseMainFont.setTextSize(MyApp.FONT_SIZE2);
		
		// Defaults to false when the key has never been saved.
		boolean bVal = mGameSettings.getBoolean(MyApp.GRAPH_USE_MAIN_FONT, false);		
		cbUseMainFont.setChecked(bVal);
		
		// Saves the checkbox state and reapplies a typeface to every view under the window's root.
		cbUseMainFont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor = mGameSettings.edit();			    
				editor.putBoolean(MyApp.GRAPH_USE_MAIN_FONT, cbUseMainFont.isChecked());
				editor.commit();
				
				// The static flag lets a later onCreate apply the same font when the screen is
				// rebuilt.
				MyApp.USE_MAIN_FONT = cbUseMainFont.isChecked();
				if (MyApp.USE_MAIN_FONT) {
					ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
					G.setAppFont(mContainer, MyApp.mFont);
				} else {
					ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
					// Unchecking switches the whole window to a typeface created by family name
					// instead of MyApp.mFont.
					G.setAppFont(mContainer, Typeface.create("Arial", Typeface.NORMAL));
				}
			}
		});
		
		// Runs after OptionsUI.start() because these listeners call changeSkin on the static poles
		// it creates. Each listener is installed before the stored selection is restored, so the
		// Spinner's initial selection callback can also rewrite the same value.
		initChars();
		initTable();
		initNotChars();	
		initFonts();
		initKeyboardTypes();
		initKeyboardSizes();

		final Button butReturnToGame = (Button) findViewById(R.id.ReturnToGame);
		butReturnToGame.setWidth(MyApp.BUTTON_WIDTH);
		butReturnToGame.setHeight(MyApp.BUTTON_HEIGHT);
		butReturnToGame.setTextSize(MyApp.BUTTON_FONT_SIZE);
		butReturnToGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the globally registered activity rather than this, which is the same
				// instance while this screen is alive.
				MyApp.startNewActivity(MyApp.actOptions, MyApp.ACTIVITY_GAME);
			}
		});		

		final Button butExit = (Button) findViewById(R.id.Exit);
		butExit.setWidth(MyApp.BUTTON_WIDTH);
		butExit.setHeight(MyApp.BUTTON_HEIGHT);
		butExit.setTextSize(MyApp.BUTTON_FONT_SIZE);
		butExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Other activities are closed first; finish then ends this one.
				MyApp.closeAllActivity();
				finish();
			}
		});		

		// Applies the saved font choice when the screen opens, matching the checkbox listener's
		// checked branch.
		if (MyApp.USE_MAIN_FONT) {
			ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
			G.setAppFont(mContainer, MyApp.mFont);
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);
		
		super.onResume();
	}

	/**
	 * Called by MyRenderCallBack when the surface is destroyed, so GL textures are released along
	 * with the GL thread.
	 */
	public void deleteTextures() {
		MyApp.mOptionsUI.deleteTextures();
	}
	
	/**
	 * Stores the raw spinner position. The default is the current MyApp.CHAR_SKIN_INDEX, so a
	 * first run shows the skin already in memory.
	 */
	public void initChars() {
		String charPoleArray[] = getResources().getStringArray(R.array.charPoleArray);
		Spinner spin = (Spinner) findViewById(R.id.charSkin);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				editor = mGameSettings.edit();			    
				editor.putInt(MyApp.GRAPH_CHAR, position);
				editor.commit();
				
				MyApp.CHAR_SKIN_INDEX = position;
				OptionsUI.poleChar.changeSkin();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, charPoleArray);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		
		int type = mGameSettings.getInt(MyApp.GRAPH_CHAR, MyApp.CHAR_SKIN_INDEX);
		spin.setSelection(type);

		TextView tv = (TextView)findViewById(R.id.lbCharSkin);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}	

	/**
	 * Unlike the other spinners, this stores position + 1, making skin numbers start at 1. Picking
	 * the first entry saves 1, and a saved 3 is restored as position 2.
	 */
	public void initNotChars() {
		String notCharPoleArray[] = getResources().getStringArray(R.array.notCharPoleArray);
		
		Spinner spin = (Spinner) findViewById(R.id.notCharSkin);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				editor = mGameSettings.edit();			    
				editor.putInt(MyApp.GRAPH_NOT_CHAR, (position+1));
				editor.commit();
				
				MyApp.NOT_CHAR_SKIN_INDEX = position+1;
				OptionsUI.poleNotChar.changeSkin();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, notCharPoleArray);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		
		int type = mGameSettings.getInt(MyApp.GRAPH_NOT_CHAR, MyApp.NOT_CHAR_SKIN_INDEX);		
		// Undoes the +1 offset applied by the listener when saving.
		spin.setSelection(type-1);

		TextView tv = (TextView)findViewById(R.id.lbNotCharSkin);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}

	/**
	 * Reuses the charPoleArray names for its entries but saves under GRAPH_TABLE and refreshes
	 * poleTable.
	 */
	public void initTable() {
		String charPoleArray[] = getResources().getStringArray(R.array.charPoleArray);
		Spinner spin = (Spinner) findViewById(R.id.tableSkin);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				editor = mGameSettings.edit();			    
				editor.putInt(MyApp.GRAPH_TABLE, position);
				editor.commit();
				
				MyApp.CHAR_TABLE_SKIN_INDEX = position;
				OptionsUI.poleTable.changeSkin();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, charPoleArray);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		
		int type = mGameSettings.getInt(MyApp.GRAPH_TABLE, MyApp.CHAR_TABLE_SKIN_INDEX);
		spin.setSelection(type);

		TextView tv = (TextView)findViewById(R.id.lbTableSkin);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}	
	
	/**
	 * The listener only sets needRefreshLetterSkin. The texture reload is left to the next
	 * OptionsUI.draw, which runs with the GL context current.
	 */
	public void initFonts() {
		String fontArray[] = getResources().getStringArray(R.array.fontArray);
		
		Spinner spin = (Spinner) findViewById(R.id.fontSkin);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				editor = mGameSettings.edit();			    
				editor.putInt(MyApp.GRAPH_LETTER, position);
				editor.commit();
				
				MyApp.LETTER_SKIN = position;
				OptionsUI.needRefreshLetterSkin = true;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fontArray);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		
		int type = mGameSettings.getInt(MyApp.GRAPH_LETTER, MyApp.LETTER_SKIN);
		spin.setSelection(type);

		TextView tv = (TextView)findViewById(R.id.lbFontSkin);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}	

	/**
	 * Only stores the choice and MyApp.KEYBOARD_TYPE; the preview is not changed. Defaults to
	 * position 0.
	 */
	public void initKeyboardTypes() {
		String keyboardType[] = getResources().getStringArray(R.array.keyboardType);
		
		Spinner spin = (Spinner) findViewById(R.id.keyboardType);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				editor = mGameSettings.edit();			    
				editor.putInt(MyApp.GRAPH_KEYBOARD_TYPE, position);
				editor.commit();
				
				MyApp.KEYBOARD_TYPE = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, keyboardType);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		
		int type = mGameSettings.getInt(MyApp.GRAPH_KEYBOARD_TYPE, 0);		
		spin.setSelection(type);

		TextView tv = (TextView)findViewById(R.id.lbKeyboardType);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}	

	/**
	 * Same pattern as the keyboard type: stores position and MyApp.KEYBOARD_SCALE_IND, default 0,
	 * with no preview change.
	 */
	public void initKeyboardSizes() {
		String keyboardSize[] = getResources().getStringArray(R.array.keyboardSize);
		
		Spinner spin = (Spinner) findViewById(R.id.keyboardSize);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				editor = mGameSettings.edit();			    
				editor.putInt(MyApp.GRAPH_KEYBOARD_SCALE_IND, position);
				editor.commit();
				
				MyApp.KEYBOARD_SCALE_IND = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ArrayAdapter aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, keyboardSize);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		
		int type = mGameSettings.getInt(MyApp.GRAPH_KEYBOARD_SCALE_IND, 0);
		spin.setSelection(type);

		TextView tv = (TextView)findViewById(R.id.lbKeyboardSize);
		tv.setTextSize(MyApp.FONT_SIZE3);		
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();	

		// Cleared after super so a stale activity is not handed to startNewActivity.
		MyApp.actOptions = null;
	}	
}
