/*
 * Wraps one SQLite database file in a process-wide singleton and creates the Cards table when
 * SQLiteOpenHelper first creates the file. The write methods (exesql, createTable, insert, delete,
 * update) each open a writable database, run one statement and close it again, printing failures
 * instead of throwing them. Both query overloads open a readable database and leave it open so the
 * returned Cursor stays usable. close() and isOpen() act on whichever handle was last stored in
 * the shared static mDB. Obtain the object through getInstance; reGetInstance closes the current
 * handle and builds a fresh instance.
 */
package com.galtenex.plus.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.galtenex.utils.AndroidUtility;

public class SqlcipherDBOp extends SQLiteOpenHelper {
	private static final String DB_NAME = "vcard.db";
	public static final int VESION_CODE = 1;
	/**
	 * Kept only so the constructor can show a Toast when reading the Android ID fails.
	 */
	private final Context mContext;
	public String mSecret;
	/**
	 * Holds the Android ID read in the constructor, or stays null if reading it threw.
	 */
	public String mSecretID;
	/**
	 * Static, so it is shared by every instance; each operation overwrites it with the handle it
	 * opens, which means close() and isOpen() only see the most recent one.
	 */
	private static SQLiteDatabase mDB;
	private static SqlcipherDBOp mSqlcipherDBOp = null;
	/**
	 * Becomes true only when onCreate runs, that is, when the database file was newly created
	 * through this object.
	 */
	public boolean EXE_SQL = false;
	/**
	 * Schema run by onCreate; column0 auto-increments as the row key, and the table has no columns
	 * numbered 11 to 13.
	 */
	public static final String CREATE_TBL = " create table Cards("
			+ "column0 integer primary key autoincrement,"
			+ "column1 text," 
			+ "column2 text,"
			+ "column3 text," 
			+ "column4 text,"
			+ "column5 text,"
			+ "column6 text,"
			+ "column7 text,"
			+ "column8 text,"
			+ "column9 text,"
			+ "column10 text,"
			+ "column14 text,"
			+ "column15 text," 
			+ "column16 blod," 
			+ "column17 blod) ";

	public static final String TBL_NAME = "Cards";

	/**
	 * Private, so instances come only from the two static factories; if reading the Android ID
	 * throws, a long Toast shows the message (when there is one) and construction still completes.
	 */
	private SqlcipherDBOp(Context c) {
		super(c, DB_NAME, null, VESION_CODE);
		mContext = c;
		try {
			mSecretID = AndroidUtility.getAndroidId(c);
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null)
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
		}
	}

	/**
	 * Once an instance exists, cntx is ignored and the existing object is returned.
	 */
	public static SqlcipherDBOp getInstance(Context cntx) {
		if (mSqlcipherDBOp == null) {
			mSqlcipherDBOp = new SqlcipherDBOp(cntx);
		}
		return mSqlcipherDBOp;
	}

	/**
	 * close() here only closes the static mDB handle; a new instance is then always built with
	 * cntx.
	 */
	public static SqlcipherDBOp reGetInstance(Context cntx) {
		if (mSqlcipherDBOp != null) {
			mSqlcipherDBOp.close();
			mSqlcipherDBOp = null;
		}
		if (mSqlcipherDBOp == null)
			mSqlcipherDBOp = new SqlcipherDBOp(cntx);
		return mSqlcipherDBOp;
	}

	/**
	 * SQLiteOpenHelper calls this only when the file did not yet exist; the handle is stored in
	 * mDB, and a failed CREATE is printed rather than thrown, leaving the file without a Cards
	 * table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			mDB = db;
			EXE_SQL = true;
			db.execSQL(CREATE_TBL);
	
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDB, int oldVersion, int newVersion) {

	}

	/**
	 * Runs a statement that returns no rows; because the handle is closed afterwards, isOpen()
	 * returns false right after this call.
	 */
	public void exesql(String sql) {
		try {
			mDB = SqlcipherDBOp.this.getWritableDatabase();
			mDB.execSQL(sql);
			mDB.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void createTable(String sql) {
		try {
			mDB = SqlcipherDBOp.this.getWritableDatabase();
			mDB.execSQL(sql);
			mDB.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails, or 0 if an
	 * exception was caught.
	 */
	public long insert(String tablename, ContentValues values) {
		long resultCount=0;
		try {
			mDB = SqlcipherDBOp.this.getWritableDatabase();
			resultCount = mDB.insert(tablename, null, values);
			mDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCount;
	}

	/**
	 * Unlike the writers, this leaves the database open because the Cursor reads from it; the
	 * caller must close the Cursor, and errors are rethrown after printing.
	 */
	public Cursor query(String Sql, String[] parms) throws Exception {
		Cursor c = null;
		
		try {
			mDB = SqlcipherDBOp.this.getReadableDatabase();
			c = mDB.rawQuery(Sql, parms);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return c;
	}
	public void rekey(String oldPassword, String newPassword){
		
	}
	/**
	 * Runs exactly the same rawQuery as the two-argument overload.
	 */
	public Cursor query(String Sql, String[] parms, String password) throws Exception {
		Cursor c = null;
		try {
			mDB = SqlcipherDBOp.this.getReadableDatabase();
			c = mDB.rawQuery(Sql, parms);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return c;
	}

	public void delete(String tablename, String whereClause, String[] whereArgs) {
		try {
			mDB = SqlcipherDBOp.this.getWritableDatabase();
			mDB.delete(tablename, whereClause, whereArgs);
			mDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the number of affected rows, or 0 if an exception was caught.
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int resultCode =0;
		try {
			mDB = SqlcipherDBOp.this.getWritableDatabase();
			resultCode = mDB.update(table, values, whereClause, whereArgs);
			mDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * Replaces SQLiteOpenHelper.close: it closes and clears only the last stored handle and does
	 * not call super.close().
	 */
	@Override
	public void close() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
	}

	public boolean isOpen() {
		if (mDB != null) {
			return mDB.isOpen();
		}
		return false;
	}

	/**
	 * Selecting with LIMIT 0 fetches column names but no rows; any error, such as a missing table,
	 * yields false. Example: ("Cards", "column16") gives true, ("Cards", "column11") gives false.
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM " + tableName + " LIMIT 0";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			AndroidUtility.logError("checkColumnExist", "checkColumnExists1..."
					+ e.getMessage());
			result = false;
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

}
