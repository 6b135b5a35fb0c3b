/*
 * Lists news items from a private SQLite table, newest first by the dated column, behind one swipe
 * header row, and loads each item's photo through a cache manager whose callbacks arrive on this
 * adapter. The constructor opens the database and queries the table; if that query fails, it
 * rebuilds the table through setupDB and queries once more. add inserts a row and queues its
 * photo. Each cache callback stores the decoded bitmap on the queued item and calls
 * notifyDataSetChanged, which closes the cursor and requeries. getItem and getView map list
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

public class NewsFeedAdapterDB extends BaseAdapter implements CacheDownloadCallback
{
	Context mCtx;
	SQLiteDatabase mDatabase;
	/**
	 * Current result set, or null when the last query failed; notifyDataSetChanged replaces it
	 * each time.
	 */
	Cursor mCursor;
	
	public static final String NEWSITEM_PHOTODIR="newsitem_photos";

	/**
	 * Photo cache kept in the NEWSITEM_PHOTODIR directory, with this adapter registered as its
	 * callback.
	 */
	CacheManager mcmPhoto; 
	
	@Override
	public void fileDownloaded(CacheItem ci)
	{
		// The tag is the NewsFeedItem passed to mcmPhoto.add; its bitmap is set and the list is
		// requeried before the cache resumes.
		NewsFeedItem ni = (NewsFeedItem)ci.getTag();
		ni.setBitmap(BitmapFactory.decodeFile(ci.getLocalFile().getAbsolutePath()));
		notifyDataSetChanged();

		mcmPhoto.resume();
	}

	@Override
	public void fileNotDownloaded(CacheItem ci)
	{
		// A failed download still resumes the cache, as both success callbacks do.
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

	public NewsFeedAdapterDB(Context ctx)
	{		
		mCtx = ctx;
		mDatabase = mCtx.openOrCreateDatabase(DatabaseConstants.NEWSFEED_NAME,  Context.MODE_PRIVATE, null);
		try
		{
			// A failure here triggers setupDB and one retry; if the retry also fails, mCursor
			// stays null and getCount reports only the header.
			mCursor = mDatabase.query(DatabaseConstants.TABLE_NEWS, null, null, null, null, null, "dated desc");
		}
		catch(SQLException e)
		{
			Log.d("TESTING", "Generating newsfeed table");

			setupDB(); // Table missing; create it and retry

			try
			{
				mCursor = mDatabase.query(DatabaseConstants.TABLE_NEWS, null, null, null, null, null, "dated desc");
			}
			catch(SQLException ee)
			{
			}
		}

		mcmPhoto = new CacheManager(mCtx, NEWSITEM_PHOTODIR, this);
	}
	
	public boolean setupDB()
	{
		try
		{
			// Dropping first makes setupDB reset the table to empty; the error raised when no
			// table exists is ignored.
			mDatabase.execSQL("DROP TABLE news_table");
		}
		catch(SQLException e)
		{
		}

		boolean bOK = false;
		try
		{
			// Because _id is unique, adding a repeated id makes insert return -1 in add.
			mDatabase.execSQL("CREATE TABLE news_table (_id int unique, imagedata blob, title varchar(50), detail varchar(10000), photo varchar(50), dated long)");
			bOK = true;
		}
		catch(SQLException e)
		{
		}

		return bOK;
	}

	public void deleteDB()
	{
		try
		{
			// The cursor is closed but stays non-null, so getItem's isClosed check returns null
			// until the next requery.
			if(mCursor !=null)
				mCursor.close();
			mDatabase.execSQL("DROP TABLE news_table");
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
		
		// Nulled before the query, so a throwing query leaves null rather than the closed cursor.
		mCursor = null;
		try
		{
			mCursor = mDatabase.query(DatabaseConstants.TABLE_NEWS, null, null, null, null, null, "dated desc");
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
		if(mCursor !=null)
			mCursor.close();
		mDatabase.close();

		mcmPhoto.cease();

		// With the context gone, getView can no longer inflate rows after close.
		mCtx = null;
	}
	
	public void clear()
	{
		// Invalidates the list, closes the cursor and stops the cache, but leaves the database
		// open.
		notifyDataSetInvalidated();
		if(mCursor !=null)
			mCursor.close();
		mcmPhoto.cease();
	}
	
	public boolean add(NewsFeedItem item)
	{
		ContentValues cv;
		
		cv = new ContentValues();
		cv.put("_id", item.getId());
		// imagedata is always written as an empty blob; getView takes the images from the photo
		// cache instead.
		cv.put("imagedata", new byte[0]);
		cv.put("title",  item.getTitle());
		cv.put("detail", item.getDetail());
		cv.put("photo", item.getPhoto());
		cv.put("dated", item.getDated());
		// insert returns -1 on failure, such as a repeated _id. The photo is queued either way,
		// but only success requeries the list.
		long l = mDatabase.insert(DatabaseConstants.TABLE_NEWS, null, cv);
		if(l == -1)
		{
			// Unlike the knowledge adapter, this queues the photo even when its name is empty.
			mcmPhoto.add(item, item.getPhoto(), "http://media-host.example/adminnew/newsphoto/"+item.getPhoto());
			return(false);
		}
		
		mcmPhoto.add(item, item.getPhoto(), "http://media-host.example/adminnew/newsphoto/"+item.getPhoto());
		
		Log.d("TESTING", "add phtot="+item.getPhoto()+" l="+l);
		notifyDataSetChanged();
		return(true);
	}

	@Override
	public int getCount()
	{
		// Adds one for the header row: 7 stored news rows give 8, and a null cursor gives 1.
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
			// The header placeholder has a null title and detail.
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
		mcmPhoto.add(item, sFile, "http://media-host.example/adminnew/newsphoto/"+sFile);

		return(item);
	}

	@Override
	public long getItemId(int position)
	{
		// Positions double as ids, so an item's id shifts when newer rows are inserted above it.
		return(position);
	}
	
	@Override
    public int getViewTypeCount() 
	{
        // swipe header + news rows
        return 2;
    }

    @Override
    public int getItemViewType(int position) 
    {
        // swipe header is position 0, all other rows are news
    	if(position == 0)
        	return 0;
        
        return 1;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        View v;
        
		// Separate view types keep swipe_item and newsfeed_item views from being recycled into
		// each other.
		if(position == 0)
		{
			if(convertView == null)
				v = LayoutInflater.from(mCtx).inflate(R.layout.swipe_item,  parent, false);
			else
				v = convertView;
		}
    	else
    	{
	    	if(convertView == null)
	    	    v = LayoutInflater.from(mCtx).inflate(R.layout.newsfeed_item, parent, false);
	    	else
	    		v = convertView;

	    	ImageView iv = (ImageView) v.findViewById(R.id.newsFeedIcon);
	    	TextView tv = (TextView) v.findViewById(R.id.newsFeedTitle);

	    	NewsFeedItem item = (NewsFeedItem)getItem(position);		
	    	// A null item returns the recycled view with its earlier image and title unchanged.
	    	if(item == null)
	    		return(v);

	    	Log.d("TESTING", "Photo "+item.getPhoto()+" exists = "+mcmPhoto.hasFile(item.getPhoto()) + " getfile="+mcmPhoto.getFile(item.getPhoto()));
	    	// hasFile is checked first, so getFile's result is only dereferenced when the cache
	    	// holds it. A recycled row loses the previous item's photo otherwise.
	    	if(mcmPhoto.hasFile(item.getPhoto()))
			    iv.setImageBitmap(BitmapFactory.decodeFile(mcmPhoto.getFile(item.getPhoto()).getAbsolutePath()));
	    	else
	    		iv.setImageDrawable(null);
	    	
	    	tv.setText(item.getTitle());
    	}
        
		return(v);
	}

}
