/*
 * Small working replacement for the astickyheader library's SimpleSectionedListAdapter (not
 * served by any registry). It wraps a list adapter and shows a header row, made from the given
 * layout and text view, before the first position of each section. Only the members the app
 * calls are here.
 */
package dev.dworks.libs.astickyheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SimpleSectionedListAdapter extends BaseAdapter {
    public static class Section {
        int firstPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    final Context mContext;
    final BaseAdapter mBase;
    final int mSectionLayout, mSectionTextId;
    Section[] mSections = new Section[0];

    public SimpleSectionedListAdapter(Context context, BaseAdapter base, int sectionLayout, int sectionTextId) {
        mContext = context;
        mBase = base;
        mSectionLayout = sectionLayout;
        mSectionTextId = sectionTextId;
    }

    public void setSections(Section[] sections) {
        mSections = sections.clone();
        Arrays.sort(mSections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return Integer.compare(a.firstPosition, b.firstPosition);
            }
        });
        notifyDataSetChanged();
    }

    /** The section whose header stands at this list position, or null for a row of the base. */
    Section sectionAt(int position) {
        for (int i = 0; i < mSections.length; i++)
            if (mSections[i].firstPosition + i == position)
                return mSections[i];
        return null;
    }

    /** The base adapter's position of the row at this list position. */
    int basePosition(int position) {
        int iBefore = 0;
        while (iBefore < mSections.length && mSections[iBefore].firstPosition + iBefore <= position)
            iBefore++;
        return position - iBefore;
    }

    @Override
    public int getCount() {
        return mBase.getCount() + mSections.length;
    }

    @Override
    public Object getItem(int position) {
        Section s = sectionAt(position);
        return s != null ? s.title : mBase.getItem(basePosition(position));
    }

    @Override
    public long getItemId(int position) {
        return sectionAt(position) != null ? -1 - position : mBase.getItemId(basePosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return mBase.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) != null ? mBase.getViewTypeCount() : mBase.getItemViewType(basePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Section s = sectionAt(position);
        if (s == null)
            return mBase.getView(basePosition(position), convertView, parent);
        View v = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mSectionLayout, parent, false);
        ((TextView) v.findViewById(mSectionTextId)).setText(s.title);
        return v;
    }
}
