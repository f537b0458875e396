/*
 * Builds a settings screen with two checkboxes and an expandable help list. Each checkbox is
 * restored from a boolean preference that defaults to false and writes its state back when
 * clicked. The help list pairs caption strings with "~"-separated records, the same way as the
 * first menu screen.
 */
package com.calteno.keyword;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.angle.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenu2 extends ExpandableListActivity {
	public String helpCap[];
	public String helpRec[];
	
	/**
	 * The two click listeners read these fields, so they are assigned before the listeners are
	 * attached.
	 */
	CheckBox cbError1;
	CheckBox cbError2;
	
	public SharedPreferences.Editor editor;
	public SharedPreferences mGameSettings; // Файл настроек приложения
	public Activity thisActivity;
	/**
	 * Инициализация активности
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu2);
		thisActivity=this;
		
		mGameSettings = getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);
		
        cbError1 = (CheckBox) findViewById(R.id.Error1);
        cbError1.setTextSize(MyApp.FONT_SIZE2);
        // With no stored value the box starts unchecked.
        boolean mb=mGameSettings.getBoolean(MyApp.PARAM_ERROR1, false);
    	cbError1.setChecked(mb);
        // onClick runs after the checkbox has toggled, so isChecked returns the new state, and it
        // is committed immediately.
        cbError1.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  editor = mGameSettings.edit();
	    	  editor.putBoolean(MyApp.PARAM_ERROR1, cbError1.isChecked());
	          editor.commit();
	      }
        });
        cbError2 = (CheckBox) findViewById(R.id.Error2);
        cbError2.setTextSize(MyApp.FONT_SIZE2);
        // The local mb is reused for the second preference, with the same false default.
        mb=mGameSettings.getBoolean(MyApp.PARAM_ERROR2, false);
    	cbError2.setChecked(mb);
        cbError2.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  editor = mGameSettings.edit();
	    	  editor.putBoolean(MyApp.PARAM_ERROR2, cbError2.isChecked());
	          editor.commit();
	      }
        });
        
		// Both arrays must be loaded before the adapter, because createGroups and createChildren
		// iterate over them.
		helpCap = getResources().getStringArray(R.array.helpCap2);
		helpRec = getResources().getStringArray(R.array.helpRec2);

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

		TextView tv = (TextView) findViewById(R.id.HelpMenu2);
		tv.setTextSize(MyApp.FONT_SIZE3);

		setListAdapter(adapter);

		if (MyApp.USE_MAIN_FONT){
			//Begin apply font to all view
			ViewGroup mContainer = (ViewGroup)findViewById(android.R.id.content).getRootView();
			G.setAppFont(mContainer, MyApp.mFont);
			//End apply font to all view
		}
	}
    /**
     * Each caption becomes one group map under the key "name", which the adapter binds to
     * helpHeader1.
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

    public List<List<Map<String, ?>>> createChildren() {
    	List<List<Map<String, ?>>> list=new ArrayList<List<Map<String, ?>>>();
        for (int i=0;i<helpRec.length;i++) {
        	List<Map<String, ?>> itemList =new ArrayList<Map<String, ?>>();
        	// Splitting with limit -1 keeps empty trailing fields, so each "~" adds a child row
        	// even when the text after it is empty.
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
