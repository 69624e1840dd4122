/*
 * Stores student result records in one SQLite table inside its own database file, and converts
 * each row to and from a TestResult. Call openDataBase before any other method, because every read
 * and write uses the mDatabase handle it sets; call closeDataBase when finished. Inserts and
 * updates copy the student id and result text into ContentValues. queryDataList reads every row
 * back through convertToList. The nested helper creates the table on first open and rebuilds it
 * empty when the version changes.
 */
package tw.edu.lorvetia.DBDAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBDAO_TestResult 
{
	private static final String DB_NAME = "testresult.db";
	private static final String TABLE_NAME = "TestResult";
	
	/**
	 * Raising this value makes DBOpenHelper.onUpgrade drop and recreate the table, so every stored
	 * row is discarded.
	 */
	private static final int DB_VERSION = 1;
	
	private Context mContext = null;
	private DBOpenHelper mDbOpenHelper = null;
	private SQLiteDatabase mDatabase = null;
	
	private static String KEY_ID = "id";
	private static String KEY_STUID = "Stuid";
	private static String KEY_RESULT = "Result";
	
	public DBDAO_TestResult(Context context)
	{
		mContext = context;
	}
	
	/**
	 * If opening for writing throws, this falls back to a read-only handle. If getReadableDatabase
	 * also throws, the exception reaches the caller and mDatabase keeps its old value.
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
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails, for example
	 * when a null value breaks a not-null column. The id is assigned by the database, not taken
	 * from testResult.
	 */
	public long insertData(TestResult testResult)
	{
	    ContentValues initialValues = new ContentValues();
	    initialValues.put(KEY_STUID, testResult.getStuid());
	    initialValues.put(KEY_RESULT, testResult.getResult());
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
	
	public long updateData(long rowIndex, TestResult testResult)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STUID, testResult.getStuid());
		initialValues.put(KEY_RESULT, testResult.getResult());
		
		return mDatabase.update(TABLE_NAME, initialValues, KEY_ID + "=" + rowIndex, null);
	}
	
	public List<TestResult> queryDataList()
	{
		Cursor results = mDatabase.query(TABLE_NAME, 
											new String[]{KEY_ID, KEY_STUID, KEY_RESULT}, 
												null, 
													null, 
														null, 
															null, 
																null);
		return convertToList(results);
	}
	
	/**
	 * Returns null rather than an empty list when no rows match, so callers must check for null.
	 * The cursor is closed on both paths. Column 0 is read as the id because queryDataList puts
	 * KEY_ID first in its projection.
	 */
	private List<TestResult> convertToList(Cursor cursor)
	{
		int resultCounts = cursor.getCount();
		if(resultCounts == 0 || !cursor.moveToFirst())
		{
			cursor.close();
			return null;
		}
		
		List<TestResult> testResultInfo = new ArrayList<TestResult>();
		
		for(int i = 0 ; i < resultCounts ; i++)
		{
			TestResult testResult = new TestResult();
			testResult.setId(cursor.getInt(0));
			testResult.setStuid(cursor.getString(cursor.getColumnIndex(KEY_STUID)));
			testResult.setResult(cursor.getString(cursor.getColumnIndex(KEY_RESULT)));
			testResultInfo.add(testResult);
			cursor.moveToNext();
		}
		
		cursor.close();
		return testResultInfo;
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
										+ KEY_STUID + " text not null, "
										+ KEY_RESULT + " text not null);";
			db.execSQL(DB_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
		}
	}
}
