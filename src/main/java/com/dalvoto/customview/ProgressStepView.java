/*
 * Lays out a row or column of equal-sized step views for a progress indicator. The constructor
 * creates itemsList and then calls the overridable init. init reads count, progress, size, margin,
 * background and orientation from style attributes and then builds every step once in initItems.
 * The setters only store numbers. Redrawing is left to subclasses, which read currentProgress and
 * itemsList directly.
 */
package com.dalvoto.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvoto.R;

import java.util.ArrayList;
import java.util.List;

public class ProgressStepView extends LinearLayout {
    /**
     * Holds the step views in display order. Subclasses index it by step number.
     */
    protected List<View> itemsList;
    protected int progressCount;
    protected int currentProgress;
    protected int itemSize;
    protected int itemMargin;
    protected int resBackgroundItemDrawable;

    public ProgressStepView(Context context) {
        this(context, null);
    }

    public ProgressStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be created before init, because initItems adds to it and a subclass init override
        // runs from here too.
        itemsList = new ArrayList<>();
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressStepView, defStyle, 0);
        // Defaults are one step, no progress, and 1 px for both size and margin. The value -1 for
        // the background means no resource was given.
        progressCount = a.getInt(R.styleable.ProgressStepView_step_count, 1);
        currentProgress = a.getInt(R.styleable.ProgressStepView_step_progress, 0);
        itemSize=a.getDimensionPixelSize(R.styleable.ProgressStepView_step_item_size, 1);
        itemMargin=a.getDimensionPixelSize(R.styleable.ProgressStepView_step_item_margin, 1);
        resBackgroundItemDrawable=a.getResourceId(R.styleable.ProgressStepView_step_item_background, -1);
        int orientation=a.getInt(R.styleable.ProgressStepView_step_orientation, 1);
        // An attribute value equal to LinearLayout.VERTICAL, including the default 1, lays the
        // steps out horizontally. Any other value lays them out vertically.
        if(orientation!=LinearLayout.VERTICAL) {
            setOrientation(LinearLayout.VERTICAL);
        }else {
            setOrientation(LinearLayout.HORIZONTAL);
        }
        a.recycle();
        initItems();
    }

    protected void initItems() {
        for (int i = 0; i < progressCount; i++) {
            View item = new View(getContext());
            LinearLayout.LayoutParams p=null;
            if(getOrientation()==LinearLayout.HORIZONTAL) {
                // Zero length along the layout axis with weight 1 makes all steps share the space
                // equally. itemSize sets only their thickness.
                p=new LinearLayout.LayoutParams(0, itemSize);
            }else{
                p=new LinearLayout.LayoutParams(itemSize, 0);
            }
            p.weight=1;
            // Adds a margin after every step except the last, so gaps appear only between steps.
            // For example, 3 steps get 2 gaps.
            if(i+1!=progressCount) {
                if(getOrientation()==LinearLayout.HORIZONTAL) {
                    p.rightMargin= itemMargin;
                }else{
                    p.bottomMargin=itemMargin;
                }
            }
            if(resBackgroundItemDrawable!=-1){
                item.setBackgroundResource(resBackgroundItemDrawable);
            }
            addView(item, p);
            itemsList.add(item);
        }

    }

    protected void setDefaultBackgrounds(){
        for(View item:itemsList) {
            if(resBackgroundItemDrawable!=-1){
                item.setBackgroundResource(resBackgroundItemDrawable);
            }else{
                // Without a background resource, any drawable set earlier, such as a gradient, is
                // removed.
                item.setBackgroundDrawable(null);
            }
        }
    }

    public void setProgressCount(int progressCount) {
        // Only stores the number. Steps are built once in initItems, so this neither adds nor
        // removes views.
        this.progressCount = progressCount;
    }

    public void setCurrentProgress(int currentProgress) {
        // The base class only stores the value. GradientProgressStepView overrides this to
        // repaint.
        this.currentProgress = currentProgress;
    }

    public int getProgressCount() {
        return progressCount;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }
}
