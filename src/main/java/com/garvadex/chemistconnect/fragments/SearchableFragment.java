/*
 * Lets a host query, run and display a fragment's text search.
 */
package com.garvadex.chemistconnect.fragments;

import android.view.View;

public interface SearchableFragment {
	public boolean isSearchable();
	public boolean searchByText(String s);
	public View getSearchView();
}
