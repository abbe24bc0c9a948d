/*
 * Exposes the push history table through a content provider on a single URI. Every operation
 * ignores the Uri it receives and works on the whole table with the caller's selection. Each write
 * notifies URI_JPUSH_HISTORY, and query registers cursors on that URI, so open cursors are told to
 * reload after any insert, update or delete.
 */
package com.obdera.jianshe.phone.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.frame.db.DatabaseManager;

/**
 * 推送消息历史：type为ask的是答疑回复，msg为系统消息；state 0未读 1已读
 */
public class JPushHistoryContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.obdera.jianshe.phone.jpush";
	public static final Uri URI_JPUSH_HISTORY = Uri.parse("content://" + AUTHORITY + "/history");
	public static final String TABLE = "jpush_history";

	/**
	 * Creates the table if needed on each call. onCreate does no database work, so the table
	 * appears only with the first operation.
	 */
	static SQLiteDatabase db() {
		SQLiteDatabase db = DatabaseManager.getInstance();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, title TEXT, content TEXT,"
				+ " state INTEGER DEFAULT 0, time TEXT)");
		return db;
	}

	@Override
	public boolean onCreate() {
		// Nothing is opened here, because db() does that lazily.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = db().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), URI_JPUSH_HISTORY);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.jpush.history";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(URI_JPUSH_HISTORY, null);
		// SQLiteDatabase.insert returns -1 on failure, which yields a URI ending in -1.
		return Uri.withAppendedPath(URI_JPUSH_HISTORY, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = db().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(URI_JPUSH_HISTORY, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = db().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(URI_JPUSH_HISTORY, null);
		return n;
	}
}
