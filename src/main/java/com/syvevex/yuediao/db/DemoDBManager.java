package com.syvevex.yuediao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvevex.yuediao.DemoApplication;

/**
 * The app's local database. LoginActivity closes it before a user logs in, so the next use
 * opens it afresh.
 */
public class DemoDBManager {

	private static final String DB_NAME = "yuediao.db";
	private static DemoDBManager instance;

	private final DbOpenHelper dbHelper;

	private DemoDBManager(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	public static synchronized DemoDBManager getInstance() {
		if (instance == null) {
			instance = new DemoDBManager(DemoApplication.getInstance());
		}
		return instance;
	}

	/** Closes the database; the next getInstance() gives a new manager. */
	public void closeDB() {
		synchronized (DemoDBManager.class) {
			dbHelper.close();
			if (instance == this) {
				instance = null;
			}
		}
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// no tables yet: the chat data lives in the chat client
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
