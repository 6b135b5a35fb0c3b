/*
 * Plain holder for one SMS result: a phone string, body data and a long timestamp, set by the
 * constructor and read through getters.
 */
package com.garvadex.chemistconnect.sms;

public class SMSMsg {

    String mPhone;
    String mData;
    long mDated;

    public SMSMsg(String sPhone, String sData, long lDate) {
        mPhone = sPhone;
        mData = sData;
        mDated = lDate;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getData() {
        return mData;
    }

    public long getDated() {
        return mDated;
    }
}
