package com.talbeto.tank.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbeto.tank.data.ThreadBean;
import com.talbeto.tank.db.DownloadDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载线程进度的存取，以下载地址作为 thread_info 表中的键
 */
public class ThreadDaoImpl implements ThreadDao {

	private DownloadDbHelper dbHelper;

	public ThreadDaoImpl(Context context) {
		dbHelper = DownloadDbHelper.getInstance(context);
	}

	@Override
	public synchronized void saveThread(ThreadBean info) {
		ContentValues values = new ContentValues();
		values.put("thread_id", info.getId());
		values.put("url", info.getUrl());
		values.put("start", info.getStart());
		values.put("end", info.getEnd());
		values.put("finished", info.getFinished());
		dbHelper.getWritableDatabase().insert("thread_info", null, values);
	}

	@Override
	public synchronized void deleteThreads(String url) {
		dbHelper.getWritableDatabase().delete("thread_info", "url = ?", new String[]{url});
	}

	@Override
	public synchronized void updateFinished(String url, int threadId, int finished) {
		ContentValues values = new ContentValues();
		values.put("finished", finished);
		dbHelper.getWritableDatabase().update("thread_info", values, "url = ? and thread_id = ?",
				new String[]{url, String.valueOf(threadId)});
	}

	@Override
	public synchronized List<ThreadBean> queryThreads(String url) {
		List<ThreadBean> list = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("thread_info", new String[]{"thread_id", "url", "start", "end", "finished"},
				"url = ?", new String[]{url}, null, null, null);
		while (cursor.moveToNext()) {
			list.add(new ThreadBean(cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
					cursor.getInt(3), cursor.getInt(4)));
		}
		cursor.close();
		return list;
	}
}
