/*
 * Wraps a ViewPager, inflated from a layout, and keeps a row of dot indicators in a
 * caller-supplied container in step with the selected page. setPaginationView must be called
 * before setAdapter. setAdapter builds one dot per page, highlights the first, and registers a
 * listener that records the selected index and redraws the dots on every page change.
 */
package com.dalvoto.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvoto.R;

public class ViewPagerPaginationLayout extends RelativeLayout {
    private View mainLayout;
    private ViewPager pager;
    private ViewGroup paginationView;
    /**
     * Stays -1 until an adapter with at least one page is set.
     */
    private int currentItemIndex = -1;

    public void setPaginationView(ViewGroup paginationView) {
        // Must be set before setAdapter, because initPagination and drawPagination use this
        // container without a null check.
        this.paginationView = paginationView;
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public ViewPagerPaginationLayout(Context context) {
        this(context, null);
    }

    public ViewPagerPaginationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerPaginationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ViewPager getPager() {
        return pager;
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view as the root, so the layout's views
        // become direct children here.
        mainLayout = inflater.inflate(R.layout.pager_pagination_layout, this, true);
        pager = (ViewPager) mainLayout.findViewById(R.id.viewPager);
    }

    private void initPagination(int count) {
        // Removes existing dots, so setting a new adapter replaces the dots instead of adding to
        // them.
        paginationView.removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.pagination_round);
            int size = getContext().getResources().getDimensionPixelSize(R.dimen.pager_pagination_size);
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.pager_pagination_margin);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
            // Adds a right margin to every dot except the last, so spacing appears only between
            // dots.
            if (i + 1 != count) {
                p.rightMargin = margin;
            }
            paginationView.addView(dot, p);
        }
        // A single page hides the row entirely. Zero pages leave it visible but with no dots.
        if (count == 1) {
            paginationView.setVisibility(View.GONE);
        } else {
            paginationView.setVisibility(View.VISIBLE);
        }
    }

    private void drawPagination(int currentPos) {
        for (int i = 0; i < paginationView.getChildCount(); i++) {
            View dot = paginationView.getChildAt(i);
            // Exactly one dot, at currentPos, gets the selected drawable. A position outside the
            // dot range leaves every dot unselected.
            if (i != currentPos) {
                dot.setBackgroundResource(R.drawable.pagination_round);
            } else {
                dot.setBackgroundResource(R.drawable.pagination_round_selected);
            }
        }
    }

    /* Sets the adapter and keeps the pagination dots in sync with the selected page */
    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        initPagination(adapter.getCount());
        // With an empty adapter, no dot is drawn and currentItemIndex keeps its earlier value.
        if (adapter.getCount() > 0) {
            drawPagination(0);
            currentItemIndex=0;
        }
        // Each setAdapter call adds another listener. Every one of them writes the same index and
        // redraws the same dots.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItemIndex=position;
                drawPagination(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
