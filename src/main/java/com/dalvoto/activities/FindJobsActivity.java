/*
 * Hosts FindJobsFragment with a back arrow and title id 0, and moves the header text to the right
 * of the navigation button area.
 */
package com.dalvoto.activities;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dalvoto.R;
import com.dalvoto.fragments.jobs.FindJobsFragment;

public class FindJobsActivity extends AbstractActionBarActivity {
    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected Fragment getFragment() {
        return new FindJobsFragment();
    }

    @Override
    protected void initActionBarControl(LayoutInflater inflater) {
        super.initActionBarControl(inflater);
        // Must follow super.initActionBarControl, which sets up headerTextView; the cast needs its
        // parent to be a RelativeLayout, and the new rule is applied at the next layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)headerTextView.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, navigationBtnArea.getId());
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }
}
