/*
 * Shows the expandable order fragment under a custom toolbar layout. The title is built from the
 * order code extra, and an optional image extra is loaded into the second option button.
 */
package com.dalvoto.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.fragments.ViewOrderExpandableFragment;

public class ViewOrderExpandableActivity extends AbstractActionBarActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is the order string plus " #" plus the code; a missing extra puts the text
        // null after the #.
        String code = getIntent().getStringExtra("o_code_k");
        setTitle(getString(R.string.order) + " #" + code);
        // The second option button is shown only when the s_i_k extra exists; Picasso then loads
        // that string into it without blocking.
        if(getIntent().hasExtra("s_i_k")){
            optionBtnSecond.setVisibility(View.VISIBLE);
            Picasso.with(this).load(getIntent().getStringExtra("s_i_k")).into(optionBtnSecond);
        }
    }

    @Override
    protected Fragment getFragment() {
        return new ViewOrderExpandableFragment();
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected int provideToolbarContentLayout() {
        return R.layout.toolbar_expandable_order;
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }
}
