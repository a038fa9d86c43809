/*
 * Shows a price summary that expands and collapses. When collapsed, only the title row is visible.
 * When expanded, the detail sections and the total are shown instead. The layout is inflated and
 * its child views are looked up once in init, which the constructor calls. The arrow button and
 * the title row both call toggle, which flips isShow and swaps visibility, background and arrow
 * icon. addDetails appends one inflated section per call, each with name/value rows.
 */
package com.dalvoto.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoto.R;

import java.util.List;

public class PriceExpandableView extends LinearLayout {
    private TextView descriptionView;
    private TextView titleView;
    private TextView totalView;
    private ImageView expandArrow;
    private View collapseBtn;
    private View totalContainer;
    private View titleContainer;
    /**
     * False means collapsed. The first toggle therefore always runs the expanding branch, whatever
     * visibility the layout starts with.
     */
    private boolean isShow = false;
    private LinearLayout detailsContainer;
    /**
     * Counts addDetails calls. Only the first section gets a click listener on its title.
     */
    private int details;
    public PriceExpandableView(Context context) {
        this(context, null);
    }

    public PriceExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceExpandableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setTotal(String val){
        // The field stays null only if the inflated layout has no view with that id.
        if(totalView!=null) {
            totalView.setText(val);
        }
    }

    private void init() {
        // Inflating with no parent drops the root element's layout_ attributes, so addView below
        // gives the root the default LinearLayout params.
        View root = inflate(getContext(), R.layout.price_history_expandable, null);
        descriptionView = (TextView) root.findViewById(R.id.description);
        collapseBtn = root.findViewById(R.id.expand_btn);
        totalContainer = root.findViewById(R.id.total_container);
        titleContainer = root.findViewById(R.id.title_container);
        titleView = ((TextView) root.findViewById(R.id.title));
        totalView = ((TextView) root.findViewById(R.id.total_price));
        detailsContainer  = (LinearLayout) root.findViewById(R.id.details_container);

        expandArrow = (ImageView) root.findViewById(R.id.expand_arrow);
        collapseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        titleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Nothing is visible until the inflated tree is attached here, at the end of init.
        addView(root);
    }

    /**
     * When collapsed it expands, and when expanded it collapses.
     */
    private void toggle() {
        if (isShow) {
            isShow = false;
            // Collapsed state: the title row is shown, and the detail sections and total are
            // hidden.
            collapseBtn.setBackgroundResource(R.color.bpTransparent);
            expandArrow.setImageResource(R.drawable.ic_arrow_to_expand);
            titleContainer.setVisibility(View.VISIBLE);
            detailsContainer.setVisibility(View.GONE);
            totalContainer.setVisibility(View.GONE);
        } else {
            isShow = true;
            // Expanded state: the title row is hidden, so the only title left to tap is inside the
            // details area.
            collapseBtn.setBackgroundResource(R.color.cards_main_background);
            expandArrow.setImageResource(R.drawable.ic_arrow_to_hide);
            titleContainer.setVisibility(View.GONE);
            detailsContainer.setVisibility(View.VISIBLE);
            totalContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setDescription(String description) {
        if (descriptionView != null) {
            descriptionView.setText(description);
        }
    }

    public void addDetails(String title,List<String>names,List<String>values,String total) {
        if (detailsContainer != null) {
            details++;
            View root=inflate(getContext(),R.layout.price_history_expandable_details,null);
            TextView exTitleView= (TextView) root.findViewById(R.id.title);
            TextView totalLabelView= (TextView) root.findViewById(R.id.total_price_label);
            TextView exTotalPrice= (TextView) root.findViewById(R.id.total_price);
            LinearLayout container= (LinearLayout) root.findViewById(R.id.container);

            exTitleView.setText(title);
            exTotalPrice.setText(total);
            // The expanded view hides the top title row, so the first section's title is given the
            // toggle action instead. This gives the user a way to collapse again from the top.
            if(details==1){
                exTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle();
                    }
                });
            }
            // names and values are read as parallel lists by index. values must have at least as
            // many entries as names, or get throws. An empty names list gives a section holding
            // only its title and total.
            for(int i=0;i<names.size();i++) {
                String name=names.get(i);
                String value=values.get(i);
                View rootItem=inflate(getContext(),R.layout.job_in_order_item,null);
                TextView nameView= (TextView) rootItem.findViewById(R.id.name);
                nameView.setText(name);
                TextView valueView= (TextView) rootItem.findViewById(R.id.value);
                valueView.setText(value);
                container.addView(rootItem);
            }
            // Sections stack in call order because each one is appended to the end of
            // detailsContainer.
            detailsContainer.addView(root);
        }
    }
}
