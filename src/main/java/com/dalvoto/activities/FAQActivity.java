/*
 * Drawer-based screen that shows FAQFragment under the FAQ title, with the menu icon opening the
 * drawer.
 */
package com.dalvoto.activities;

import android.support.v4.app.Fragment;

import com.dalvoto.R;
import com.dalvoto.fragments.FAQFragment;

public class FAQActivity extends AbstractSlidingActivity {
    @Override
    protected int provideTitle() {
        return R.string.text_faq_activity_name;
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_menu_button;
    }

    @Override
    protected Fragment getFragment() {
        return new FAQFragment();
    }
}
