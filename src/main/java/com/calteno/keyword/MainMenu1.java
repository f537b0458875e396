/*
 * Builds a settings screen with four spinners (game type, base-word length, letter-digit type,
 * crossword size) above an expandable help list. onCreate gets the shared game preferences first,
 * then each init method restores its spinner from a stored int and attaches a listener that
 * commits the user's choice straight back. The help list is built from two parallel string-array
 * resources: each caption becomes a group, and the matching record, split on "~", becomes that
 * group's children. When MyApp.USE_MAIN_FONT is set, the whole window's root view is passed to
 * G.setAppFont last.
 */
package com.calteno.keyword;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.angle.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenu1 extends ExpandableListActivity {
	/**
	 * Every spinner listener reuses this one editor. It is re-fetched from mGameSettings on each
	 * call and committed at once, so no edits are held between calls.
	 */
	public SharedPreferences.Editor editor;
	public SharedPreferences mGameSettings; // Файл настроек приложения
	public Activity thisActivity;
	
	/**
	 * createGroups and createChildren read these two arrays and pair them by index, so they must
	 * be filled before the adapter is built.
	 */
	public String helpCap[];
	public String helpRec[];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu1);
		thisActivity=this;
		
		// This must run before the init calls below, because each of them reads its saved value
		// from mGameSettings and its listener writes to it.
		mGameSettings = getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);
		
		initTypes(); //Своойства определения кроссвордной пары
		initBaseWord();
		initDigTypes();
		initCrossSize();
		
		// Loading both arrays here, before the adapter is constructed, is what keeps createGroups
		// and createChildren from reading null arrays.
		helpCap = getResources().getStringArray(R.array.helpCap1);
		helpRec = getResources().getStringArray(R.array.helpRec1);
		
		
		// Groups and children both use the single map key "name", bound to helpHeader1 in
		// help_list rows and helpText1 in help_item rows.
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				this,
				createGroups(),
				R.layout.help_list,
				new String[] {"name"},
				new int[] {R.id.helpHeader1},

				createChildren(),
				R.layout.help_item,
				new String[] {"name"},
				new int[] {R.id.helpText1}
		);
		
		TextView tv = (TextView) findViewById(R.id.HelpMenu1);
		tv.setTextSize(MyApp.FONT_SIZE3);

		setListAdapter(adapter);
		// This runs after every view and the list adapter are set up, so G.setAppFont receives the
		// complete content root.
		if (MyApp.USE_MAIN_FONT){
			//Begin apply font to all view
			ViewGroup mContainer = (ViewGroup)findViewById(android.R.id.content).getRootView();
			G.setAppFont(mContainer, MyApp.mFont);
			//End apply font to all view
		}
	}

	/**
	 * Функция инициализации переключателя типа игры
	 * */
	public void initTypes(){
		Spinner spin = (Spinner) findViewById(R.id.GameType);
		String[] items = { MyApp.r.getString(R.string.type0), MyApp.r.getString(R.string.type1), MyApp.r.getString(R.string.type2) };
		// The spinner's position is saved as the game type with commit, so the choice reaches
		// storage at once.
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
	        	editor = mGameSettings.edit();//записываем номер игры в настройки
	        	editor.putInt(MyApp.PARAM_KEYWORD_TYPE, position);
	            editor.commit();
			}
	
			// If no item is selected, 0 is stored so the setting still has a defined value.
			public void onNothingSelected(AdapterView<?> arg0) {
	        						// не забываем дать значение по умолчанию
	        	editor = mGameSettings.edit();
	        	editor.putInt(MyApp.PARAM_KEYWORD_TYPE, 0);
	            editor.commit();	
			}
		});
	
		ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		// The stored int is used directly as the spinner index, so it has to stay within 0..2, the
		// three items above.
		int type=mGameSettings.getInt(MyApp.PARAM_KEYWORD_TYPE, 0);
		spin.setSelection(type);
		
		TextView tv = (TextView) findViewById(R.id.lbGameType);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}
	/**
	 * Функция инициализации переключателя типа буквоцифр
	 * */
	public void initDigTypes(){
		Spinner spin = (Spinner) findViewById(R.id.DigType);
		String[] items = { MyApp.r.getString(R.string.digType0), MyApp.r.getString(R.string.digType1), 
				MyApp.r.getString(R.string.digType2), MyApp.r.getString(R.string.digType3), 
				MyApp.r.getString(R.string.digType4), MyApp.r.getString(R.string.digType5) };
		// As with the game type, the raw position 0..5 is saved under PARAM_DIG_TYPE.
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
	        	editor = mGameSettings.edit();//записываем номер игры в настройки
	        	editor.putInt(MyApp.PARAM_DIG_TYPE, position);
	            editor.commit();
			}
	
			public void onNothingSelected(AdapterView<?> arg0) {
	        						// не забываем дать значение по умолчанию
	        	editor = mGameSettings.edit();
	        	editor.putInt(MyApp.PARAM_DIG_TYPE, 0);
	            editor.commit();	
			}
		});
	
		ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		int type=mGameSettings.getInt(MyApp.PARAM_DIG_TYPE, 0);
		spin.setSelection(type);

		TextView tv = (TextView) findViewById(R.id.lbDigType);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}
	
	/**
	 * Функция инициализации переключателя размера кроссворда
	 * */
	public void initCrossSize(){
		Spinner spin = (Spinner) findViewById(R.id.CrossSize);
		// The size labels come from a resource array, so the saved int is an index into crossSize
		// and not a size.
		String[] crossSize = getResources().getStringArray(R.array.crossSize);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	        @Override
	        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
	        	editor = mGameSettings.edit();//записываем номер игры в настройки
	        	editor.putInt(MyApp.PARAM_CROSS_SIZE, position);
	            editor.commit();
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        						// не забываем дать значение по умолчанию
	        	editor = mGameSettings.edit();
	        	editor.putInt(MyApp.PARAM_CROSS_SIZE, 0);
	            editor.commit();	
	        }
		});

		ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, crossSize);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		// With no saved value, the first size label is selected.
		int crossSizeVal=mGameSettings.getInt(MyApp.PARAM_CROSS_SIZE, 0);
		spin.setSelection(crossSizeVal);
		
		TextView tv = (TextView) findViewById(R.id.lbCrossSize);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}
	
	/**
	 * Функция инициализации переключателя длинны начального слова
	 * */
	public void initBaseWord(){
		Spinner spin = (Spinner) findViewById(R.id.BaseWord);
		// The five items map to base-word lengths 3 through 7.
		String[] items = { MyApp.r.getString(R.string.base0), MyApp.r.getString(R.string.base1), MyApp.r.getString(R.string.base2), MyApp.r.getString(R.string.base3), MyApp.r.getString(R.string.base4) };
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
	        	editor = mGameSettings.edit();//записываем номер игры в настройки
	        	// The saved value is the length and not the index: position 2 stores 5. Readers of
	        	// PARAM_BASE_WORD_LEN therefore get a length.
	        	editor.putInt(MyApp.PARAM_BASE_WORD_LEN, position+3);
	            editor.commit();
			}
	
			public void onNothingSelected(AdapterView<?> arg0) {
	        						// не забываем дать значение по умолчанию
	        	editor = mGameSettings.edit();
	        	// The fallback length 3 is the same as selecting position 0.
	        	editor.putInt(MyApp.PARAM_BASE_WORD_LEN, 3);
	            editor.commit();	
			}
		});
	
		ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, items);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		// The default length is 5. Subtracting 3 turns the length back into a spinner index: 5
		// gives index 2, the third item.
		int baseLen=mGameSettings.getInt(MyApp.PARAM_BASE_WORD_LEN, 5);
		spin.setSelection(baseLen-3);
		
		TextView tv = (TextView) findViewById(R.id.lbBaseWord);
		tv.setTextSize(MyApp.FONT_SIZE3);
	}
	
    /**
     * Wraps each help caption in a single-entry map, one map per group, in array order.
     */
    public List<Map<String, ?>> createGroups() {
    	List<Map<String,?>> list =new ArrayList<Map<String,?>>();
        for (int i=0;i<helpCap.length;i++) {
        	Map<String, Object> item =new HashMap<String, Object>();
        	item.put("name", helpCap[i]);
        	list.add(item);
        }
        return list;
    }

    /**
     * Builds one child list per help record, at the same index as its caption.
     */
    public List<List<Map<String, ?>>> createChildren() {
    	List<List<Map<String, ?>>> list=new ArrayList<List<Map<String, ?>>>();
        for (int i=0;i<helpRec.length;i++) {
        	List<Map<String, ?>> itemList =new ArrayList<Map<String, ?>>();
        	// The limit -1 keeps trailing empty fields, so "a~b~" yields three children with the
        	// last one blank. A record with no "~" yields a single child.
        	String[] s=helpRec[i].split("~", -1);
            for (int j=0;j<s.length;j++) {
            	Map<String, Object> item =new HashMap<String, Object>();
            	item.put("name", s[j]);
            	itemList.add(item);
            }
            list.add(itemList);
        }
        return list;
    }	

}
