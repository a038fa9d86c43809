/*
 * Holds a mixed list of timeline rows and serves them to an AdapterView, re-sorting them by date
 * on every change. Rows can be added, removed by type or by type and payload, or updated in place.
 * Each change goes through the overridden notifyDataSetChanged, which sorts before redrawing.
 * getView reuses a view only while its row type matches, asks the row to inflate and fill itself,
 * and forwards taps to the row's own listener.
 */
package com.dalvoto.customview.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvoto.customview.ViewHolder;
import com.dalvoto.model.TimeLineType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeLineAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TimeLineWrapper> items = new ArrayList<>();

    public TimeLineAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void addItem(TimeLineWrapper object){
        items.add(object);
        notifyDataSetChanged();
    }

    public void addItems(List<TimeLineWrapper> objects){
        items.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TimeLineWrapper getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are list positions, so a row's id changes whenever sorting moves it.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        TimeLineWrapper object = getItem(i);
        TimeLineViewHolder viewHolder = null;
        View v = view;
        if(view == null){
        } else {
            viewHolder = (TimeLineViewHolder)view.getTag();
        }

        // A recycled view is reused only when its holder's row has the same timeline type, because
        // each type inflates its own layout. For example, a wait row's view handed back for a
        // process row is dropped, and a fresh view and holder are made.
        if(viewHolder == null || viewHolder.getItem().getTimeLineType() != object.getTimeLineType()){
            v = object.inflateView(context, inflater);
            viewHolder = new TimeLineViewHolder(v, object);
            v.setTag(viewHolder);
        }

        // Repointed even when the holder is reused, so fillView and the click handler see this row
        // rather than the one last bound.
        viewHolder.setItem(object);
        object.fillView(viewHolder, context);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is read from the view's tag at tap time, so the handler acts on
                // whichever row the view currently shows.
                TimeLineViewHolder clickedHolder = (TimeLineViewHolder)view.getTag();
                if(clickedHolder != null) {
                    TimeLineWrapper object = clickedHolder.getItem();
                    if(object != null && object.getOnClickListener() != null) {
                        object.getOnClickListener().onClick(object);
                    }
                }
            }
        });

        return v;
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public void clear(TimeLineType type){
        List<TimeLineWrapper> forRemove = new ArrayList<>();
        for(TimeLineWrapper object: items){
            if(object.getTimeLineType() == type){
                forRemove.add(object);
            }
        }


        items.removeAll(forRemove);
        notifyDataSetChanged();
    }

    /**
     * Matching uses the payload's equals, so an equal but distinct object passed in still removes
     * the row.
     */
    public void clear(TimeLineType type, Object object){
        List<TimeLineWrapper> forRemove = new ArrayList<>();
        for(TimeLineWrapper timeLineWrapper: items){
            if(timeLineWrapper.getTimeLineType() == type && timeLineWrapper.getInfoItem().equals(object)){
                forRemove.add(timeLineWrapper);
            }
        }

        items.removeAll(forRemove);
        notifyDataSetChanged();
    }

    /**
     * Replaces the payload of every row of this type whose payload equals the given object, so a
     * newer instance that compares equal takes the old one's place before re-sorting.
     */
    public void update(Object object, TimeLineType type){
        for(TimeLineWrapper timeLineWrapper: items){
            if(timeLineWrapper.getTimeLineType() == type && timeLineWrapper.getInfoItem().equals(object)){
                timeLineWrapper.setInfoItem(object);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // newest first, items without a date last
        Collections.sort(items, new Comparator<TimeLineWrapper>() {
            @Override
            public int compare(TimeLineWrapper obj1, TimeLineWrapper obj2) {
                // Sorts by descending date. With rows dated at times 100 and 200, compareTo gives
                // -1 for (100, 200), which is negated to 1, so the 200 row comes first. A null
                // date sorts after any non-null one, and two nulls tie.
                return obj1.getDate() == null ? (obj2.getDate() == null ? 0 : 1) : obj2.getDate() == null ? -1 : obj1.getDate().compareTo(obj2.getDate()) * -1;
            }
        });
        // Sorting runs before the base notification, so observers redraw against the new order.
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the row last bound to a view and is stored in that view's tag; getView uses it to
     * decide reuse, and the click handler uses it to find the tapped row.
     */
    class TimeLineViewHolder extends ViewHolder{
        private TimeLineWrapper item;

        public TimeLineWrapper getItem() {
            return item;
        }

        public TimeLineViewHolder(View view, TimeLineWrapper item) {
            super(view);
            this.item = item;
        }

        public void setItem(TimeLineWrapper item) {
            this.item = item;
        }
    }
}
