/*
 * Holds one bonus offer row's fields and builds its list title; the adapter creates one per cursor
 * row plus a placeholder with id 0 and null texts.
 */
package com.garvadex.chemistconnect.adapters;

import android.graphics.Bitmap;

public class BonusInfoNewItem {
	/**
	 * The adapter uses these as view types: 0 for the placeholder row, 1 for offer rows.
	 */
	public final static int ITEM_ISCLOSE = 0;
	public final static int ITEM_ISOPEN = 1;
	public final static int ITEM_ISCONTINOUS = 2;

	final static String EMPTY_STR = "";

	int mItemType;
    int mId;
    String mType;
	String mTitle;
	String mProductName;
	String mBonusRatio;
	long mCreatedDate;

	Bitmap mBMP;

	public BonusInfoNewItem(int iId, String sTitle, String sProductName, String sBonusRatio, long lCreatedDate){
		mId = iId;
		mTitle = sTitle;
		mProductName = sProductName;
		mBonusRatio = sBonusRatio;
		mCreatedDate = lCreatedDate;
	}

	public Bitmap getBitmap(){
        return mBMP;
    }

    public void setBitmap(Bitmap bmp){
        mBMP = bmp;
    }

    public String getBonusInfoTitle() {
        return mTitle;
    }

	/**
	 * Joins product and ratio, e.g. "Tab X" and "10+1" give "Tab X [10+1]"; a null field prints as
	 * "null".
	 */
	public String getBonusInfoItemTitle() {
        return (mProductName+" ["+mBonusRatio+"]");
    }

    public int getId() {
        return mId;
    }

	public int getItemType() {
        return mItemType;
    }

	public String getProductName() {
        return mProductName;
    }

    public String getBonusRatio() {
        return mBonusRatio;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }
    
    public void setItemType(int iType){
		mItemType = iType;
	}
    
    public void setCreatedDate(long lDate){
		mCreatedDate = lDate;
	}

    public String toString() {
    	return mProductName;
    }
}
