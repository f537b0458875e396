package com.calteno.keyword;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.angle.G;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Record table screen. It shows either a local top-25 table read from SQLite or a global table
 * downloaded over HTTP and cached in MyApp.globalTable.
 */
public class MainMenu3 extends Activity{
	public int recordType=0;//Широкоформатная или локальная таблица рекордов
	public SharedPreferences mGameSettings; // Файл настроек приложения
	public Activity thisActivity;
    public SharedPreferences.Editor editor;
    
	public TableLayout localTable=null;//Локая таблица рекордов
	public AsyncTableLoader tableThread=null;
	public AsyncInetLoader inetLoader=null;//Управление потоком для загрузки глобальной таблицы
	/**
	 * Guards setTable, which clears and refills the record container.
	 */
	private Object sync=new Object();
	@Override
	/**
	 * Функция инициализации активности
	 * */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // загрузка из настроек
        setContentView(R.layout.mainmenu3);
        thisActivity=this;
		mGameSettings = getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);
		initTableTypes();//инициализация комбо бокса с типами запросов таблиц
		
		// The local table is built at creation, and again on resume when a pause cancelled it. The
		// worker only builds the rows, and onPostExecute attaches them.
		tableThread = (AsyncTableLoader) new AsyncTableLoader().execute(0);
    }

    @Override
    /**
     * Функция, вызываемая при приостановке деком приложения
     * */
    public void onPause() {
    	// cancel(true) also stops onPostExecute from running, so a cancelled load attaches
    	// nothing.
    	if (tableThread!=null) tableThread.cancel(true);//останов потока загрузки таблиц
    	if (inetLoader!=null) inetLoader.cancel(true);//Экстренная остановка потока загрузки рекордов
    	// A cancelled download never reaches onPostExecute, so it is let go here.
    	inetLoader=null;
    	LinearLayout tl = (LinearLayout) this.findViewById(R.id.RecordTable);
    	// Detaching here frees the tables from their parent so they can be added again later.
    	tl.removeAllViews();//удаление текущей таблицы
        super.onPause();
    }

    @Override
    /**
     * Функция связанная с возобновлиением работы программы
     * */
    public void onResume() {
		mGameSettings = getSharedPreferences(MyApp.GAME_PREF, MODE_PRIVATE);
        super.onResume();
        // onPause cancelled the loads and detached the table: a cancelled local load starts
        // again, and the chosen table is shown, or downloaded, as the spinner does it.
        if (tableThread.isCancelled()) tableThread = (AsyncTableLoader) new AsyncTableLoader().execute(0);
        changeRecordType(MyApp.saveToGlobal);
    }
    /**
     * Функция инициализации поля типа таблицы рекордов
     * */
	public void initTableTypes(){
		String[] tableTypes = getResources().getStringArray(R.array.recordTypes);

		Spinner spin;

		spin = (Spinner) this.findViewById(R.id.RecordTableType);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
	        	editor = mGameSettings.edit();//записываем номер игры в настройки
	        	editor.putInt(MyApp.GAME_PREF_RECORD_TYPE, position);
	        	// recordType must be set before changeRecordType, which reads it to choose the
	        	// table.
	        	recordType = position;
	            editor.commit();
	            // MyApp.saveToGlobal acts as a one-shot request for a fresh download, and
	            // changeRecordType clears it.
	            changeRecordType(MyApp.saveToGlobal);
			}
	
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	
		ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, tableTypes);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		recordType=mGameSettings.getInt(MyApp.GAME_PREF_RECORD_TYPE, 0);
		spin.setSelection(recordType);
		TextView tv = (TextView) findViewById(R.id.lbRecordTableType);
		tv.setTextSize(MyApp.FONT_SIZE3);
		
	}

	public void changeRecordType(boolean needReload){
		if (recordType==1){//Функция для глобальной таблицы

			//создание потока закачивания рекордов с сайта если 
			//это необходимо в таблицу globalTable
			MyApp.saveToGlobal=false;//восстанавливаем флаг командного режима загрузки
			// Shows the cached table at once, before any download finishes.
			setTable();//непосредственно установка таблицы
			
			// With no cached table, a download is forced.
			if (MyApp.globalTable==null) needReload=true;//если нет,автоматически делаем запрос
			 
			long cur_time=System.currentTimeMillis();
			// The default of 0 makes the age check pass on the very first visit.
			long last_load_time=mGameSettings.getLong(MyApp.GAME_PREF_LAST_LOAD_GLOBAL_TABLE, 0);//время последнего запроса либо 4 часовой давности

			// 14400000 ms = 4 h × 60 min × 60 s × 1000 ms.
			if (needReload || ((cur_time-last_load_time)>14400000)){ //либо по запросу, либо >=4 часов с последней загрузки
				// One download at a time: onPostExecute clears inetLoader, and so does onPause,
				// which cancels it.
				if (inetLoader==null){
					inetLoader = (AsyncInetLoader) new AsyncInetLoader().execute();
				}
			}
			
		} else {//Функция для локальной таблицы
			setTable();
		}
	}
	/**
	 * Функция, отвечающая непосредственно за установку таблицы рекордов
	 * */
	public void setTable(){
		synchronized (sync){
			LinearLayout tl = (LinearLayout) this.findViewById(R.id.RecordTable);
			// A view can have only one parent, so the container must be emptied before a cached
			// table is added back.
			tl.removeAllViews();//удаление текущей таблицы
			switch (recordType){
			case 0://локальный рекорд
				if (localTable!=null) tl.addView(localTable);
				break;
			case 1://глобальный рекорд
				if (MyApp.globalTable!=null) tl.addView(MyApp.globalTable);
			}
		}
	}
    
	/**
	 * Adds a row with rank, player name and score to the table.
	 */
	private void insertScoreRow(TableLayout scoreTable, String scoreRank, String scoreUserName, String scoreValue) {
		TableRow newRow = new TableRow(thisActivity);
		
		int textColor=MyApp.FONT_COLOR1;	//Цвет текста		
		float fontSize=MyApp.FONT_SIZE2;	//Размер шрифта
		
	 
		//Цикл вставки ранга, ника игрока и количество очков
		addTextToRowWithValues(newRow, scoreRank, textColor, fontSize,Gravity.LEFT);
		addTextToRowWithValues(newRow, scoreUserName, textColor, fontSize,Gravity.LEFT);
		addTextToRowWithValues(newRow, scoreValue, textColor, fontSize,Gravity.RIGHT);
		
		
	 
		// Add the TableRow to the TableLayout
		scoreTable.addView(newRow);
	}
	 
	/**
	 * Adds a text cell with the given style to the row.
	 */
	private void addTextToRowWithValues(TableRow tableRow, String text, int textColor, float textSize,int gravity) {
		TextView textView = new TextView(thisActivity);
		
		 textView.setTextSize(textSize);
		 textView.setTextColor(textColor);
		 textView.setText(text);
		 textView.setGravity(gravity);
		 // 5 pixels of left and right padding keep adjacent columns apart.
		 textView.setPadding(5, 0, 5, 0);
		 
		 tableRow.addView(textView);
	}	
	
	private class AsyncTableLoader extends AsyncTask <Integer,Void,Void>{ // что, прогресс, что_получаем
		 TableLayout local;
		 private SQLiteDatabase myDatabase; 
		 @Override
		 //Часть вычислений выполняемая в рабочем потоке
		 protected Void doInBackground(Integer... tableTypes){
			 
			 myDatabase = getApplicationContext().openOrCreateDatabase(MyApp.DATABASE_NAME, MODE_PRIVATE, null);
			 String col[]={MyApp.DB_REC_FIO,MyApp.DB_REC_SCORE};
			 local=null;
			 // Only 0 builds a table. 1 leaves local null, which setTable then skips.
			 switch (tableTypes[0]){
			 case 0: //локальные рекорды-берем из локальной таблицы
				local = new TableLayout(thisActivity);
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT, 1);
				local.setLayoutParams(lp);
				local.setStretchAllColumns(true);

				String where="";
				// LIMIT rides on the ORDER BY clause, giving the 25 highest scores, highest first.
				String order = "score DESC LIMIT 25";
				Cursor myResult = myDatabase.query(MyApp.DATABASE_REC_TABLE, col, where, null, null,null, order);
				// Ranks start at 1 and follow cursor order.
				int r=1;
		        try {
		        	if(myResult.moveToFirst()){
		        		do {
		        			String m_fio =  myResult.getString(0);
		        			int m_score = myResult.getInt(1);
		        			insertScoreRow(local, Integer.toString(r++), m_fio, Integer.toString(m_score));
		                } while(myResult.moveToNext() != false);
		        	}
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        myResult.close();
				break;
			 case 1:
				 break;
			 }
			 myDatabase.close();
			 return null;
		 }

		 @Override
		 protected void onPostExecute(Void result) {
			 localTable=local;//присваиваем полученные значения к полю класса
			 setTable();
			 
		 }
		}
	
	private class AsyncInetLoader  extends AsyncTask <Void,Void,Void>{
		 private TableLayout global=null;
		 @Override
		 //Часть вычислений выполняемая в рабочем потоке
		 protected Void doInBackground(Void... params){
			try{
				// res is null when every attempt fails or the task is cancelled. Parsing then
				// throws, the exception is caught here, and global stays null.
				String res=executeHTTPwithRetry();

				parseXML(res);
			} catch(Exception e){
				Log.d("TTT=","Таблицу рекордов загрузить не удалось");
				e.printStackTrace();
			}
			return null;
		 }

		 @Override
		 protected void onPostExecute(Void result) {
			 // A failed load stores null, which makes the next changeRecordType force a new
			 // download.
			 MyApp.globalTable=global;//присваиваем полученные значения к полю класса
			 setTable();
			 editor = mGameSettings.edit();//записываем номер игры в настройки
			 // The time is stamped after every finished run, whether or not a table was parsed.
			 editor.putLong(MyApp.GAME_PREF_LAST_LOAD_GLOBAL_TABLE, System.currentTimeMillis());
	         editor.commit();
	         inetLoader=null;
		 }
		 // запрос таблицы рекордов с сервера, до 5 попыток
		 public String executeHTTPwithRetry() throws Exception {
			 // Up to five attempts run back to back with no pause. Cancellation ends the loop
			 // early, and null is returned.
			 int retry=5;
			 int index=0;
			 while ((index<retry) && (!isCancelled())){
				 try{
					 return executeHTTP();
				 } catch(Exception e){
					 index++;
					 if (index<retry) {System.out.println(e.getMessage());} 
					 else {System.out.println("could not succeed with retry...");}
				 }
			 }
			 return null;
		 }
		 public String executeHTTP() throws Exception{
		    BufferedReader in = null;
		    try {
		
		        HttpClient client = new DefaultHttpClient();
		        HttpPost request = new HttpPost();
		        request.setURI(new URI("http://rekords.example/keywords.php"));
		        HttpResponse response = client.execute(request);
		        in = new BufferedReader(
		        new InputStreamReader(response.getEntity().getContent())
		        );
		        StringBuffer sb = new StringBuffer("");
		        String line = "";
		        // Every line, the last one included, gets the platform line separator appended.
		        String NL = System.getProperty("line.separator");
		        while ((line = in.readLine()) != null) {
		                sb.append(line + NL);
		        }
		        in.close();
		        return sb.toString();
		    }finally{
		        // The finally block closes the reader when reading throws. Closing it again after
		        // a normal read has no effect.
		        if (in != null) {
		                try {
		                        in.close();
		                } catch (IOException e) {
		                        e.printStackTrace();
		                }
		        }
		    }
		}
		public void parseXML(String xmlData)throws XmlPullParserException,IOException{
			  XmlPullParserFactory factory = null;
			  XmlPullParser scores = null;
	         /* Get a XmlPullParser through XmlPullParserFactory. */
			  factory = XmlPullParserFactory.newInstance();
			  factory.setNamespaceAware(true);
			  scores = factory.newPullParser();
	         // передаём xmlData и присваиваем в объект scores
			  scores.setInput(new StringReader(xmlData));      
			  global = new TableLayout(thisActivity);
			  TableLayout.LayoutParams lp_1=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.FILL_PARENT,1);
			  global.setLayoutParams(lp_1);
			  global.setStretchAllColumns(true);

			  int eventType=-1;
			  int r=1;

			  // This sentinel is kept only if no score parses. Otherwise it ends as the score of
			  // the last line that parsed.
			  int Min=222222222;
			  // Reset first so that a short or failed list leaves 0.
			  MyApp.MinGlobalResult=0;
			  // eventType starts at -1, so the first pass only advances the parser.
			  while(eventType != XmlPullParser.END_DOCUMENT){
				  // Only start tags named "line" produce a row.
				  if(eventType==XmlPullParser.START_TAG && scores.getName().equals("line")){
					  String scoreValue=scores.getAttributeValue(null, "score");
					  String scoreFIO=G.mySpecialDecode(scores.getAttributeValue(null, "fio"));
					  insertScoreRow(global, Integer.toString(r++),scoreFIO, scoreValue);
					  try{
						  Min=Integer.parseInt(scoreValue);
					  } catch(Exception e){
					  }					  
				  }

				  try{
					  eventType = scores.next();
				  } catch(XmlPullParserException e) {
					  e.printStackTrace();
				  } catch(IOException e){
					  e.printStackTrace();
				  }
			  }
			  // r ends at the row count plus 1, so Min is published only when there are at least
			  // 48 rows. For example, 48 rows leave r at 49.
			  if (r>=49) MyApp.MinGlobalResult=Min;
		}		
    }
}
