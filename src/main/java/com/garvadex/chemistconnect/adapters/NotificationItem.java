/*
 * Abstract row model that subclasses fill with their own data in generic title, subtitle, note,
 * photo and detail slots. It is tagged with a TYPE_ constant, and each subclass draws itself
 * through getView.
 */
package com.garvadex.chemistconnect.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

public abstract class NotificationItem {
	/* Item types */
	public static final int TYPE_NEWSITEM = 0;
	public static final int TYPE_BONUSINFOITEM = 1;
	public static final int TYPE_BRANDINDEXITEM = 2;
	public static final int TYPE_DEALERITEM = 3;
	public static final int TYPE_NOTIFYITEM = 4;

	/**
	 * NotifyMessageNoteItem fills these as follows: mSubtitle gets the formatted date, mNote1 the
	 * raw millis as text, mDetail the message, and the rest stay null.
	 */
	int mId;
	String mTitle, mSubtitle;
	String mNote1, mNote2, mNote3;
	/**
	 * Holds a TYPE_ constant; NotifyMessageNoteItem's constructor passes TYPE_NOTIFYITEM, which is
	 * 4.
	 */
	int mType;
	String mPhoto;
	String mDetail;

	View mView;
	Bitmap mIcon;

	protected NotificationItem(int id, int iType, String sTitle,
			String sSubtitle, String sNote1, String sNote2, String sNote3,
			String sPhoto, String sDetail) {
		super();
		this.mId = id;
		this.mType = iType;
		this.mTitle = sTitle;
		this.mSubtitle = sSubtitle;
		this.mNote1 = sNote1;
		this.mNote2 = sNote2;
		this.mNote3 = sNote3;
		this.mPhoto = sPhoto;
		this.mDetail = sDetail;
		mView = null;
	}

	/**
	 * NotificationAdapterDB.getView passes its context and the list's convertView straight through
	 * to this method.
	 */
	public abstract View getView(Context ctx, View convertView, ViewGroup parent);

	public int getId() {
		return this.mId;
	}

	public int getItemType() {
		return this.mType;
	}

	public String getTitle() {
		return this.mTitle;
	}

	public String getSubtitle() {
		return this.mSubtitle;
	}

	public String getNote1() {
		return this.mNote1;
	}

	public String getNote2() {
		return this.mNote2;
	}

	public String getNote3() {
		return this.mNote3;
	}

	public String getPhoto() {
		return this.mPhoto;
	}

	public String getDetail() {
		return this.mDetail;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public void setItemType(int iType) {
		this.mType = iType;
	}

	public void setTitle(String sTitle) {
		this.mTitle = sTitle;
	}

	public void setSubtitle(String sSubtitle) {
		this.mSubtitle = sSubtitle;
	}

	public void setNote1(String sNote1) {
		this.mNote1 = sNote1;
	}

	public void setNote2(String sNote2) {
		this.mNote2 = sNote2;
	}

	public void setNote3(String sNote3) {
		this.mNote3 = sNote3;
	}

	public void setPhoto(String sPhoto) {
		this.mPhoto = sPhoto;
	}

	public void setDetail(String sDetail) {
		this.mDetail = sDetail;
	}
}
