package com.dalvoto.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtils {

    /**
     * Sets the list's width to its widest row plus the list's own padding. Every row is built and
     * measured unconstrained, so the adapter must be set and hold its data before the call.
     */
    public static void setListViewWidthByContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // UNSPECIFIED lets each row report the width it wants, not a width limited by the list.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        // Throws NullPointerException when no adapter is set.
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convertView is passed, so every row is built anew. The cost grows with the item
            // count.
            View row = adapter.getView(i, null, listView);
            row.measure(unspecified, unspecified);
            maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Layout params are null before the list is attached to a parent, and then the width is
        // not changed.
        if (params != null) {
            params.width = maxWidth + listView.getPaddingLeft() + listView.getPaddingRight();
            listView.setLayoutParams(params);
        }
    }
}
