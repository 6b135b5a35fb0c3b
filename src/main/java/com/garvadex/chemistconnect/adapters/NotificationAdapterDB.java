/*
 * Backs a ListView with the rows of a messages table in a private SQLite database, newest first.
 * The constructor opens the database and runs the query. add inserts a row, then
 * notifyDataSetChanged requeries, so the one shared cursor tracks the table. getItem turns the
 * cursor row at a position into a NotifyMessageNoteItem, which builds its own row view.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garvadex.chemistconnect.constants.DatabaseConstants;

public class NotificationAdapterDB extends BaseAdapter {

	ListView mlvNotification;
	SQLiteDatabase mDatabase;

	Context mCtx;
	Cursor mCursor;

	public NotificationAdapterDB(Context ctx,ListView lv) {
		super();
		this.mCtx = ctx;
		mlvNotification=lv;

		mDatabase = mCtx.openOrCreateDatabase(DatabaseConstants.MESSAGES_NAME,
				Context.MODE_PRIVATE, null);
		try {
			mCursor = mDatabase.query(DatabaseConstants.TABLE_MESSAGES, null,
					null, null, null, null, "dated desc, _id desc");
		} catch (SQLException e) {
			Log.d("TESTING","Generating newsfeed table");
			// A failed query is taken to mean the table is missing, so the table is recreated and
			// queried again. If the retry also fails, mCursor stays null and getCount reports 0.
			setupDB();
			try {
				mCursor = mDatabase.query(DatabaseConstants.TABLE_MESSAGES,
						null, null, null, null, null, "dated desc, _id desc");
			} catch (SQLException ee) {
			}
		}
	}
	
	/**
	 * Dropping first discards every stored message; a failed drop is ignored when no table exists
	 * yet. Returns true only if the CREATE succeeds.
	 */
	public boolean setupDB() {
		try {
			mDatabase.execSQL("DROP TABLE " + DatabaseConstants.TABLE_MESSAGES);
		} catch (SQLException e) {
		}
		boolean bReturn = false;
		try {
			mDatabase.execSQL("CREATE TABLE "
					+ DatabaseConstants.TABLE_MESSAGES + " ("
					+ "_id int primary key, "
					+ "detail varchar(1024), "
					+ "dated long)");
			bReturn = true;
		} catch (SQLException e2) {
		}
		return bReturn;
	}

	public void deleteDB() {
		try {
			if (mCursor != null) {
				mCursor.close();
			}
			mDatabase.execSQL("DROP TABLE " + DatabaseConstants.TABLE_MESSAGES);
		} catch (SQLException e) {
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// re invoke the query so that we have the cursor with data
		if (mCursor != null) {
			mCursor.close();
		}
		// Rows come newest dated value first, with ties going to the larger _id. Unlike the
		// constructor, a missing table here throws SQLException to the caller.
		mCursor = mDatabase.query(DatabaseConstants.TABLE_MESSAGES, null, null,
				null, null, null, "dated desc, _id desc");
		super.notifyDataSetChanged();
	}

	public void close() {
		if (mCursor != null) {
			mCursor.close();
		}
		mDatabase.close();
		mCtx = null;
	}

	public void clear() {
		notifyDataSetInvalidated();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	public boolean add(NotificationItem item) {
		boolean bReturn=true;

		ContentValues cv = new ContentValues();
		cv.put("detail", item.getDetail());
		// Note1 must hold a long in decimal. NotifyMessageNoteItem stores its millis there, so
		// 1500 round-trips as "1500" back to 1500. A null or non-numeric value throws
		// NumberFormatException.
		cv.put("dated", Long.valueOf(item.getNote1()));

		long insid = mDatabase.insert(DatabaseConstants.TABLE_MESSAGES, null,
				cv);
		if (insid < 0) {
			bReturn = false;
		} else {
			notifyDataSetChanged();
		}
		return bReturn;
	}

	@Override
	public int getCount() {
		if (mCursor == null || mCursor.isClosed())
			return 0;
		return mCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		NotifyMessageNoteItem item = null;
		// Returns null for a missing or closed cursor, an out-of-range position or a failed move.
		// Otherwise each call builds a new item from that row.
		if (mCursor == null || mCursor.isClosed()
				|| position < 0
				|| position >= mCursor.getCount()
				|| !mCursor.moveToPosition(position)) {
			return item;
		}

		int iId = mCursor.getInt(mCursor.getColumnIndex("_id"));
		String sDetail = mCursor.getString(mCursor
				.getColumnIndex("detail"));
		long lDated = mCursor.getLong(mCursor
				.getColumnIndex("dated"));

		item = new NotifyMessageNoteItem(iId, sDetail, lDated);

		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With a single view type, the list can recycle any row view for any position.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationItem ni = (NotificationItem) getItem(position);
		View v = null;
		if (ni == null) {
			return v;
		}
		v = ni.getView(mCtx, convertView, parent);
		return v;
	}

}
