/*
 * Base for one timeline row: it carries a payload, an optional click listener and a type.
 * Subclasses decide how the row's view is inflated and filled, and which date orders it in the
 * adapter.
 */
package com.dalvoto.customview.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvoto.customview.ViewHolder;
import com.dalvoto.model.TimeLineType;

import java.util.Date;

public abstract class TimeLineWrapper<T>{
    protected T infoItem;

    private OnClickListener onClickListener;

    public T getInfoItem() {
        return infoItem;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setInfoItem(T infoItem) {
        this.infoItem = infoItem;
    }

    public abstract void fillView(ViewHolder viewHolder, Context context);

    /**
     * Rows that keep this default null date sort after all dated rows in the adapter.
     */
    public Date getDate(){
        return null;
    }

    public abstract View inflateView(Context context, LayoutInflater inflater);

    public TimeLineWrapper(T infoItem) {
        this.infoItem = infoItem;
    }

    public abstract TimeLineType getTimeLineType();

    public interface OnClickListener{
        void onClick(TimeLineWrapper wrapper);
    }
}
