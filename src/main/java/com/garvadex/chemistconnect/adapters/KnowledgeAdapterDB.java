/*
 * Lists knowledge items from a private SQLite table, newest first by the dated column, behind one
 * swipe header row, and fetches each item's photo through a cache manager whose callbacks arrive
 * on this adapter. The constructor opens the database and queries the table; if that query fails,
 * it rebuilds the table with setupDB and queries once more. add inserts a row and queues its
 * photo. Each cache callback stores the decoded bitmap on the queued item and calls
 * notifyDataSetChanged, which closes the old cursor and requeries. getItem and getView map list
 * position p to cursor row p-1.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvadex.chemistconnect.constants.DatabaseConstants;
import com.garvadex.chemistconnection.R;
import com.garvadex.utils.CacheDownloadCallback;
import com.garvadex.utils.CacheItem;
import com.garvadex.utils.CacheManager;

import java.io.File;

public class KnowledgeAdapterDB extends BaseAdapter implements CacheDownloadCallback
{
	Context mCtx;
	SQLiteDatabase mDatabase;
	/**
	 * Current result set, or null when the last query failed; notifyDataSetChanged replaces it
	 * each time.
	 */
	Cursor mCursor;
	public static final String KNOWLEDGE_PHOTODIR="knowledgeitem_photos";

	/**
	 * Photo cache kept in the KNOWLEDGE_PHOTODIR directory, with this adapter registered as its
	 * callback.
	 */
	CacheManager mcmPhoto;
	
	@Override
	public void fileDownloaded(CacheItem ci)
	{
		// The tag is the NewsFeedItem handed to mcmPhoto.add, so the bitmap lands on that item.
		// The list is requeried before the cache is resumed.
		NewsFeedItem ni = (NewsFeedItem)ci.getTag();
		ni.setBitmap(BitmapFactory.decodeFile(ci.getLocalFile().getAbsolutePath()));
		notifyDataSetChanged();

		mcmPhoto.resume();
	}

	@Override
	public void fileNotDownloaded(CacheItem ci)
	{
		// A failed download leaves the row without an image, but the cache is still resumed, as in
		// the two success callbacks.
		mcmPhoto.resume();
	}
	
	@Override
	public void fileCached(CacheItem ci)
	{
		NewsFeedItem ni = (NewsFeedItem)ci.getTag();
		ni.setBitmap(BitmapFactory.decodeFile(ci.getLocalFile().getAbsolutePath()));
		notifyDataSetChanged();

		mcmPhoto.resume();
	}

	public KnowledgeAdapterDB(Context ctx)
	{		
		mCtx = ctx;
		mDatabase = mCtx.openOrCreateDatabase(DatabaseConstants.KNOWLEDGE_NAME,  Context.MODE_PRIVATE, null);
		try
		{
			// If this query fails, the table is rebuilt and queried again. A second failure leaves
			// mCursor null, which getCount treats as an empty table showing only the header.
			mCursor = mDatabase.query(DatabaseConstants.TABLE_KNOWLEDGE, null, null, null, null, null, "dated desc");
		}
		catch(SQLException e)
		{
			Log.d("TESTING", "Generating newsfeed table from knowledgeadapterdb");

			setupDB(); // Table missing; create it and retry

			try
			{
				mCursor = mDatabase.query(DatabaseConstants.TABLE_KNOWLEDGE, null, null, null, null, null, "dated desc");
			}
			catch(SQLException ee)
			{
			}
		}

		mcmPhoto = new CacheManager(mCtx, KNOWLEDGE_PHOTODIR, this);
	}

	public boolean setupDB()
	{
		try
		{
			// Dropping first makes setupDB reset the table to empty; the error raised when no
			// table exists is ignored.
			mDatabase.execSQL("DROP TABLE knowledge_table");
		}
		catch(SQLException e)
		{
		}

		boolean bOK = false;
		try
		{
			// Because _id is unique, adding an id that is already stored makes insert return -1 in
			// add.
			mDatabase.execSQL("CREATE TABLE knowledge_table (_id int unique, title varchar(50), detail varchar(400), photo varchar(50), dated long)");
			bOK = true;
		}
		catch(SQLException e)
		{
		}

		// True only when the CREATE statement succeeded, whether or not the drop did.
		return bOK;
	}
	
	public void deleteDB()
	{
		try
		{
			// The cursor is closed but stays non-null, so getItem's isClosed check returns null
			// until notifyDataSetChanged requeries.
			if(mCursor !=null)
				mCursor.close();
			mDatabase.execSQL("DROP TABLE knowledge_table");
			if(mcmPhoto != null)
			    mcmPhoto.clear();
		}
		catch(SQLException e)
		{
		}
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		if(mCursor != null)
			mCursor.close();
		
		// Nulled before the query, so a throwing query leaves null rather than the closed cursor
		// for getCount and getItem.
		mCursor = null;
		try
		{
			mCursor = mDatabase.query(DatabaseConstants.TABLE_KNOWLEDGE, null, null, null, null, null, "dated desc");
			mCursor.getCount(); // runs the query, so a dropped table throws here
		}
		catch(SQLException e)
		{
			// The table was dropped by deleteDB; the list shows only the header.
			if(mCursor != null)
				mCursor.close();
			mCursor = null;
		}
		super.notifyDataSetChanged();
	}
	
	public void close()
	{
		if(mCursor != null)
			mCursor.close();
		mDatabase.close();
		mcmPhoto.cease();
		// With the context gone, getView can no longer inflate rows, so the list must not be drawn
		// after close.
		mCtx = null;
	}
	
	public void clear()
	{
		// Invalidates the list, then closes the cursor and stops the cache; unlike close, it keeps
		// the database open.
		notifyDataSetInvalidated();
		if(mCursor != null)
			mCursor.close();
		mcmPhoto.cease();
	}
	
	public boolean add(NewsFeedItem item)
	{
		ContentValues cv;
		
		cv = new ContentValues();
		cv.put("_id", item.getId());
		cv.put("title",  item.getTitle());
		cv.put("detail", item.getDetail());
		cv.put("photo", item.getPhoto());
		cv.put("dated", item.getDated());
		// insert returns -1 on failure, for example a repeated _id. The photo is queued in both
		// branches, but only a successful insert requeries the list.
		long l = mDatabase.insert(DatabaseConstants.TABLE_KNOWLEDGE, null, cv);
		if(l == -1) // Failed
		{
			// Only an empty name skips the download; "".equals(null) is false, so a null name is
			// still queued.
			if(!"".equals(item.getPhoto()))
				mcmPhoto.add(item, item.getPhoto(), "http://media-host.example/adminnew/AckPhoto/"+item.getPhoto());
			return(false);
		}
		
		if(!"".equals(item.getPhoto()))
			mcmPhoto.add(item, item.getPhoto(), "http://media-host.example/adminnew/AckPhoto/"+item.getPhoto());
		
		Log.d("TESTING", "knowledge add phtot="+item.getPhoto()+" l="+l);
		notifyDataSetChanged();
		return(true);
	}

	@Override
	public int getCount()
	{
		// Adds one for the header row: 5 stored rows give a count of 6, and a null cursor gives 1.
		if(mCursor != null)
			return(mCursor.getCount()+1);
		else
			return(1);
	}

	@Override
	public Object getItem(int position)
	{
		NewsFeedItem item = null;
		
		if(position == 0)
		{
			// Position 0 is the swipe header and gets a placeholder whose title and detail are
			// null.
			item = new NewsFeedItem(null, null);
			return(item);
		}
		
		if(mCursor == null)
			return(null);
		
		if(mCursor.isClosed())
			return(null);

		// List position p reads cursor row p-1, so position 1 is the newest item; a position past
		// the end gives null.
		if(!mCursor.moveToPosition(position-1))
			return(null);

		String sFile = mCursor.getString(mCursor.getColumnIndex("photo"));
		
		item = new NewsFeedItem(mCursor.getInt(mCursor.getColumnIndex("_id")),
				 mCursor.getString(mCursor.getColumnIndex("title")),
				 mCursor.getString(mCursor.getColumnIndex("detail")),
				 mCursor.getString(mCursor.getColumnIndex("photo")),
				 mCursor.getLong(mCursor.getColumnIndex("dated")));
		
		// Each call, including every call made from getView, hands a new item for this photo to
		// the cache.
		mcmPhoto.add(item, sFile, "http://media-host.example/adminnew/AckPhoto/"+sFile);

		return(item);
	}

	@Override
	public long getItemId(int position)
	{
		// Positions double as ids, so an item's id changes when newer rows are inserted above it.
		return(position);
	}
	
	@Override
    public int getViewTypeCount() 
	{
        // swipe header + content rows
        return 2;
    }

    @Override
    public int getItemViewType(int position) 
    {
        // swipe header is position 0, all other rows are content
        if(position == 0)
        	return 0;
        
        return 1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        View v;
        
		// getItemViewType keeps the header and content rows in separate recycling pools, so
		// convertView here is always a swipe_item view.
		if(position == 0)
		{
			if(convertView == null)
				v = LayoutInflater.from(mCtx).inflate(R.layout.swipe_item, parent, false);
			else
				v = convertView;
		}
		else
		{
			if(convertView == null)
				v = LayoutInflater.from(mCtx).inflate(R.layout.knowledge_item, parent, false);
			else
				v = convertView;

			ImageView iv = (ImageView) v.findViewById(R.id.knowledgeIcon);
			TextView tv = (TextView) v.findViewById(R.id.knowledgeTitle);

			NewsFeedItem item = (NewsFeedItem)getItem(position);
			// A null item, as after clear closes the cursor, returns the recycled view with its
			// earlier image and title still set.
			if(item == null)
				return(v);

			Log.d("TESTING", "Photo "+item.getPhoto()+" exists = "+mcmPhoto.hasFile(item.getPhoto()) + " getfile="+mcmPhoto.getFile(item.getPhoto()));
			// The image is set only when the cached file exists, else cleared. A later download
			// callback requeries and rebinds the row.
			File f = mcmPhoto.getFile(item.getPhoto());
			if(f != null)
			{
				iv.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
			}
			else
				iv.setImageDrawable(null);
			tv.setText(item.getTitle());
		}
		
		return(v);
	}
}
