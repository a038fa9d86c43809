/*
 * Hosts the registration fragment on the registration background with a centred logo in the
 * toolbar. It registers an ActivityFinisherReceiver for the "registration" action in onCreate and
 * unregisters it in onDestroy, so a broadcast on that action reaches this screen. The toolbar text
 * option is forwarded to the fragment to start registration.
 */
package com.dalvoto.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvoto.R;
import com.dalvoto.fragments.RegistrationFragment;

public class RegistrationActivity extends AbstractActionBarActivity {

    public static final String REGISTRATION_STACK = "registration";

    private ActivityFinisherReceiver finisher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.root_layout).setBackgroundResource(R.drawable.bg_reg);

        finisher = new ActivityFinisherReceiver(REGISTRATION_STACK, this);
        registerReceiver(finisher, new IntentFilter(REGISTRATION_STACK));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; any Throwable raised here is ignored.
        try {
            unregisterReceiver(finisher);
        } catch (Throwable e) {

        }
    }

    @Override
    protected Fragment getFragment() {
        return new RegistrationFragment();
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected void initActionBarControl(LayoutInflater inflater) {
        // The logo is added after the base toolbar content, so it is the last child and is drawn
        // above it.
        super.initActionBarControl(inflater);
        int size = getResources().getDimensionPixelSize(R.dimen.toolbar_logo_size);
        // Width and height are both the logo dimension. CENTER_IN_PARENT centres the square in the
        // toolbar, and CENTER_INSIDE scales the image down to fit without cropping.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView root = new ImageView(this);
        root.setImageResource(R.drawable.ic_logo);
        root.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        toolbarLayout.addView(root, params);
    }

    @Override
    protected void handleMenuOptionText() {
        ((RegistrationFragment) fragment).startRegistration();
    }

}
