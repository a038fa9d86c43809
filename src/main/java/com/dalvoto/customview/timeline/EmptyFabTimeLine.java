/*
 * Timeline entry that shows a fixed empty-section layout with a floating button. It carries a
 * constant Integer as its item, binds nothing and reports type FAB_EMPTY.
 */
package com.dalvoto.customview.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvoto.R;
import com.dalvoto.customview.ViewHolder;
import com.dalvoto.model.TimeLineType;

public class EmptyFabTimeLine extends TimeLineWrapper<Integer> {

    public EmptyFabTimeLine() {
        super(new Integer(1));
    }

    @Override
    public View inflateView(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.empty_section_fab_view, null, false);
    }

    @Override
    public void fillView(ViewHolder holder, Context context) {
    }

    @Override
    public TimeLineType getTimeLineType() {
        return TimeLineType.FAB_EMPTY;
    }

}
