/*
 * Shows brand entries from a local SQLite table as a list whose position 0 is a placeholder row,
 * each later position mapping to cursor row position-1. Every add, deleteAll and refresh closes
 * and requeries the cursor. search narrows it to product names or molecules containing the text.
 * close and clear release the cursor and database, after which the adapter cannot be used.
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
import android.widget.ListView;
import android.widget.TextView;

import com.garvadex.chemistconnect.constants.DatabaseConstants;
import com.garvadex.chemistconnection.R;

public class BrandIndexAdapterDB extends BaseAdapter {
	Context mCtx;
	ListView mlvBrandIndex;
	BrandIndexItem mDummy;
	Bitmap mIconAnnounce;
	Bitmap mIconHot;
	SQLiteDatabase mDatabase = null;
    Cursor mCursor = null;
	
	public BrandIndexAdapterDB(Context ctx, ListView lv){
		super();
		mCtx = ctx;
		mlvBrandIndex = lv;
        mDummy = new BrandIndexItem(0,null,null);
        
        mIconAnnounce = ((BitmapDrawable)(mCtx.getResources().getDrawable(R.drawable.cc_announce))).getBitmap();
        mIconHot = ((BitmapDrawable)(mCtx.getResources().getDrawable(R.drawable.cc_hot))).getBitmap();

        // A failing first query is taken as a missing table: setupDB creates it and the query runs
        // again, leaving mCursor null if that also fails.
        mDatabase = mCtx.openOrCreateDatabase(DatabaseConstants.BRANDINDEX_NAME, Context.MODE_PRIVATE, null);
        try{
        	mCursor = mDatabase.query(DatabaseConstants.TABLE_BRANDINDEX, null, null, null, null, null, null);
        }
        catch(SQLException e) {
			Log.d("TESTING","Generating brandindex table");
			setupDB();
			try{
	        	mCursor = mDatabase.query(DatabaseConstants.TABLE_BRANDINDEX, null, null, null, null, null, null);
	        }
	        catch(SQLException ee) {}
		}
	}
	
	@Override
	public void notifyDataSetChanged(){
		if(mCursor!=null) mCursor.close();
        mCursor = mDatabase.query(DatabaseConstants.TABLE_BRANDINDEX, null, null, null, null, null, null);
		super.notifyDataSetChanged();
	}

	/**
	 * Removes every row; the requery leaves just the placeholder row, so getCount returns 1.
	 */
	public void deleteAll(){
		if(mCursor!=null) mCursor.close();
        mDatabase.delete(DatabaseConstants.TABLE_BRANDINDEX, null, null);
		notifyDataSetChanged();
	}
	
	/**
	 * Drops any existing table, ignoring failure, then recreates it with a unique _id; returns
	 * true only if creation succeeded.
	 */
	public boolean setupDB(){
		boolean bRet = false;
		
		try{
			mDatabase.execSQL("DROP TABLE brandindex_table");
        }
        catch(SQLException e) {}
			
        try {
        	mDatabase.execSQL("CREATE TABLE brandindex_table (" +
        			 "_id int unique, " +
        			 "product_name varchar(50), " +
        			 "molecule varchar(50))");
        	bRet = true;
        }
        catch(SQLException e) {}
        
		return bRet;
	}
	
	public void deleteDB(){
		notifyDataSetInvalidated();
		try{
			mDatabase.execSQL("DROP TABLE brandindex_table");
        }
        catch(SQLException e) {}
	}
	
	public void close(){
		mCursor.close();
		mDatabase.close();
		mCtx=null;
	}
	
	/**
	 * Null or empty text restores all rows; otherwise a row matches if its product name or
	 * molecule contains the text, with the same pattern bound to both placeholders.
	 */
	public void search(String sText){
		mCursor.close();

		// Perform search if query is not blank else return all
        if(sText==null || "".equals(sText)){
        	mCursor = mDatabase.query(DatabaseConstants.TABLE_BRANDINDEX, null, null, null, null, null, null);
        	super.notifyDataSetChanged();
        }else{
        	mCursor = mDatabase.query(DatabaseConstants.TABLE_BRANDINDEX, null, "product_name LIKE ? OR molecule LIKE ?",
					new String[]{"%" + sText + "%",
					"%" + sText + "%"}, null, null, null);
        	super.notifyDataSetChanged();
        }
	}

	/**
	 * Invalidates the list, then closes the cursor and database and drops the context, so nothing
	 * else may be called afterwards.
	 */
	public void clear(){
		notifyDataSetInvalidated();
		close();
	}

	/**
	 * Inserts one row and refreshes the list on success; a duplicate _id makes insert return -1
	 * and gives false without a refresh.
	 */
	public boolean add(BrandIndexItem item){
		boolean bRet;
		
		ContentValues cv = new ContentValues();
		cv.put("_id", item.getId());
		cv.put("product_name", item.getProduct());
		cv.put("molecule", item.getMolecule());

		Log.d("TESTING","add brand index item");
		long l = mDatabase.insert(DatabaseConstants.TABLE_BRANDINDEX, null, cv);
		if(l==-1){
			bRet = false;
		}else{
			Log.d("TESTING","add brand l="+l);
			notifyDataSetChanged();
			bRet = true;
		}

		return bRet;
	}
	
	///////////////////////////////////////////
	//	implements method under BaseAdapter	 //
	///////////////////////////////////////////
	public int getCount() {
		// Row count plus one for the placeholder, e.g. 5 rows give 6 positions.
		return mCursor.getCount()+1;
    }

    // Return a BrandIndexItem instance based on the given position
    public Object getItem(int position) {
    	BrandIndexItem item = null;
    	// Position 0 returns the shared placeholder; an out-of-range row is logged and yields
    	// null, which getView then returns in place of a view.
    	if(position==0) item = mDummy;
    	else if(mCursor != null && !mCursor.isClosed()){
    		if(!mCursor.moveToPosition(position - 1)){
    			Log.d("TESTING","mCursor.count="+mCursor.getCount());
    		}else{
	    	 item = new BrandIndexItem(mCursor.getInt(mCursor.getColumnIndex("_id")),
	    	 				mCursor.getString(mCursor.getColumnIndex("product_name")), 
	    	 				mCursor.getString(mCursor.getColumnIndex("molecule")));
    		}
    	}
        return item;
    }
    
   
    
    // Use the position as the ID for each BrandIndexItem
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the placeholder's swipe_item layout and the brand layout apart when
        // rows are recycled.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position==0)?0:1;
    }
	
    public View getView(int position, View convertView, ViewGroup container) {
    	View v = null;
    	BrandIndexItem di = (BrandIndexItem)getItem(position);
    	if(position==0)
    	{
    		if(convertView==null) v = LayoutInflater.from(mCtx).inflate(R.layout.swipe_item, container, false);
	        else v = convertView;
    	}
        else if(di==null) return null;
    	else{
	        if(convertView==null){
	        	v = LayoutInflater.from(mCtx).inflate(R.layout.brandindex_item, container, false);
	        }
	        else v = convertView;
	        TextView tv1 = (TextView) v.findViewById(R.id.brandIndexTitle);
	        TextView tv2 = (TextView) v.findViewById(R.id.brandIndexSubtitle);
	        // Shows the product name as plain text and the molecule as HTML; a null molecule
	        // becomes empty, so a recycled row is cleared.
	        if(tv1!=null&&tv2!=null){
	        	String sHTML = di.getBrandSubtitle();
	        	tv1.setText(di.getBrandTitle());
	        	if(sHTML==null) sHTML="";
	        	tv2.setText(Html.fromHtml(sHTML));
	        }
    	}
        
        return v;
    }
	
}
