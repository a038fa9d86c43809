/*
 * Hosts JobsInfoFragment with a back arrow and title id 0, and places the header text to the right
 * of the navigation button.
 */
package com.dalvoto.activities;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dalvoto.R;
import com.dalvoto.fragments.jobs.JobsInfoFragment;

public class JobInfoActivity extends AbstractActionBarActivity {

    @Override
    protected void initActionBarControl(LayoutInflater inflater) {
        super.initActionBarControl(inflater);
        // Anchored to navigationBtn itself, not to the button area; it must run after
        // super.initActionBarControl so both views exist.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)headerTextView.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, navigationBtn.getId());
    }

    @Override
    protected Fragment getFragment() {
        return new JobsInfoFragment();
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected int provideTitle() {
        return 0;
    }
}
