/*
 * Stores records of an IP, an area and a building text in one SQLite table, in a database file
 * separate from the other DAOs, and maps each row to a TestInformation. openDataBase must run
 * first, because every other method uses the mDatabase handle it sets, and closeDataBase releases
 * that handle. Writes copy the three text fields into ContentValues. queryDataList returns every
 * row through convertToList. The nested helper creates the table on first open and drops and
 * recreates it when DB_VERSION changes.
 */
package tw.edu.lorvetia.DBDAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBDAO_TestUrl 
{
	private static final String DB_NAME = "testinformation.db";
	private static final String TABLE_NAME = "TestIP";
	
	private static final int DB_VERSION = 1;
	
	private Context mContext = null;
	private DBOpenHelper mDbOpenHelper = null;
	private SQLiteDatabase mDatabase = null;
	
	private static String KEY_ID = "id";
	private static String KEY_IP = "IP";
	private static String KEY_AREA = "Area";
	private static String KEY_BUILDINGS = "Buildings";
	
	public DBDAO_TestUrl(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Tries a writable handle first and uses a read-only one only if that attempt throws. Any
	 * failure from the second call propagates to the caller.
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
	 * The id column autoincrements, so testInformation.getId() is ignored. The result is the new
	 * row id, or -1 on failure, such as a null field hitting a not-null column.
	 */
	public long insertData(TestInformation testInformation)
	{
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_IP, testInformation.getIP());
	    initialValues.put(KEY_AREA, testInformation.getArea());
	    initialValues.put(KEY_BUILDINGS, testInformation.getBuildings());
	    return mDatabase.insert(TABLE_NAME, null, initialValues);
	}
	
	/**
	 * Returns how many rows were deleted: 1 for an existing id, 0 otherwise.
	 */
	public long deleteData(long rowIndex)
	{
		return mDatabase.delete(TABLE_NAME, KEY_ID + "=" + rowIndex, null);
	}
	
	public long deleteAllData()
	{
		return mDatabase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Overwrites all three text columns of the row whose id equals rowIndex and returns the number
	 * of rows changed, 0 when no row has that id.
	 */
	public long updateData(long rowIndex, TestInformation testInformation)
	{
		ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_IP, testInformation.getIP());
	    initialValues.put(KEY_AREA, testInformation.getArea());
	    initialValues.put(KEY_BUILDINGS, testInformation.getBuildings());
		
		return mDatabase.update(TABLE_NAME, initialValues, KEY_ID + "=" + rowIndex, null);
	}
	
	public List<TestInformation> queryDataList()
	{
		Cursor results = mDatabase.query(TABLE_NAME, 
											new String[]{KEY_ID, KEY_IP, KEY_AREA, KEY_BUILDINGS}, 
												null, 
													null, 
														null, 
															null, 
																null);
		return convertToList(results);
	}
	
	/**
	 * A query with no rows yields null instead of an empty list. For three stored rows the loop
	 * runs three times, calling moveToNext after each read, and returns a list of three. Column 0
	 * holds the id because KEY_ID comes first in the projection.
	 */
	private List<TestInformation> convertToList(Cursor cursor)
	{
		int resultCounts = cursor.getCount();
		if(resultCounts == 0 || !cursor.moveToFirst())
		{
			cursor.close();
			return null;
		}
		
		List<TestInformation> testInfo = new ArrayList<TestInformation>();
		
		for(int i = 0 ; i < resultCounts ; i++)
		{
			TestInformation testInformation = new TestInformation();
			testInformation.setId(cursor.getInt(0));
			testInformation.setIP(cursor.getString(cursor.getColumnIndex(KEY_IP)));
			testInformation.setArea(cursor.getString(cursor.getColumnIndex(KEY_AREA)));
			testInformation.setBuildings(cursor.getString(cursor.getColumnIndex(KEY_BUILDINGS)));
			testInfo.add(testInformation);
			cursor.moveToNext();
		}
		
		cursor.close();
		return testInfo;
	}
	
	private static class DBOpenHelper extends SQLiteOpenHelper
	{

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);		
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			final String DB_CREATE = "create table if not exists " + TABLE_NAME + " ("
										+ KEY_ID + " integer primary key autoincrement, "
										+ KEY_IP + " text not null, "
										+ KEY_AREA + " text not null, "
										+ KEY_BUILDINGS + " text not null);";
			db.execSQL(DB_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
		}
	}
}
