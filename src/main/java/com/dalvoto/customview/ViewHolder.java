/*
 * Wraps one row view and caches the results of findViewById per id, so repeated lookups skip the
 * search through the view tree.
 */
package com.dalvoto.customview;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewHolder {
    private View mRow;
    private Map<Integer, View>localViewCache=new HashMap<Integer,View>();

    public ViewHolder(View row) {
        mRow = row;
    }

    public View getView() {
        return mRow;
    }

    public View findViewUsingId(int id) {
        View view = localViewCache.get(id);
        // A miss is looked up in the row each time, because null results are never stored.
        if(view==null) {
            view = mRow.findViewById(id);
            if(view!=null){
                localViewCache.put(id,view);
            }
        }
        return view;
    }


}
