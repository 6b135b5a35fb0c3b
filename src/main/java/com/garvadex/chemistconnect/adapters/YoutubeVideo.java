/*
 * Holds a video address and its title.
 */
package com.garvadex.chemistconnect.adapters;

public class YoutubeVideo {
	String mURL,mTitle;
	
	public YoutubeVideo(String sURL,String sTitle) {
		this.mURL=sURL; this.mTitle=sTitle;
	}
	public String getURL() { return this.mURL; }
	public String getTitle() { return this.mTitle; }
	public void setURL(String sURL) { this.mURL=sURL; }
	public void setTitle(String sTitle) { this.mTitle=sTitle; }
	/**
	 * Returning the title lets any list that renders items through toString, such as ArrayAdapter,
	 * show the titles.
	 */
	@Override
	public String toString() {
		return this.mTitle;
	}
}
