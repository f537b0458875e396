/*
 * Shows the help screen as an expandable list: each group is a caption and its children are lines
 * of text. onCreate first merges three pairs of caption and text arrays into helpCap and helpRec,
 * with one separator group after the first pair. Only then does it build the adapter, because
 * createGroups and createChildren read those arrays. While the activity is alive it is stored in
 * MyApp.actHelp, and releasing the back key goes to the game screen.
 */
package com.calteno.keyword;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.angle.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends ExpandableListActivity {
	public String[] helpCap, helpRec;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help);
		MyApp.actHelp=this;
		
		String[] helpCap0=getResources().getStringArray(R.array.helpCap);		// получили 3 пары массивов
		String[] helpRec0=getResources().getStringArray(R.array.helpRec);
		String[] helpCap1=getResources().getStringArray(R.array.helpCap1);
		String[] helpRec1=getResources().getStringArray(R.array.helpRec1);
		String[] helpCap2=getResources().getStringArray(R.array.helpCap2);
		String[] helpRec2=getResources().getStringArray(R.array.helpRec2);

		// One extra slot holds the separator. With 5, 4 and 3 captions there are 13 slots, and the
		// separator sits at index 5. Each text array must be as long as its caption array: a
		// shorter one makes the copy loops read past its end, and a longer one leaves null slots
		// at the end of helpRec.
		helpCap=new String[helpCap0.length+helpCap1.length+helpCap2.length+1];
		helpRec=new String[helpRec0.length+helpRec1.length+helpRec2.length+1];
		int ind=0;
		int i;
		for (i=0; i<helpCap0.length; i++) {
			helpCap[ind]=helpCap0[i];
			helpRec[ind]=helpRec0[i];
			ind++;
		}
		// The separator group gets empty text, which createChildren turns into a single empty
		// child.
		helpCap[ind]="------";
		helpRec[ind]="";
		ind++;
		for (i=0; i<helpCap1.length; i++) {
			helpCap[ind]=helpCap1[i];
			helpRec[ind]=helpRec1[i];
			ind++;
		}
		for (i=0; i<helpCap2.length; i++) {
			helpCap[ind]=helpCap2[i];
			helpRec[ind]=helpRec2[i];
			ind++;
		}
		
		  // Groups and children are both one-key maps under "name", bound to helpHeader1 in
		  // help_list and to helpText1 in help_item.
		  SimpleExpandableListAdapter adapter=new SimpleExpandableListAdapter(
          this, createGroups(), R.layout.help_list,
          new String[] { "name" }, new int[] { R.id.helpHeader1 },
          createChildren(), R.layout.help_item,
          new String[] { "name" }, new int[] { R.id.helpText1 });
		  
		  TextView tv;
		  tv=(TextView) findViewById(R.id.HelpCap);
		  tv.setTextSize(MyApp.FONT_SIZE3);
		  
		  setListAdapter(adapter);

		  if (MyApp.USE_MAIN_FONT) {
	    	 final ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content).getRootView();
	    	 G.setAppFont(mContainer, MyApp.mFont);
	      }
	}
	  
	  
	public List<Map<String, ?>> createGroups() {
		  List<Map<String, ?>> list=new ArrayList<Map<String, ?>>();
	      for (int i=0; i<helpCap.length; i++) {
	            // заполняем список атрибутов для каждой группы
	            Map<String, Object> item=new HashMap<String, Object>();
	            item.put("name", helpCap[i]);
	            list.add(item);
	        }
	        return list;
	    }

	    public List<List<Map<String, ?>>> createChildren() {
	        // создаем коллекцию для коллекций элементов
	    	List<List<Map<String, ?>>> list=new ArrayList<List<Map<String, ?>>>();
	        for (int i=0; i<helpRec.length; i++) {
	            // создаем коллекцию элементов для каждой группы
	        	List<Map<String, ?>> itemList=new ArrayList<Map<String, ?>>();
	            // заполняем список аттрибутов для каждого элемента
	        	String[] s=helpRec[i].split("~", -1);
	           
	        	// Because the split uses a limit of -1, trailing empty pieces are kept, so "a~b~"
	        	// gives three children: "a", "b" and an empty one.
	        	for (int j=0; j<s.length; j++) {
	        		Map<String, Object> item=new HashMap<String, Object>();
	        		item.put("name", s[j]);
	        		itemList.add(item);
	        	}
	        	
	            // добавляем в коллекцию коллекцию для группы
	            list.add(itemList);
	        }
	        return list;
	    }


	    @Override
	    public void onPause() {
	        super.onPause();
	        
	    }

	    @Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Returning true without calling super consumes every key event, so only the release
			// of the back key has any effect here.
			if (event.getAction()==KeyEvent.ACTION_UP && event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
				MyApp.startNewActivity(MyApp.actHelp, MyApp.ACTIVITY_GAME);
			}
			return true;
		}
		
	    @Override
		public void onDestroy() {
			super.onDestroy();
			// Clears the static reference so MyApp no longer points at a destroyed activity.
			MyApp.actHelp=null;
		}
}
