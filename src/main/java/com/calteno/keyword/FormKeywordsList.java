/*
 * Imports numbered asset files as rows of digit values into a local SQLite database on a
 * background thread. setContext must be called before the thread starts, or run returns at once.
 * run opens or creates the database and both tables and finds the highest rnum already stored. It
 * then reads asset files numbered upward from the next number, inserting one row per file until a
 * file is missing or too short. Finally it clears MyApp.prepareKeywors.
 */
package com.calteno.keyword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class FormKeywordsList extends Thread
{
	private SQLiteDatabase myDatabase;
	private Context context;
	private static final String DATABASE_CREATE = "create table IF NOT EXISTS key_cross ( _id integer primary key autoincrement, rnum integer not null, iuse integer not null, rx integer not null, ry integer not null, lcount integer not null, d3 integer not null, d4 integer not null, d5 integer not null, d6 integer not null, d7 integer not null );";
	private static final String RECORD_TABLE_CREATE = "create table IF NOT EXISTS records ( _idr integer primary key autoincrement, fio text, score integer not null );";

	public FormKeywordsList()
	{
		context = null;
	}
	
	public void setContext(Context newContext)
	{
		context = newContext;
	}
	
	public void run() {
		if(context==null)return;
		Log.d("TTT=", "поток подготовки списка кейвордов запущен");
		createDB();
		Cursor myResult; 
		String fileName;
		int res;
		String[] col={MyApp.DB_NUM};
		// Ordered by rnum ascending, so the last row holds the highest number already imported. On
		// an empty table res stays 0 and the import starts at file 1.
		myResult = myDatabase.query(MyApp.DATABASE_TABLE, col, null, null, null, null, "rnum ASC");
		res = 0;
		if(myResult.moveToLast())res = myResult.getInt(0);
		myResult.close();
		res++;
		boolean rs=true;
		while(rs)
		{
			fileName = MyApp.formKeywordName(res);
			 try
			 {
				 InputStream is = context.getAssets().open(fileName);
		         int size = is.available();
		         // A file under 48 bytes ends the import, just as a missing file does.
		         if(size<48){is.close();break;}
		         byte[] bb = new byte[size];
		         is.read(bb);
		         is.close();
		         ContentValues newValues = new ContentValues();
		         newValues.put(MyApp.DB_NUM, res);
		         // New rows start with iuse 0.
		         newValues.put(MyApp.DB_USE, 0);
		         // Each of the first eight bytes is an ASCII digit, and subtracting 48 (the code
		         // of '0') gives its value: '7' becomes 7.
		         newValues.put(MyApp.DB_RX, bb[0]-48);
		         newValues.put(MyApp.DB_RY, bb[1]-48);
		         newValues.put(MyApp.DB_LCOUNT, bb[2]-48);
		         newValues.put(MyApp.DB_D3, bb[3]-48);
		         newValues.put(MyApp.DB_D4, bb[4]-48);
		         newValues.put(MyApp.DB_D5, bb[5]-48);
		         newValues.put(MyApp.DB_D6, bb[6]-48);
		         newValues.put(MyApp.DB_D7, bb[7]-48);
		         myDatabase.insert(MyApp.DATABASE_TABLE, null, newValues);
		         res++;
			 }
			 catch (IOException ex)
			 {
		         // Opening a number that has no asset throws, which ends the numbered sequence.
		         break;
		     }
		}
		myDatabase.close();
		Log.d("TTT=", "обработка БД завершена");
		MyApp.prepareKeywors = false;
	}

	private void createDB()
	{
		// Both tables are created with IF NOT EXISTS, so running again keeps existing rows.
		myDatabase = context.openOrCreateDatabase(MyApp.DATABASE_NAME, Context.MODE_PRIVATE, null);
	    myDatabase.execSQL(DATABASE_CREATE);
	    myDatabase.execSQL(RECORD_TABLE_CREATE);
	}
}
