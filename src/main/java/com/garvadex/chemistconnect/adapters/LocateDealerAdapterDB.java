/*
 * Shows dealer contact rows from a private SQLite table behind one swipe header row, with a text
 * search over name and address. The constructor opens the database and queries the table,
 * rebuilding it through setupDB if the query fails. add and delete change the table and then call
 * notifyDataSetChanged, which closes the cursor and requeries every row. search swaps in a
 * filtered cursor and notifies through the superclass, so a later add or delete drops the filter.
 * getItem and getView map list position p to cursor row p-1, with position 0 as the header.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.chemistconnect.constants.DatabaseConstants;
import com.garvadex.chemistconnection.R;

public class LocateDealerAdapterDB extends BaseAdapter
{
	Context mCtx;
	SQLiteDatabase mDatabase;
	Cursor mCursor;
	/**
	 * Shared placeholder returned for position 0, so getItem(0) is never null.
	 */
	DealerItem mDummy;

	ListView mlvBrandIndex;

	public LocateDealerAdapterDB(Context ctx)
	{
		mCtx = ctx;
		
		mDummy=new DealerItem(0, null, null, null, null, null, null);
		
		mDatabase = mCtx.openOrCreateDatabase(DatabaseConstants.DEALERLIST_NAME,  Context.MODE_PRIVATE, null);
		try
		{
			// A failure here triggers setupDB and one retry; if the retry also fails, mCursor
			// stays null.
			mCursor = mDatabase.query(DatabaseConstants.TABLE_DEALERLIST, null, null, null, null, null, null);
		}
		catch(SQLException e)
		{
			Log.d("TESTING", "Generating dealerlist table");

			setupDB(); // Table missing; create it and retry

			try
			{
				mCursor = mDatabase.query(DatabaseConstants.TABLE_DEALERLIST, null, null, null, null, null, null);
			}
			catch(SQLException ee)
			{
			}
		}
		
	}
	
	public boolean add(DealerItem item)
	{
		ContentValues cv;
		
		cv = new ContentValues();
		// Because _id is declared unique, a repeated id makes insert return -1, and add then
		// returns false without refreshing the list.
		cv.put("_id", item.getId());
		cv.put("dealer_name", item.getName());
		cv.put("address", item.getAddress());
		cv.put("pincode", item.getPincode());
		cv.put("mobile1",  item.getMobile1());
		cv.put("mobile2",  item.getMobile2());
		cv.put("email",  item.getEmail());

		Log.d("TESTING", "add dealer item");
		
		long l = mDatabase.insert(DatabaseConstants.TABLE_DEALERLIST, null, cv);
		if(l == -1)
			return(false);
		
		Log.d("TESTING", "add dealer l="+l);
		
		notifyDataSetChanged();
		return(true);
	}
	
	public void delete(DealerItem item)
	{
		// A null item deletes every row; otherwise only the row with that dealer's id is deleted.
		if(item != null)
			mDatabase.delete(DatabaseConstants.TABLE_DEALERLIST, "_id=?", new String[]{Integer.toString(item.getId())});
		else
			mDatabase.delete(DatabaseConstants.TABLE_DEALERLIST, null, null);

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Counts the header plus the rows of the current cursor, filtered or not: 4 matching
		// dealers give 5.
		return(mCursor.getCount()+1);
	}

	@Override
	public Object getItem(int position)
	{
		DealerItem item = null;
		
		if(position == 0)
			return(mDummy);
		
		if(mCursor == null)
			return(null);
		
		if(mCursor.isClosed())
			return(null);
			
		// Position p reads cursor row p-1; a position past the end logs the row count and returns
		// null.
		if(!mCursor.moveToPosition(position-1))
		{
			Log.d("TESTING", "mCursor.count="+mCursor.getCount());
			return(null);
		}
		
		item = new DealerItem(mCursor.getInt(mCursor.getColumnIndex("_id")),
				 mCursor.getString(mCursor.getColumnIndex("dealer_name")),
				 mCursor.getString(mCursor.getColumnIndex("address")),
				 mCursor.getString(mCursor.getColumnIndex("pincode")),
				 mCursor.getString(mCursor.getColumnIndex("mobile1")),
				 mCursor.getString(mCursor.getColumnIndex("mobile2")),
				 mCursor.getString(mCursor.getColumnIndex("email")));
		
		return(item);
	}

	@Override
	public long getItemId(int position)
	{
		return(position);
	}

	@Override
    public int getViewTypeCount() 
	{
        // swipe header + dealer rows
        return 2;
    }

    @Override
    public int getItemViewType(int position) 
    {
        // swipe header is position 0, all other rows are dealers
        if(position == 0)
        	return 0;
        
        return 1;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
    	// The item is fetched before the header check, so position 0 yields mDummy and never
    	// reaches the null branch.
    	DealerItem di = (DealerItem) getItem(position);
        View v;

		// Position 0 always gets the header view; any other position whose item is null makes
		// getView return null instead of a view.
		if(position == 0)
		{
			if(convertView == null)
				v = LayoutInflater.from(mCtx).inflate(R.layout.swipe_item,  parent, false);
			else
				v = convertView;
		}
    	else if(di == null)
    		return(null);
    	else
    	{
	    	if(convertView == null)
	    		v = LayoutInflater.from(mCtx).inflate(R.layout.locatedealer_item, parent, false);
	    	else
	    		v = convertView;
	    	
	    	
	    	TextView tv = (TextView)v.findViewById(R.id.locateDealerName);
	    	// The name is wrapped in bold markup and parsed with Html.fromHtml, so any markup
	    	// characters in a stored name are interpreted as well.
	    	tv.setText(Html.fromHtml("<b>"+di.getName()+"</b>"));
	    	
	    	tv = (TextView)v.findViewById(R.id.locateDealerAddress);
	    	tv.setText(di.getAddress());

	    	tv = (TextView)v.findViewById(R.id.locateDealerPincode);
	    	// A null pincode prints as "PIN: null", because string concatenation turns null into
	    	// that text.
	    	tv.setText("PIN: " + di.getPincode());

	    	tv = (TextView)v.findViewById(R.id.locateDealerMobileNo1);

	    	tv.setText(Html.fromHtml("<u>Phone 1: "+di.getMobile1()+"</u>"));
	    	
	    	// Set items which may not be available
	    	if(di.getMobile2() != null)
	    	{
	    		tv = (TextView)v.findViewById(R.id.locateDealerMobileNo2);
		    	tv.setText(Html.fromHtml("<u>Phone 2: "+di.getMobile2()+"</u>"));
	    	}
	    	else
	    		((TextView)v.findViewById(R.id.locateDealerMobileNo2)).setText("");

	    	// A missing second phone or email clears that field, since a recycled view may still
	    	// show the previous dealer's value.
	    	if(di.getEmail() != null)
	    	{
	    		tv = (TextView)v.findViewById(R.id.locateDealerEmail);
		    	tv.setText(Html.fromHtml("<u>Email: "+di.getEmail()+"</u>"));
	    	}
	    	else
	    		((TextView)v.findViewById(R.id.locateDealerEmail)).setText("");
            
    	}
        
		return(v);
	}
	
	
	@Override
	public void notifyDataSetChanged()
	{
		if(mCursor != null)
			mCursor.close();
		
		// Requeries every row, so any filter set by search is dropped whenever the data changes.
		mCursor = mDatabase.query(DatabaseConstants.TABLE_DEALERLIST, null, null, null, null, null, null);
		super.notifyDataSetChanged();
	}

	public boolean setupDB()
	{
		try
		{
			mDatabase.execSQL("DROP TABLE dealerlist_table");
		}
		catch(SQLException e)
		{
		}

		boolean bOK = false;
		try
		{
			// The declared sizes are pincode 6, phones 15 and email 40 characters; SQLite does not
			// enforce varchar lengths.
			mDatabase.execSQL("CREATE TABLE dealerlist_table (_id int unique, dealer_name varchar(50), address varchar(250), pincode varchar(6), mobile1 varchar(15), mobile2 varchar(15), email varchar(40))");
			bOK = true;
		}
		catch(SQLException e)
		{
		}

		return bOK;
	}

	public void deleteDB()
	{
		// The list is invalidated before the drop; the cursor is left open here and is not
		// requeried.
		notifyDataSetInvalidated();
		
		try
		{
			mDatabase.execSQL("DROP TABLE dealerlist_table");
		}
		catch(SQLException e)
		{
		}
	}
	
	
	public void close()
	{
		mCursor.close();
		// Closes the cursor before the database. clear also ends up here, so the adapter cannot be
		// queried again afterwards.
		mDatabase.close();
	}

	public void search(String sText)
	{
		// The current cursor is closed before the replacement query.
		mCursor.close();
		
		// Null or empty text restores the full, unfiltered list.
		if((sText == null) || ("".equals(sText)))
		{
			mCursor = mDatabase.query(DatabaseConstants.TABLE_DEALERLIST, null, null, null, null, null, null);
		    // Calls the superclass directly, because this class's override would requery and
		    // replace the new cursor.
		    super.notifyDataSetChanged();
		}
		else
		{
			// The text is bound as a substring LIKE pattern on name or address: searching "med"
			// matches both columns against "%med%".
			mCursor = mDatabase.query(DatabaseConstants.TABLE_DEALERLIST, null, "dealer_name LIKE ? OR address LIKE ?",
					new String[] { "%" + sText + "%",			   
								   "%" + sText + "%" },
								   null,
								   null,
								   null);
		    super.notifyDataSetChanged();
		}
	}	
	
	public void clear()
	{
		// Invalidates the list, then closes the cursor and the database through close.
		notifyDataSetInvalidated();
		close();
	}
	
}
