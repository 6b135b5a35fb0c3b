/*
 * Keeps bonus offers in a private SQLite database and shows them in a ListView under dated section
 * headers. add writes raw offers to the bonus info table. generateList copies the offers that
 * matter for the current month into the status table, tagging each with an item type and
 * renumbering them in display order, and the adapter reads that status table through mCursor.
 * notifyDataSetChanged runs that rebuild, requeries, and puts a new SimpleSectionedListAdapter
 * wrapping this adapter on the ListView, while search swaps mCursor for a filtered query and
 * rebuilds only the sections. Position 0 is always an extra placeholder row, so cursor row n is
 * adapter position n+1.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.chemistconnect.constants.DatabaseConstants;
import com.garvadex.chemistconnection.R;

import dev.dworks.libs.astickyheader.SimpleSectionedListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BonusInfoAdapterDB extends BaseAdapter {
	SQLiteDatabase mDatabase;
	Context mCtx;
	/**
	 * Cursor over the status table that backs every row after position 0; notifyDataSetChanged and
	 * search close it and replace it, and getCount needs it to be non-null.
	 */
	Cursor mCursor;
	/**
	 * Placeholder item returned for position 0; its fields are all zero or null.
	 */
	BonusInfoItem mDummy;
	
	/* icon images */
	Bitmap mIconAnnounce;
	Bitmap mIconHot;
	
	/* Section Adapter */
	SimpleSectionedListAdapter simpleSectionedListAdapter;
	ArrayList<SimpleSectionedListAdapter.Section> sections;
	ListView mlvBonusInfo;
	
	/**
	 * When true, each successful add triggers a full notifyDataSetChanged rebuild;
	 * setNotifyOnChange(false) lets callers batch inserts, and the next notifyDataSetChanged sets
	 * it back to true.
	 */
	boolean mNotify;
	
	    /**
	     * Note appended as the second line of every section header built in makeSectionAdapter.
	     */
	    String addedtext="(or till stocks last, whichever is earlier)";
	
	public BonusInfoAdapterDB( Context ctx, ListView lv) {
		mCtx = ctx;	
        mlvBonusInfo = lv;
        mNotify = true;
        mDummy = new BonusInfoItem(0, null, null, 0, 0);
        
		/* icon images */
        mIconAnnounce = ((BitmapDrawable)mCtx.getResources().getDrawable(R.drawable.cc_announce)).getBitmap();
        mIconHot = ((BitmapDrawable)mCtx.getResources().getDrawable(R.drawable.cc_hot)).getBitmap();
        
        // Opens or creates the private database file; the tables inside it may not exist yet.
        mDatabase = mCtx.openOrCreateDatabase(DatabaseConstants.BONUSINFO_NAME, Context.MODE_PRIVATE, null);
        
        try {            
        	// Querying the status table doubles as the existence check: if it throws, setupDB
        	// creates both tables and the query is retried, and a second failure leaves mCursor
        	// null.
        	mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, null, null, null, null, "_id ASC"); 
        } catch(SQLException e) {  
        	Log.d("TESTING", "Generating bonusinfo table");
        	setupDB();           
        	try {
        		mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, null, null, null, null, "_id ASC");        		
            } catch(SQLException e1) { }
        }
	}
	
	public void setNotifyOnChange(boolean btrue) {
		mNotify = btrue;
	}
	
	@Override
	public void notifyDataSetChanged() {		
		super.notifyDataSetChanged();
		mNotify = true;
		
		// The old cursor is closed before generateList rewrites the status table it reads, and the
		// new query then sees the freshly numbered rows.
		mCursor.close();
		generateList();
		mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, null, null, null, null, "_id ASC");
	
		// Section Adapter
		mlvBonusInfo.setAdapter(getSectionAdapter());
	}
	
	public void notifyDataSetInvalidated() {
		// Also invalidates the wrapping section adapter, so makeSectionAdapter must have run
		// before this; until then simpleSectionedListAdapter is null.
		super.notifyDataSetInvalidated();
		// Section Adapter
		simpleSectionedListAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Drops both tables, ignoring the error when one is absent, then recreates them empty by
	 * literal name; returns true only when both CREATE statements succeed. The _id columns are
	 * unique, so inserting a duplicate id fails.
	 */
	public boolean setupDB() {
		boolean btrue = false;
		
		try {
			mDatabase.execSQL("DROP TABLE bonusinfo_table");	
		} catch(SQLException e) { }
		
		try {
			mDatabase.execSQL("DROP TABLE bonusinfostatus_table");
		} catch(SQLException e) { }
		
        try {
        	mDatabase.execSQL("CREATE TABLE bonusinfo_table (_id int unique, product_name varchar(50), bonus_ratio varchar(10), opendate long, closedate long)");
        	mDatabase.execSQL("CREATE TABLE bonusinfostatus_table (_id int unique, product_name varchar(50), bonus_ratio varchar(10), opendate long, closedate long, item_type int)");
        	btrue = true;
        } catch(SQLException e) { }
        
        return btrue;
	}
	
	public void deleteDB() {
		// Invalidates the list while the cursor is still open, then drops both tables and closes
		// the cursor; queries on the dropped tables fail until setupDB recreates them.
		notifyDataSetInvalidated();
		try {
			mDatabase.execSQL("DROP TABLE bonusinfo_table");	
		} catch(SQLException e) { }
		
		try {
			mDatabase.execSQL("DROP TABLE bonusinfostatus_table");
		} catch(SQLException e) { }
		
		if(mCursor != null)		
			mCursor.close();
	}
	
	/**
	 * Releases the cursor and the database and drops the context, so the adapter can no longer
	 * query or build views afterwards.
	 */
	public void close() {
		mCursor.close();
		mDatabase.close();
		mCtx = null;
	}
	
	/**
	 * Replaces mCursor with every status row when the text is null or empty, or with a substring
	 * match on product_name otherwise. It then rebuilds the section headers for the new rows and
	 * sets the list adapter again; no orderBy is passed here.
	 */
	public void search(String sText) {
		
 		mCursor.close();
		
		if(sText == null || "".equals(sText)) {
			mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, null, null, null, null, null);
			makeSectionAdapter();
			super.notifyDataSetChanged();
			mlvBonusInfo.setAdapter(simpleSectionedListAdapter);
		} else {
		
			// The text is passed as a bound argument wrapped in % wildcards, so it is never parsed
			// as SQL; any % or _ inside it still act as LIKE wildcards.
			mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFOSTATUS, 
						null, "product_name LIKE ?", new String[] { "%" + sText + '%' }, null, null, null);
			makeSectionAdapter();
			mlvBonusInfo.setAdapter(simpleSectionedListAdapter);
		}
		
	}
	
	/**
	 * Writes one raw offer to the bonus info table, not to the status table. insert returns -1
	 * when the row is rejected, for example because of a duplicate _id, and then false is returned
	 * without a refresh.
	 */
	public boolean add(BonusInfoItem di) {
		ContentValues cv = new ContentValues();
	    cv.put("_id", di.getId());
		cv.put("product_name", di.getProductName());
		cv.put("bonus_ratio", di.getBonusRatio());
		cv.put("opendate", di.getOpenDate());
		cv.put("closedate", di.getCloseDate());

		try {
			if(mDatabase.insert(DatabaseConstants.TABLE_BONUSINFO, null, cv) == -1) {
				Log.d("TESTING", "Discarded " + di.getId() );
				return false;
			}
		} catch(SQLException e) { }
		
		// Each notify regenerates the whole status table, so turning mNotify off avoids one
		// rebuild per insert.
		if(mNotify)
			notifyDataSetChanged();
		
		return true;
	}	

	
	/**
	 * The delete methods touch only the bonus info table; the displayed status rows stay until the
	 * next notifyDataSetChanged regenerates them.
	 */
	public void delete(BonusInfoItem di) {
		mDatabase.delete(DatabaseConstants.TABLE_BONUSINFO, "_id = ?", new String[] { Long.toString(di.getId()) });
	}
	
	public void delete(int id) {
		mDatabase.delete(DatabaseConstants.TABLE_BONUSINFO, "_id = ?", new String[] { Integer.toString(id) });
	}
	
	public void deleteAll() {
		mDatabase.delete(DatabaseConstants.TABLE_BONUSINFO, null, null);
	}

	
	/**
	 * Rebuilds the status table from the bonus info table for the current month and returns false
	 * only when no database is open. Months are compared as keys year*100 + Calendar.MONTH, where
	 * the month is zero-based. Month index 11 of year Y gives Y*100+11 and January of Y+1 gives
	 * (Y+1)*100, which is larger, so the keys keep calendar order.
	 */
	public boolean generateList() {
				
		boolean btrue = false;
		 long lCurrentDate = new Date().getTime();
				
		if(mDatabase == null)
			return btrue;
		
		/* prepare the list */
		 
			Calendar cld = null;
		    Calendar cld2 = null;
		 
			cld = Calendar.getInstance();
			cld2 = Calendar.getInstance();
			
			// Key for the current month, computed the same way as each row's open and close keys
			// below.
			int iCurrentMonth = (cld.get(Calendar.YEAR) * 100) + (cld.get(Calendar.MONTH));
				
			// The status table is emptied first, so ids restart at 1 on every rebuild.
			mDatabase.delete(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, null);
						
			long lOpenDate = 0;
			long lCloseDate = 0;
			int iOpenMonth = 0;
			int iCloseMonth = 0;
			// One running id is shared by the four passes. Status _id order therefore follows item
			// type 0, 1, 2, 3, and within a type it follows close date newest first.
			int iId = 1;
			// Item types, written in this order:
			// 0 - opened before this month, closes this month
			// 1 - opens this month, closes after this month
			// 2 - opens and closes this month
			// 3 - opened before this month, closes after this month
			Cursor cr = mDatabase.query(DatabaseConstants.TABLE_BONUSINFO, null, null, null, null, null, "closedate desc");
			// The ContentValues is reused; every insert sets all six columns again, so no value
			// carries over from the previous row.
			ContentValues cv = new ContentValues();
			if (cr.moveToFirst()) {
				do {
					 lOpenDate = cr.getLong(cr.getColumnIndex("opendate"));
					 lCloseDate = cr.getLong(cr.getColumnIndex("closedate"));
					
					 cld.setTimeInMillis(lOpenDate);
					 iOpenMonth = (cld.get(Calendar.YEAR) * 100) + (cld.get(Calendar.MONTH));
					
					 cld2.setTimeInMillis(lCloseDate);
					 iCloseMonth = (cld2.get(Calendar.YEAR) * 100) + (cld2.get(Calendar.MONTH));
					
					//closing Bonus
					if((iOpenMonth!=iCurrentMonth) && (iOpenMonth<iCurrentMonth) &&  (iCloseMonth==iCurrentMonth))
					{
						cv.put("_id", iId);
						cv.put("product_name", cr.getString(cr.getColumnIndex("product_name")));
						cv.put("bonus_ratio", cr.getString(cr.getColumnIndex("bonus_ratio")));
						cv.put("opendate", cr.getLong(cr.getColumnIndex("opendate")));
						cv.put("closedate", cr.getLong(cr.getColumnIndex("closedate")));
						cv.put("item_type", BonusInfoItem.ITEM_ISCLOSE);
						mDatabase.insert(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, cv);					
						
						iId++;
					}					
				} while(cr.moveToNext());
			}			
				
			if (cr.moveToFirst()) {
				
				do {
					lOpenDate = cr.getLong(cr.getColumnIndex("opendate"));
					lCloseDate = cr.getLong(cr.getColumnIndex("closedate"));
					
					 cld.setTimeInMillis(lOpenDate);
					 iOpenMonth = (cld.get(Calendar.YEAR) * 100) + (cld.get(Calendar.MONTH));		
				    	
					 cld2.setTimeInMillis(lCloseDate);
					 iCloseMonth = (cld2.get(Calendar.YEAR) * 100) + (cld2.get(Calendar.MONTH));
					
					// opening bonus
					if((iOpenMonth ==iCurrentMonth) && (iCloseMonth!=iCurrentMonth) && (iCloseMonth>iCurrentMonth))
					{
						cv.put("_id", iId);
						cv.put("product_name", cr.getString(cr.getColumnIndex("product_name")));
						cv.put("bonus_ratio", cr.getString(cr.getColumnIndex("bonus_ratio")));
						cv.put("opendate", cr.getLong(cr.getColumnIndex("opendate")));
						cv.put("closedate", cr.getLong(cr.getColumnIndex("closedate")));
						cv.put("item_type", BonusInfoItem.ITEM_ISOPEN); 
						if(mDatabase.insert(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, cv) == -1)
							Log.d("TESTING", "Discarded " + iId);

						iId++;	
					}
				} while(cr.moveToNext());
			}

			if (cr.moveToFirst()) {
				
				do {
					lOpenDate = cr.getLong(cr.getColumnIndex("opendate"));
					lCloseDate = cr.getLong(cr.getColumnIndex("closedate"));
					
					 cld.setTimeInMillis(lOpenDate);
					 iOpenMonth = (cld.get(Calendar.YEAR) * 100) + (cld.get(Calendar.MONTH));		
				    	
					 cld2.setTimeInMillis(lCloseDate);
					 iCloseMonth = (cld2.get(Calendar.YEAR) * 100) + (cld2.get(Calendar.MONTH));
					
					// opening and closing bonus
					if((iOpenMonth == iCurrentMonth) && (iCloseMonth == iCurrentMonth))
					{
						cv.put("_id", iId);
						cv.put("product_name", cr.getString(cr.getColumnIndex("product_name")));
						cv.put("bonus_ratio", cr.getString(cr.getColumnIndex("bonus_ratio")));
						cv.put("opendate", cr.getLong(cr.getColumnIndex("opendate")));
						cv.put("closedate", cr.getLong(cr.getColumnIndex("closedate")));
						cv.put("item_type", BonusInfoItem.ITEM_ISOPENANDCLOSE); 
						mDatabase.insert(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, cv);

						iId++;
					}
				} while(cr.moveToNext());
			}

			if (cr.moveToFirst()) {
				
				do {
					lOpenDate = cr.getLong(cr.getColumnIndex("opendate"));
					lCloseDate = cr.getLong(cr.getColumnIndex("closedate"));
					
					 cld.setTimeInMillis(lOpenDate);
					 iOpenMonth = (cld.get(Calendar.YEAR) * 100) + (cld.get(Calendar.MONTH));		
				    	
					 cld2.setTimeInMillis(lCloseDate);
					 iCloseMonth = (cld2.get(Calendar.YEAR) * 100) + (cld2.get(Calendar.MONTH));
					
					// continuous bonus
					if((iOpenMonth <iCurrentMonth) && (iCloseMonth>iCurrentMonth))
					{
						cv.put("_id", iId);
						cv.put("product_name", cr.getString(cr.getColumnIndex("product_name")));
						cv.put("bonus_ratio", cr.getString(cr.getColumnIndex("bonus_ratio")));
						cv.put("opendate", cr.getLong(cr.getColumnIndex("opendate")));
						cv.put("closedate", cr.getLong(cr.getColumnIndex("closedate")));
						cv.put("item_type", BonusInfoItem.ITEM_ISCONTINOUS); 
						mDatabase.insert(DatabaseConstants.TABLE_BONUSINFOSTATUS, null, cv);

						iId++;
					}
				} while(cr.moveToNext());
			}

			cr.close();
		
			btrue = true;
			
		return btrue;
	}
	
	/**
	 * One more than the cursor rows, to make room for the placeholder at position 0.
	 */
	public int getCount() {
		return mCursor.getCount() + 1;
	}

	/**
	 * Position 0 returns the shared placeholder. Position n reads cursor row n-1 into a new item
	 * and copies item_type from the status table. Returns null if the cursor is closed or the row
	 * is out of range.
	 */
	public Object getItem(int pos) {
		BonusInfoItem di = null;
		if(pos == 0)
			di = mDummy;
		else if(mCursor != null && !mCursor.isClosed())
			if(mCursor.moveToPosition(pos-1)) {
				di = new BonusInfoItem(
							mCursor.getInt(mCursor.getColumnIndex("_id")),
							mCursor.getString(mCursor.getColumnIndex("product_name")),
							mCursor.getString(mCursor.getColumnIndex("bonus_ratio")),
							mCursor.getLong(mCursor.getColumnIndex("opendate")),
							mCursor.getLong(mCursor.getColumnIndex("closedate")));
				di.setItemType(mCursor.getInt(mCursor.getColumnIndex("item_type")));
			}
					
		return di;
	}
	
	public long getItemId(int pos) {
		return pos;
	}
	
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Two view types keep the placeholder layout and the offer layout from being recycled into
	 * each other.
	 */
	public int getItemViewType(int iPos) {
		if(iPos == 0)
			return 0;
		else
			return 1;
	}
	
	/**
	 * Reuses the recycled view when one is given. The icon is the hot image for closing offers and
	 * the announce image for newly opened ones, and it is cleared for other types so a recycled
	 * row does not keep an old icon.
	 */
	public View getView(int iPos, View view, ViewGroup viewgroups) {		
		View newView = null;		
		
		long lCurrentDate = new Date().getTime();
		
		BonusInfoItem di = (BonusInfoItem)getItem(iPos);
		
		if(iPos == 0) {
			if(view == null)
				newView = LayoutInflater.from(mCtx).inflate( R.layout.swipe_item, viewgroups, false);
			else
				newView = view;
		} else if(di != null) {
			if(view == null) {
					newView = LayoutInflater.from(mCtx).inflate( R.layout.bonusinfo_item, viewgroups, false);				 
			} else
				newView = view;
			
			ImageView iv = (ImageView)newView.findViewById(R.id.bonusInfoIcon);
			TextView tvTitle = (TextView)newView.findViewById(R.id.bonusInfoTitle);
			TextView tvSubtitle = (TextView)newView.findViewById(R.id.bonusInfoSubtitle);
			
			
			// The row is filled only if the inflated layout has all three child views.
			if(iv != null && tvTitle != null && tvSubtitle != null) {
				String sHTML = di.getBonusInfoSubtitle(lCurrentDate);
				if ( di.getItemType() == BonusInfoItem.ITEM_ISCLOSE) { // Hot
					iv.setImageResource(R.drawable.cc_hot);
					
				}
				
				else if(di.getItemType() == BonusInfoItem.ITEM_ISOPEN) { // bonus offer
					iv.setImageResource(R.drawable.cc_announce);
				} else { // no icon
					iv.setImageBitmap(null);
				}
				tvTitle.setText(di.getBonusInfoTitle());
							
				if(sHTML == null)
					sHTML = "";				
				// The subtitle is parsed as HTML; a null subtitle is turned into an empty string
				// first.
				tvSubtitle.setText(Html.fromHtml(sHTML));
			}
		}
		
		return newView;
	}

	/* Section Adapter */
	public ListAdapter getSectionAdapter() {
		makeSectionAdapter();
		return simpleSectionedListAdapter;
	}
	
	/**
	 * Walks adapter positions 1 to getCount()-1 and records a header position and title wherever a
	 * new group starts. It then wraps this adapter in a new SimpleSectionedListAdapter with those
	 * sections. Positions count the placeholder, so the first offer is at 1.
	 */
	public void makeSectionAdapter() {
		ArrayList<Integer> alHeaderPositions = new ArrayList<Integer>();
		ArrayList<String> alHeaderNames	= new ArrayList<String>();
		
		
		BonusInfoItem di = null;
		long lCurrentDate = (new Date()).getTime();
		long lCloseDate = 0;
		long lOpenDate = 0;
		long lNextDate = 0;		
		
		java.util.Calendar c = null;
		c = java.util.Calendar.getInstance();
		
		int iCountContinous = 0;
		
		sections = new ArrayList<SimpleSectionedListAdapter.Section>();
		for(int i = 1; i < getCount(); i++) {
			di = (BonusInfoItem)getItem(i);
			System.out.println("item type"+di.getItemType());
			
		Date dtOpen = new Date(di.getOpenDate());
				Date dtClose = new Date(di.getCloseDate());
				c.setTime(dtClose);
				// Both dates are cut back to local midnight, so offers that differ only in time of
				// day fall under one header.
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);		
				 lCloseDate = c.getTimeInMillis();
				
				c.setTime(dtOpen);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);		
				 lOpenDate = c.getTimeInMillis();
				 
				
				// lNextDate holds the date of the last dated header across the three dated types,
				// and a header is added only when the new date differs. Example: two closing
				// offers ending on the same day give a single header, at the first one's position.
				if( di.getItemType() == BonusInfoItem.ITEM_ISCLOSE) { // Hot
					iCountContinous = 0;
					if(lCloseDate != lNextDate) {
						lNextDate = lCloseDate;
						Date dt = new Date(lNextDate);
					alHeaderPositions.add(i);						
				// Html.fromHtml parses the span, and string concatenation keeps only the note's
				// text.
				alHeaderNames.add("Bonus ends on " + new SimpleDateFormat("dd/MM/yyyy").format(dt) + "\n" + Html.fromHtml("<span style=font-size:1px; color:white;>"+addedtext+"</span>")); 
					}
				}
				else if( di.getItemType() == BonusInfoItem.ITEM_ISOPEN) {
					iCountContinous = 0;
					if(lOpenDate != lNextDate) {
						lNextDate = lOpenDate;
						Date dt = new Date(lNextDate);
						
						alHeaderPositions.add(i);
						alHeaderNames.add("Bonus offer from " + new SimpleDateFormat("dd/MM/yyyy").format(dt) + "\n" + addedtext);
						
					}
				}
				else if( di.getItemType() == BonusInfoItem.ITEM_ISOPENANDCLOSE) {
					iCountContinous = 0;
					if(lOpenDate != lNextDate) {
						lNextDate = lOpenDate;
						
						alHeaderPositions.add(i);
						alHeaderNames.add("Bonus offer from " + new SimpleDateFormat("dd/MM/yyyy").format(dtOpen) + " to " + new SimpleDateFormat("dd/MM/yyyy").format(dtClose) + "\n" + addedtext );
					}
				}
				
				else if( di.getItemType() == BonusInfoItem.ITEM_ISCONTINOUS) {
					// Every other type resets iCountContinous, so the first continuous item after
					// any other type gets a header and the rest of that run do not.
					++iCountContinous;
					// only the first of a run of continuous items gets a header
					if(iCountContinous == 1){
						alHeaderPositions.add(i);
						alHeaderNames.add("Bonus offer continuous " + "\n" + addedtext);
					}
				}
				
			}
		
		
		Integer[] iaHeaderPositions = alHeaderPositions.toArray(new Integer[0]);
		String[] saHeaderNames = alHeaderNames.toArray(new String[0]);
		
		for(int a = 0; a < iaHeaderPositions.length; a++)
			sections.add(new SimpleSectionedListAdapter.Section(iaHeaderPositions[a], saHeaderNames[a]));		
		
		simpleSectionedListAdapter = new SimpleSectionedListAdapter(mCtx, this, R.layout.bonusinfo_header_item, R.id.tvBonusInfoHeaderText);
		simpleSectionedListAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));	
		// Notifies observers registered on this adapter itself, separate from the wrapper.
		super.notifyDataSetChanged();									
		
	}
	
}
