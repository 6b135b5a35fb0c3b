/*
 * Value object for one news or knowledge row, plus a bitmap slot that the adapters' cache
 * callbacks fill once the photo file is decoded. The two-argument form leaves the id and date at 0
 * and the photo null, and serves as the list's header placeholder.
 */
package com.garvadex.chemistconnect.adapters;

import android.graphics.Bitmap;

public class NewsFeedItem 
{
	long mId;
	String mHeader;
	String mDetail;
	String mPhoto;
	long mDated;
	Bitmap mBMP;
	
	public NewsFeedItem(String sHeader, String sDetail)
	{
		mHeader = sHeader;
		mDetail = sDetail;
	}
	
	public NewsFeedItem(long lId, String sHeader, String sDetail, String sPhoto, long lDate)
	{
		mId = lId;
		mHeader = sHeader;
		mDetail = sDetail;
		mPhoto = sPhoto;
		mDated = lDate;
	}
	
	public Bitmap getBitmap()
	{
		return(mBMP);
	}
	
	public void setBitmap(Bitmap bmp)
	{
		mBMP = bmp;
	}
	
	public long getId()
	{
		return(mId);
	}
	
	public String getTitle()
	{
		return(mHeader);
	}
	
	public String getDetail()
	{
		return(mDetail);
	}
	
	public String getPhoto()
	{
		return(mPhoto);
	}
	
	public long getDated()
	{
		return(mDated);
	}
	
	@Override
	public String toString()
	{
		return(mHeader);
	}
}
