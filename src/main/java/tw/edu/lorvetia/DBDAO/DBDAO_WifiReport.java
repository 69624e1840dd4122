/*
 * Stores wifi report rows in one SQLite table of its own database file and maps each row to a
 * WifiReport. Each row holds seven text columns (stuid, timestamp, ssid, MAC, dbm, neighbor,
 * score) plus an autoincrement id. Callers must call openDataBase before the write and query
 * methods, because they all use the mDatabase handle it sets. insertData and updateData copy the
 * seven getters into ContentValues, and queryDataList reads every row back through convertToList.
 * The nested helper creates the table and rebuilds it, losing all rows, whenever DB_VERSION
 * changes.
 */
package tw.edu.lorvetia.DBDAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBDAO_WifiReport 
{
	private static final String DB_NAME = "wifireport.db";
	private static final String TABLE_NAME = "WifiReport";
	
	/**
	 * Changing this value triggers onUpgrade, which drops the WifiReport table and recreates it
	 * empty.
	 */
	private static final int DB_VERSION = 1;
	
	private Context mContext = null;
	private DBOpenHelper mDbOpenHelper = null;
	private SQLiteDatabase mDatabase = null;
	
	private static String KEY_ID = "id";
	private static String KEY_STUID = "stuid";
	private static String KEY_TIMESTAMP = "timestamp";
	private static String KEY_SSID = "ssid";
	private static String KEY_MAC = "MAC";
	private static String KEY_DBM = "dbm";
	private static String KEY_NEIGHBOR = "neighbor";
	private static String KEY_SCORE = "score";
	
	public DBDAO_WifiReport(Context context)
	{
		mContext = context;
	}
	
	/**
	 * The read-only fallback is used only when getWritableDatabase throws.
	 */
	public void openDataBase()
	{
		mDbOpenHelper = new DBOpenHelper(mContext, DB_NAME, null, DB_VERSION);
		try
		{
			mDatabase = mDbOpenHelper.getWritableDatabase();
		}
		catch(Exception e)
		{
			mDatabase = mDbOpenHelper.getReadableDatabase();
		}
	}
	
	public void closeDataBase()
	{
		if(mDatabase != null)
		{
			mDatabase.close();
		}
	}
	
	/**
	 * All seven values are stored as text, including dbm and score. Any null getter result breaks
	 * that column's not-null constraint, and insert then returns -1 instead of a row id.
	 */
	public long insertData(WifiReport wifiReport)
	{
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_STUID, wifiReport.getstuid());
	    initialValues.put(KEY_TIMESTAMP, wifiReport.gettimestamp());
	    initialValues.put(KEY_SSID, wifiReport.getssid());
	    initialValues.put(KEY_MAC, wifiReport.getMAC());
	    initialValues.put(KEY_DBM, wifiReport.getdbm());
	    initialValues.put(KEY_NEIGHBOR, wifiReport.getneighbor());
	    initialValues.put(KEY_SCORE, wifiReport.getscore());
	    return mDatabase.insert(TABLE_NAME, null, initialValues);
	}
	
	public long deleteData(long rowIndex)
	{
		return mDatabase.delete(TABLE_NAME, KEY_ID + "=" + rowIndex, null);
	}
	
	public long deleteAllData()
	{
		return mDatabase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Replaces all seven columns of the row with id rowIndex. The result is the count of updated
	 * rows, 0 when no such row exists.
	 */
	public long updateData(long rowIndex, WifiReport wifiReport)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STUID, wifiReport.getstuid());
	    initialValues.put(KEY_TIMESTAMP, wifiReport.gettimestamp());
	    initialValues.put(KEY_SSID, wifiReport.getssid());
	    initialValues.put(KEY_MAC, wifiReport.getMAC());
	    initialValues.put(KEY_DBM, wifiReport.getdbm());
	    initialValues.put(KEY_NEIGHBOR, wifiReport.getneighbor());
	    initialValues.put(KEY_SCORE, wifiReport.getscore());
		
		return mDatabase.update(TABLE_NAME, initialValues, KEY_ID + "=" + rowIndex, null);
	}
	
	/**
	 * Selects every row with no filter or ordering, so rows come back in whatever order SQLite
	 * returns them.
	 */
	public List<WifiReport> queryDataList()
	{
		Cursor results = mDatabase.query(TABLE_NAME, 
											new String[]{KEY_ID, KEY_STUID, KEY_TIMESTAMP, KEY_SSID,
											KEY_MAC, KEY_DBM, KEY_NEIGHBOR, KEY_SCORE}, 
												null, 
													null, 
														null, 
															null, 
																null);
		return convertToList(results);
	}
	
	/**
	 * Returns null when the table is empty, so callers must handle null. Other fields are found by
	 * column name, but the id is read at index 0, which holds only while KEY_ID stays first in the
	 * projection in queryDataList.
	 */
	private List<WifiReport> convertToList(Cursor cursor)
	{
		int resultCounts = cursor.getCount();
		if(resultCounts == 0 || !cursor.moveToFirst())
		{
			cursor.close();
			return null;
		}
		
		List<WifiReport> wifiReportListInfo = new ArrayList<WifiReport>();
		
		for(int i = 0 ; i < resultCounts ; i++)
		{
			WifiReport wifiReport = new WifiReport();
			wifiReport.setId(cursor.getInt(0));
			wifiReport.setstuid(cursor.getString(cursor.getColumnIndex(KEY_STUID)));
			wifiReport.settimestamp(cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP)));
			wifiReport.setssid(cursor.getString(cursor.getColumnIndex(KEY_SSID)));
			wifiReport.setMAC(cursor.getString(cursor.getColumnIndex(KEY_MAC)));
			wifiReport.setdbm(cursor.getString(cursor.getColumnIndex(KEY_DBM)));
			wifiReport.setneighbor(cursor.getString(cursor.getColumnIndex(KEY_NEIGHBOR)));
			wifiReport.setscore(cursor.getString(cursor.getColumnIndex(KEY_SCORE)));
			wifiReportListInfo.add(wifiReport);
			cursor.moveToNext();
		}
		
		cursor.close();
		return wifiReportListInfo;
	}
	
	private static class DBOpenHelper extends SQLiteOpenHelper
	{

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);		
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column except id is text and not null, which is why each insert or update
			// needs all seven values set.
			final String DB_CREATE = "create table if not exists " + TABLE_NAME + " ("
										+ KEY_ID + " integer primary key autoincrement, "
										+ KEY_STUID + " text not null, "
										+ KEY_TIMESTAMP + " text not null, "
										+ KEY_SSID + " text not null, "
										+ KEY_MAC + " text not null, "
										+ KEY_DBM + " text not null, "
										+ KEY_NEIGHBOR + " text not null, "
										+ KEY_SCORE + " text not null);";
			db.execSQL(DB_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
		}
	}
}
