/*
 * Lists bonus offers kept in a local SQLite table, with a placeholder row at position 0 and
 * section headers grouped by offer title. A cursor over the table feeds getCount, getItem and
 * getView. makeSectionAdapter walks those same rows to build a SimpleSectionedListAdapter, which
 * wraps this adapter and is what the ListView shows. Refreshing and searching close and requery
 * the cursor, then rebuild and reattach the section adapter. After close no other method may be
 * called.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import java.util.ArrayList;

public class BonusInfoNewAdapterDB extends BaseAdapter {
	Context mCtx;
	BonusInfoNewItem mDummy;
	/**
	 * When true, each successful add requeries and rebuilds the list; notifyDataSetChanged sets it
	 * back to true.
	 */
	boolean mNotify;
	ListView mlvBonusInfo;
	Bitmap mIconAnnounce;
	Bitmap mIconHot;
	SQLiteDatabase mDatabase = null;
    Cursor mCursor = null;
    /**
     * Both are rebuilt by makeSectionAdapter; the sectioned adapter must exist before
     * notifyDataSetInvalidated or deleteDB run.
     */
    ArrayList<SimpleSectionedListAdapter.Section> sections;
    SimpleSectionedListAdapter simpleSectionedListAdapter;

	
	public BonusInfoNewAdapterDB(Context ctx, ListView lv){
		super();
		mCtx = ctx;
		mlvBonusInfo = lv;
        mNotify = true;
        mDummy = new BonusInfoNewItem(0,null,null,null,0);
        
        mIconAnnounce = ((BitmapDrawable)(mCtx.getResources().getDrawable(R.drawable.cc_announce))).getBitmap();
        mIconHot = ((BitmapDrawable)(mCtx.getResources().getDrawable(R.drawable.cc_hot))).getBitmap();

        // A failing first query is taken as a missing table: setupDB creates it and the query runs
        // again. If that also fails, mCursor stays null, which getCount and search do not allow.
        mDatabase = mCtx.openOrCreateDatabase(DatabaseConstants.BONUSINFONEW_NAME, Context.MODE_PRIVATE, null);
        try {
        	mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFONEW, null, null, null, null, null, "_id ASC");
        }
        catch(SQLException e) {
			Log.d("TESTING","Generating bonusinfo table");
			setupDB();
			try {
	        	mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFONEW, null, null, null, null, null, "_id ASC");
	        }
	        catch(SQLException ee) {}
		}
        
        
	}
	
	/**
	 * With this off, many add calls insert without a requery each; one later notifyDataSetChanged
	 * refreshes and turns it back on.
	 */
	public void setNotifyOnChange(boolean btrue){
		mNotify = btrue;
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
		mNotify = true;
        mCursor.close();
        mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFONEW, null, null, null, null, null, "_id ASC");
        mlvBonusInfo.setAdapter(getSectionAdapter());
	}
	
	@Override
	public void notifyDataSetInvalidated(){
		super.notifyDataSetInvalidated();
		simpleSectionedListAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Drops any existing table, ignoring failure, then creates it with a unique _id so each id can
	 * be inserted once; returns true only if creation succeeded.
	 */
	public boolean setupDB(){
		boolean bRet = false;
		
		try{
			mDatabase.execSQL("DROP TABLE bonusinfonew_table");
        }
        catch(SQLException e) {}
			
        try {
        	mDatabase.execSQL("CREATE TABLE bonusinfonew_table (" +
        			 "_id int unique, " +
        			 "title varchar(50), " +
        			 "product_name varchar(50), " +
        			 "bonus_ratio varchar(10), " +
        			 "createddate long)");
        	bRet = true;
        }
        catch(SQLException e) {}
        
		return bRet;
	}
	
	/**
	 * Invalidates the section adapter first, so it must already be built, then drops the table and
	 * closes the cursor.
	 */
	public void deleteDB(){
		notifyDataSetInvalidated();
		try{
			mDatabase.execSQL("DROP TABLE bonusinfonew_table");
        }
        catch(SQLException e) {}
        if(mCursor!=null) mCursor.close();
	}
	
	public void close(){
		mCursor.close();
		mDatabase.close();
		mCtx=null;
	}
	
	/**
	 * Null or empty text reloads all rows; otherwise product names containing the text match, e.g.
	 * "ab" matches "ZABc", since SQLite LIKE ignores ASCII case. Either way the section adapter is
	 * rebuilt and set again.
	 */
	public void search(String sText){
		mCursor.close();

		// Perform search if query is not blank else return all
        if(sText==null || "".equals(sText)){
        	mCursor = mDatabase.query(DatabaseConstants.TABLE_BONUSINFONEW, null, null, null, null, null, null);
        	makeSectionAdapter();
        	super.notifyDataSetChanged();
            mlvBonusInfo.setAdapter(simpleSectionedListAdapter);
        }else{
        	mCursor=mDatabase.query(DatabaseConstants.TABLE_BONUSINFONEW, null, "product_name LIKE ?", new String[]{'%'+sText+'%'}, null, null, null);
        	makeSectionAdapter();
            mlvBonusInfo.setAdapter(simpleSectionedListAdapter);
        }
	}
	
	/**
	 * Returns false when insert gives -1, e.g. for a duplicate _id, leaving the list as is;
	 * otherwise returns true and refreshes if mNotify is set.
	 */
	public boolean add(BonusInfoNewItem item){
		ContentValues cv = new ContentValues();
		cv.put("_id", item.getId());
		cv.put("title", item.getBonusInfoTitle());
		cv.put("product_name", item.getProductName());
		cv.put("bonus_ratio", item.getBonusRatio());
		cv.put("createddate", item.getCreatedDate());

		try{
			long l = mDatabase.insert(DatabaseConstants.TABLE_BONUSINFONEW, null, cv);
			if(l==-1){
				Log.d("TESTING","Discarded "+item.getId());
				return false;
			}
		}
        catch(SQLException e) {}
		
		if(mNotify) notifyDataSetChanged();

		return true;
	}
	
	/**
	 * Like the other deletes, removes rows only; the cursor keeps showing them until
	 * notifyDataSetChanged or search requeries.
	 */
	public void delete(BonusInfoNewItem item){
		mDatabase.delete(DatabaseConstants.TABLE_BONUSINFONEW, "_id = ?", new String[]{Long.toString(item.getId())});
	}
	
	public void delete(int iid){
		
		mDatabase.delete(DatabaseConstants.TABLE_BONUSINFONEW, "_id = ?", new String[]{Integer.toString(iid)});
	}
	
	public void deleteAll(){
		mDatabase.delete(DatabaseConstants.TABLE_BONUSINFONEW, null, null);
	}
	
	///////////////////////////////////////////
	//	implements method under BaseAdapter	 //
	///////////////////////////////////////////
	public int getCount() {
		// One more than the row count for the placeholder at position 0, e.g. 3 rows give 4
		// positions.
		return mCursor.getCount()+1;
    }

    // Return a BonusInfoNewItem instance based on the given position
    public Object getItem(int position) {
    	BonusInfoNewItem item = null;
    	if(position==0) item = mDummy;
    	else if(mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position-1)){
            item = new BonusInfoNewItem(mCursor.getInt(mCursor.getColumnIndex("_id")),
			    	 				mCursor.getString(mCursor.getColumnIndex("title")),
			    	 				mCursor.getString(mCursor.getColumnIndex("product_name")),
			    	 				mCursor.getString(mCursor.getColumnIndex("bonus_ratio")),
			    	 				mCursor.getLong(mCursor.getColumnIndex("createddate")));
        }
        return item;
    }

    
    // Use the position as the ID for each BonusInfoNewItem
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep the placeholder's swipe_item layout and the offer layout apart when rows
        // are recycled; getItemViewType gives 0 for position 0 and 1 elsewhere.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position==0)?BonusInfoNewItem.ITEM_ISCLOSE:BonusInfoNewItem.ITEM_ISOPEN;
    }

    public View getView(int position, View convertView, ViewGroup container) {
    	View v = null;
    	BonusInfoNewItem di= (BonusInfoNewItem)getItem(position);
    	
    	if(position==0)
    	{
    		if(convertView==null) v = LayoutInflater.from(mCtx).inflate(R.layout.swipe_item, container, false);
	        else v = convertView;
    	}
        else if(di==null) return null;
        else{
	
	        if(convertView==null) v = LayoutInflater.from(mCtx).inflate(R.layout.bonusinfo_item, container, false);
	        else v = convertView;
	        ImageView iv = (ImageView) v.findViewById(R.id.bonusInfoIcon);
	        TextView tv1 = (TextView) v.findViewById(R.id.bonusInfoTitle);
	        TextView tv2 = (TextView) v.findViewById(R.id.bonusInfoSubtitle);
	        // Offer rows hide the icon and subtitle and show "product [ratio]" as the title; a
	        // layout lacking any of the three views is left unbound.
	        if(iv!=null&&tv1!=null&&tv2!=null){
	        	iv.setVisibility(View.GONE);
	        	tv1.setText(di.getBonusInfoItemTitle());
	        	tv2.setVisibility(View.GONE);
	        }
	    }
        
        return v;
    }

    
    public ListAdapter getSectionAdapter(){
    	makeSectionAdapter();
    	return simpleSectionedListAdapter;
    }
    
    /**
     * Scans positions 1 onward and opens a header wherever the title differs from the last
     * non-null one. For example, titles A, A, B, A at positions 1 to 4 give headers at 1, 3 and 4.
     * Null titles are skipped, so A, null, A gives one header.
     */
    public void makeSectionAdapter(){
    	
    	ArrayList<Integer> alHeaderPositions = new ArrayList<Integer>();
    	ArrayList<String> alHeaderNames = new ArrayList<String>();
    	String sTitle,sTmp;
    	sTitle=null;
    	BonusInfoNewItem item;
    	sections = new ArrayList<SimpleSectionedListAdapter.Section>();
    	
    	// add section header positions and titles
    	// section header position starts from 1 since position 0 is dummy item
    	for(int i=1;i<this.getCount();i++){
    		item = ((BonusInfoNewItem)(this.getItem(i)));
    		sTmp=item.getBonusInfoTitle();
    		if(sTmp!=null && !sTmp.equals(sTitle)) {
    			sTitle=sTmp;
    			alHeaderPositions.add(i);
    			alHeaderNames.add(sTitle);
    		}
    	}
    	
    	Integer[] iaHeaderPositions = alHeaderPositions.toArray(new Integer[0]);
    	String[] saHeaderNames = alHeaderNames.toArray(new String[0]);
    	
    	for(int i=0;i<iaHeaderPositions.length;i++ ){
        	sections.add(new SimpleSectionedListAdapter.Section(iaHeaderPositions[i], saHeaderNames[i]));
        }
    	
    	// Replaces any earlier sectioned adapter; it reaches the ListView only when a caller sets
    	// it there.
    	simpleSectionedListAdapter = new SimpleSectionedListAdapter(mCtx, this, R.layout.bonusinfo_header_item, R.id.tvBonusInfoHeaderText);
        simpleSectionedListAdapter.setSections(sections.toArray(new SimpleSectionedListAdapter.Section[0]));
    	super.notifyDataSetChanged();
    }
    
}
