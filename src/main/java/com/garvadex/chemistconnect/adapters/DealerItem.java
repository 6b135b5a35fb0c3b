/*
 * Holds one dealer's contact details as mutable strings plus an int id, with a getter and setter
 * for each and no validation.
 */
package com.garvadex.chemistconnect.adapters;

public class DealerItem {
	int mId;
    String mName;
	String mAddress;
	String mPincode;
	String mMobile1;
	String mMobile2;
	String mEmail;

	/**
	 * The pincode comes right after the address here but last in the DealerNoteItem constructor,
	 * so code copying between the two must reorder the arguments.
	 */
	public DealerItem(int iId, String sName, String sAddress, String sPincode, String sMobile1, String sMobile2, String sEmail){
		mId = iId;
		mName = sName;
		mAddress = sAddress;
		mPincode = sPincode;
		mMobile1 = sMobile1;
		mMobile2 = sMobile2;
		mEmail = sEmail;
	}

    public int getId() {
        return mId;
    }

	public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPincode() {
        return mPincode;
    }

    public String getMobile1() {
        return mMobile1;
    }

	public String getMobile2() {
        return mMobile2;
    }

	public String getEmail() {
        return mEmail;
    }
    
    public void setId(int iId) {
        mId = iId;
    }

	public void setName(String sName) {
		mName = sName;
    }

    public void setAddress(String sAddress) {
    	mAddress = sAddress;
    }

    public void setPincode(String sPincode) {
        mPincode = sPincode;
    }

    public void setMobile1(String sMobile) {
    	mMobile1 = sMobile;
    }

	public void setMobile2(String sMobile) {
        mMobile2 = sMobile;
    }

	public void setEmail(String sEmail) {
        mEmail = sEmail;
    }
}
