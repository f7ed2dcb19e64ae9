package com.renviro.Util;

import android.content.Context;

import com.renviro.Database.DataBaseManager;

/**
 * The user's personal schedule, kept in the app database.
 */
public class Schedule {

	private static Schedule instance;
	private final DataBaseManager dataBaseManager;

	private Schedule(Context context) {
		dataBaseManager = new DataBaseManager(context);
	}

	public static synchronized Schedule getInstance(Context context) {
		if (instance == null)
			instance = new Schedule(context.getApplicationContext());
		return instance;
	}

	/** Removes every session from the personal schedule. */
	public void clear() {
		dataBaseManager.getWritableDatabase().delete(DataBaseManager.MY_SCHEDULE, null, null);
	}
}
