/*
 * Holds a drawer entry's resource id and its title, and the title is what toString returns for
 * display.
 */
package com.garvadex.chemistconnect.adapters;

public class DrawerMenuItem 
{
	int mResId;
	String mTitle;
	
	public DrawerMenuItem(int iResId, String sTitle)
	{
		mResId = iResId;
		mTitle = sTitle;
	}
	
	public int getResId()
	{
		return mResId;
	}
	
	@Override
	public String toString()
	{
		return mTitle;
	}
}
