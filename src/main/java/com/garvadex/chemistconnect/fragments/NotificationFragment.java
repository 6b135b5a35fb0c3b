/*
 * Holds a list of notifications and counts how many were added since the count was last reset. The
 * list view comes from onCreateView, but the adapter is made only in onActivityCreated, so add,
 * freeup, isListEmpty and onResume depend on that having run first. Callers read getUnreadCount
 * and clear it with resetCount.
 */
package com.garvadex.chemistconnect.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garvadex.chemistconnect.adapters.NotificationAdapterDB;
import com.garvadex.chemistconnect.adapters.NotificationItem;
import com.garvadex.chemistconnection.R;

public class NotificationFragment extends Fragment implements SearchableFragment,ActivatedFragment {
   ListView lvNotification;
   NotificationAdapterDB mAdapter;
   int mUnreadNotes;
   View mFragView;
   View mSearchView;
   
   @Override
   public View onCreateView(LayoutInflater inflater,
 		  ViewGroup container,
 		  Bundle savedInstanceState) {
	   if (container == null) {
           // no containing frame: no view to create
           return null;
       }
	   mUnreadNotes = 0;
	   mFragView = inflater.inflate(R.layout.fragment_notification, container, false);
       lvNotification = (ListView) mFragView.findViewById(R.id.lvNotification);
       return mFragView;
 		  
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       lvNotification.setAdapter(mAdapter = new NotificationAdapterDB(getActivity(),lvNotification));
   }

   /**
    * A null item is only logged; each non-null item raises the unread count by one and is handed
    * to the adapter.
    */
   public void add(NotificationItem ni) {
	   if(ni==null) {
		   Log.d("TESTING","NotificationFragment.add() ni=null");
	   } else {
		   mUnreadNotes += 1;
		   mAdapter.add(ni);
	   }
   }
   
   public void freeup() {
		mAdapter.notifyDataSetInvalidated();
		lvNotification.setAdapter(null);
		mAdapter.deleteDB();
	}

   public boolean isListEmpty() {
	   return (mAdapter.getCount()==0);
   }
   
   public int getUnreadCount() {
	   return mUnreadNotes;
   }
   
   public void resetCount() {
	   mUnreadNotes = 0;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Tells the list to redraw, so rows added while the fragment was paused are shown.
      mAdapter.notifyDataSetChanged();
   }
   
   @Override
	public void onDestroy() {
		super.onDestroy();
		// Only invalidates the adapter; unlike freeup, it leaves the list attached and the
		// database in place.
		mAdapter.notifyDataSetInvalidated();
	}
	@Override
	public boolean isSearchable() {
		return false;
	}

	@Override
	public boolean searchByText(String s) {
		return false;
	}

	@Override
	public View getSearchView() {
		return null;
	}

	@Override
	public void activatedFragment() {
	}
}
