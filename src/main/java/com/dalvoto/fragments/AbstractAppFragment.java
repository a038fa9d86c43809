/*
 * Base fragment that connects each screen to the application-wide Otto bus and turns off activity
 * transition animations. onCreate fetches the bus, onStart and onResume register the fragment
 * once, guarded by the registered flag, and onPause unregisters it. As a result, @Subscribe
 * methods in subclasses get events only from start or resume until the next pause. Activity
 * launches from subclasses go through the overridden start methods, which disable both the intent
 * animation and the pending transition.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Bus;
import com.dalvoto.DalvoToApp;
import com.dalvoto.activities.AbstractActionBarActivity;
import com.dalvoto.activities.PriceHistoryActivity;

public abstract class AbstractAppFragment extends Fragment {
    protected Bus eventBus;
    /**
     * Tracks whether this fragment is on the bus. Example: onStart registers and sets it; onResume
     * then skips; onPause unregisters and clears it; a later onResume without a new onStart
     * registers again.
     */
    protected boolean registered = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = DalvoToApp.getEventBus();
    }

    /**
     * Returns the host cast to AbstractActionBarActivity; throws NullPointerException when the
     * fragment is not attached and ClassCastException naming the actual host class for any other
     * host.
     */
    protected AbstractActionBarActivity getActionBarActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractActionBarActivity) {
            return (AbstractActionBarActivity)activity;
        } else if (activity == null) {
            throw new NullPointerException("AbstractActionBarActivity is null");
        } else {
            throw new ClassCastException("AbstractActionBarActivity does not sliding " + activity.getClass().getCanonicalName());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivity(intent);
        // Replaces the host's pending enter and exit transitions with none; needs an attached
        // fragment, since getActivity() is dereferenced here.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!registered) {
            registered = true;
            eventBus.register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!registered) {
            registered = true;
            // An IllegalArgumentException from register is swallowed and registered stays true, so
            // onPause will still call unregister.
            try {
                eventBus.register(this);
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registered) {
            eventBus.unregister(this);
            registered = false;
        }
    }

    /**
     * Goes through the overridden startActivity, so the price history screen also opens without
     * animation.
     */
    public void startPriceHistory(String orderId) {
        Intent intent = new Intent(getActivity(), PriceHistoryActivity.class);
        intent.putExtra(PriceHistoryFragment.ORDER_ID_KEY, orderId);
        startActivity(intent);
    }

}
