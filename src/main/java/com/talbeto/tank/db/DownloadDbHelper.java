/*
 * Opens a SQLite database file at schema version 1 through one shared helper instance. On first
 * creation it builds a single table that holds per-thread URL ranges and finished counts.
 */
package com.talbeto.tank.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

	private static DownloadDbHelper instance = null;

	private DownloadDbHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	/**
	 * Creates the instance lazily on the first call; later calls return it and ignore their
	 * context argument.
	 */
	public static DownloadDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table thread_info (_id integer primary key autoincrement,thread_id integer,url text,start integer,end integer,finished integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
