/*
 * Holds one brand row (id, product name and molecule), giving the adapter the product as the list
 * title and the molecule as its HTML subtitle.
 */
package com.garvadex.chemistconnect.adapters;

import android.graphics.Bitmap;

public class BrandIndexItem {
	int mId;
	String mProductName;
	String mMolecule;
	Bitmap mBMP;

	public BrandIndexItem(int iId, String sProduct, String sMolecule){
		mId = iId;
		mProductName = sProduct;
		mMolecule = sMolecule;
	}
	
	public int getId(){
        return mId;
    }

	public String getProduct() {
        return mProductName;
    }

	public String getMolecule(){
		return mMolecule;
	}
	
	public Bitmap getBMP(){
        return mBMP;
    }

    public void setBMP(Bitmap bmp){
    	mBMP = bmp;
    }
	
	public String getBrandTitle() {
        return mProductName;
    }

	public String getBrandSubtitle() {
        return mMolecule;
    }
	
	public String toString() {
		return mProductName;
    }
}
