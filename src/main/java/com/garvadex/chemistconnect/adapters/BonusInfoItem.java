/*
 * Holds one bonus offer from the database: product name, bonus ratio, and open and close times in
 * milliseconds, with an item type set after construction through setItemType. The adapter uses the
 * title and subtitle builders to fill each list row, and the type to pick the icon and section
 * header.
 */
package com.garvadex.chemistconnect.adapters;

import android.graphics.Bitmap;

public class BonusInfoItem {
	
	/**
	 * Item type codes, matching the item_type values that generateList writes to the status table.
	 */
	public static final int ITEM_ISCLOSE = 0;
	public static final int ITEM_ISOPEN = 1;
	public static final int ITEM_ISOPENANDCLOSE = 2;
	public static final int ITEM_ISCONTINOUS = 3;
	
	/**
	 * Defaults to 0, which equals ITEM_ISCLOSE, until setItemType is called.
	 */
	int mItemType; 	
		
	static final String EMPTY_STR = "";
	
	String mSubtitle;
	int mId;
	String mProductName;
    String mBonusRatio;
    long mOpenDate;
    long mCloseDate;
	
	String mSize;
	String mType;
	float mMRP;
	Bitmap mBMP;
	
	public BonusInfoItem(int iId, String sProductName, String sBonusRatio, long lOpenDate, long lCloseDate) {		
		mId = iId;
		mProductName = sProductName;
	    mBonusRatio = sBonusRatio;
	    mOpenDate = lOpenDate;
	    mCloseDate = lCloseDate;
	}
	
	public Bitmap getBitmap() { return mBMP; }
	public void setBitmap(Bitmap bmp) { mBMP = bmp; }
	
	/**
	 * Builds "name (ratio)"; a null part appears as the text null.
	 */
	public String getBonusInfoTitle() {
		return (mProductName + " " + "(" + mBonusRatio + ")");
	}
	
	/**
	 * All four known types give the same text and any other value gives an empty string;
	 * lCurrentDate is not read.
	 */
	public String getBonusInfoSubtitle(long lCurrentDate) {
		
		String sSubtitle = null;
		
		
		if(mItemType == BonusInfoItem.ITEM_ISCLOSE)		
			sSubtitle="Till stocks available";
		else if(mItemType == BonusInfoItem.ITEM_ISOPEN)		
			sSubtitle = "Till stocks available";
		else if(mItemType == BonusInfoItem.ITEM_ISOPENANDCLOSE)		
			sSubtitle = "Till stocks available";
		else if(mItemType == BonusInfoItem.ITEM_ISCONTINOUS)		
			sSubtitle = "Till stocks available";
		else
			sSubtitle = "";
		
		return sSubtitle;
		
	}
	
	public int getId() { return mId; }
	
	public int getItemType() { return mItemType; }
	public String getProductName() { return mProductName; }
	
	public String getBonusRatio() { return mBonusRatio; }
	public long getOpenDate() { return mOpenDate; }
	public long getCloseDate() { return mCloseDate; }
			
	public void setItemType(int iType) { mItemType = iType; }
	
	public void setOpenDate(long lDate) {
		mOpenDate = lDate;
	}
	
	public void setCloseDate(long lDate) {
		mCloseDate = lDate;
	}
	
	public String toString() {
		return mProductName;
	}
	
}
