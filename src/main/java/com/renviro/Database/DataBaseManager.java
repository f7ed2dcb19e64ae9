package com.renviro.Database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database; it holds the personal schedule.
 */
public class DataBaseManager extends SQLiteOpenHelper {

	public static final String DB_NAME = "renviro.db";
	public static final String MY_SCHEDULE = "my_schedule";

	private final Context context;
	private SQLiteDatabase dataBase;

	public DataBaseManager(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + MY_SCHEDULE + " (session_id INTEGER PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Makes the database file with its schema, when it is not there yet. */
	public void createDataBase() {
		getWritableDatabase().close();
	}

	/** Opens the database file; an SQLiteException (an SQLException) when it can't. */
	public void openDataBase() throws SQLException {
		dataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
