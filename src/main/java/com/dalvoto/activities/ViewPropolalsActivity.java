/*
 * Lists the proposals for one order, switching between a list fragment and a map fragment that
 * share one container. Both are created in getFragment and added once in insertFragment. Switching
 * only shows one and hides the other, so neither view is rebuilt. Each resume reads the order from
 * the intent, registers the proposals holder and the map fragment on the bus, and posts a load
 * request with the user's location. onProposalsLoaded adds distances and passes the list to the
 * holder, which also applies the station type filter.
 */
package com.dalvoto.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.activities.proposals_memory_management.ProposalsListHolder;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.respond.ProposalsLoadedEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.StationsTypeSelectionDialogWrapper;
import com.dalvoto.fragments.MapsFragment;
import com.dalvoto.fragments.proposals_management.ViewProposalsAsListFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.locations.LocationTrackingManager;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.StationType;
import com.dalvoto.utils.DistanceUtilities;

import java.util.List;

public class ViewPropolalsActivity extends AbstractActionBarActivity {
    /**
     * Request id sent with every load, both from resume and from pull to refresh.
     */
    public static final int LOAD_PROPOSALS_FROM_LIST_CODE = 121;
    public static final String SHARP = " #";


    private ProposalsListHolder proposalsHolder;

    /**
     * false means the list is shown; getFragment resets it to false.
     */
    private boolean mapActivated = false;
    /**
     * The option icon shows the mode a tap switches to: the map icon while the list shows, the
     * list icon while the map shows.
     */
    private int mapResourceIco = R.drawable.ic_map_menu;
    private int listResourceIco = R.drawable.ic_list_menu;

    /**
     * Both are created in getFragment and kept for the activity's life; switchViews,
     * insertFragment and the bus calls all use these references.
     */
    private Fragment viewProposalsAsListFragment;
    private Fragment viewProposalsAsMapFragment;

    private UserDataManager sessionManager;


    private String orderId;
    private String orderCode;

    private LocationTrackingManager trackingManager;

    /**
     * Created with the activity on the main thread, so its posted runnables run on the UI thread
     * and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Null when no filter dialog has been opened, or after the button closed the last one.
     */
    private StationsTypeSelectionDialogWrapper stationFilterDialog;

    public ProposalsListHolder getProposalsHolder() {
        return proposalsHolder;
    }

    private ActivityFinisherReceiver finisher;

    private void handleOptionButtonState(boolean mapActivated) {
        if (mapActivated) {
            optionBtnFirst.setImageResource(listResourceIco);
        } else {
            optionBtnFirst.setImageResource(mapResourceIco);
        }
    }

    @Override
    protected int provideTitle() {
        return 0;
    }

    @Override
    protected int provideNavigationIcon() {
        return R.drawable.ic_back;
    }

    @Override
    protected int provideOptionFirstBtn() {
        return mapResourceIco;
    }

    @Override
    protected int provideOptionSecondBtn() {
        return R.drawable.ic_filter_menu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any overridden method the base class calls during its
        // onCreate already sees them.
        sessionManager = UserDataManager.getInstance();
        proposalsHolder = new ProposalsListHolder();

        trackingManager = new LocationTrackingManager(this);
        super.onCreate(savedInstanceState);

        finisher = new ActivityFinisherReceiver("view_order", this);
        registerReceiver(finisher, new IntentFilter("view_order"));


        // The layout may lack the progress overlay, hence the null check; the overlay stays
        // visible until proposals arrive.
        View v = findViewById(R.id.over_progress_container);
        if (v != null) {
            findViewById(R.id.over_progress_container).setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        trackingManager.startTracking();
        // Registered here and unregistered in onPause, keeping the bus registrations paired with
        // the time in the foreground.
        proposalsHolder.register(bus);
        // Read again on each resume from the activity's current intent.
        orderId = this.getIntent().getStringExtra("o_i_k");
        orderCode = this.getIntent().getStringExtra("o_code_k");
        setTitle(buildTitleText());
        bus.register(viewProposalsAsMapFragment);
        // No location fix yet leaves loc null, and the request is sent without a position.
        LocationPoint pos = trackingManager.getLocation();
        LatLng loc = null;
        if (pos != null) {
            loc = pos.toLatLng();
        }
        OnLoadProposalsForOrderEvent event = new OnLoadProposalsForOrderEvent(LOAD_PROPOSALS_FROM_LIST_CODE, sessionManager.getUserSession(), orderId, loc);
        bus.post(event);
        // Reapplies the current mode's show/hide and icon after resume.
        switchViews();

        ((ViewProposalsAsListFragment) viewProposalsAsListFragment).getRefreshView().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh repeats the same request with a fresh location;
                // onProposalsLoaded turns the spinner off again.
                LocationPoint pos = trackingManager.getLocation();
                LatLng loc = null;
                if (pos != null) {
                    loc = pos.toLatLng();
                }
                OnLoadProposalsForOrderEvent event = new OnLoadProposalsForOrderEvent(LOAD_PROPOSALS_FROM_LIST_CODE, sessionManager.getUserSession(), orderId, loc);
                bus.post(event);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackingManager.stopTracking();
        proposalsHolder.unregister(bus);
        bus.unregister(viewProposalsAsMapFragment);
    }


    /**
     * For example, code "A17" gives the order header label followed by " #A17".
     */
    private String buildTitleText() {
        return DalvoToApp.getContext().getResources().getString(R.string.order_label_header) + SHARP + orderCode;
    }

    /**
     * Toggle: an open filter dialog is dismissed and forgotten. Otherwise a new one opens with the
     * holder's current filters and applies the confirmed selection to the holder.
     */
    @Override
    protected void handleMenuOptionSecondBtn() {
        if (stationFilterDialog != null && stationFilterDialog.isVisible()) {
            stationFilterDialog.dismiss();
            stationFilterDialog = null;
        } else {
            stationFilterDialog = CroutonDialogProvider.showStationSelectCheckbox(this, proposalsHolder.getFilters(), new CroutonDialogProvider.IStatationCheckedCB() {
                @Override
                public void selected(List<StationType> selected) {
                    proposalsHolder.applyFilters(selected);
                }
            }, DalvoToApp.getContext().getString(R.string.close), DalvoToApp.getContext().getString(R.string.filter));
        }
    }

    /**
     * Flips the mode, so repeated taps alternate between list and map.
     */
    @Override
    protected void handleMenuOptionFirstBtn() {
        mapActivated = !mapActivated;
        switchViews();
    }

    /**
     * Shows the fragment for the current mode and hides the other, then updates the icon. It also
     * points the base class's fragment field at the visible one. For example, mapActivated true
     * shows the map, hides the list and sets the list icon.
     */
    private void switchViews() {
        Fragment visibleFragment;
        Fragment invisibleFragment;
        if (mapActivated) {
            visibleFragment = viewProposalsAsMapFragment;
            invisibleFragment = viewProposalsAsListFragment;
        } else {
            visibleFragment = viewProposalsAsListFragment;
            invisibleFragment = viewProposalsAsMapFragment;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(visibleFragment).hide(invisibleFragment);
        transaction.commit();

        handleOptionButtonState(mapActivated);
        this.fragment = visibleFragment;

    }

    /**
     * Must run before insertFragment, which adds the two fragments created here and ignores its
     * own parameter.
     */
    @Override
    protected Fragment getFragment() {
        mapActivated = false;
        viewProposalsAsListFragment = new ViewProposalsAsListFragment();
        viewProposalsAsMapFragment = new MapsFragment();
        fragment = viewProposalsAsListFragment;
        // both fragments are added in insertFragment
        return null;
    }

    @Override
    protected void insertFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both fragments go into the same container, with the map hidden at first to match
        // mapActivated being false; the pair restored after a recreation is removed.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both the list and its entries are checked for null before removal.
        if (fragmentManager.getFragments() != null) {
            for (Fragment restored : fragmentManager.getFragments()) {
                if (restored != null) {
                    transaction.remove(restored);
                }
            }
        }
        // Both go into root_content, list first and then map, with the map hidden in the same
        // transaction.
        transaction.add(R.id.root_content, viewProposalsAsListFragment).add(R.id.root_content, viewProposalsAsMapFragment).hide(viewProposalsAsMapFragment);
        transaction.commit();
    }


    /**
     * Handles the reply to the load request. The spinner stops first, so it ends even when no
     * proposals come back.
     */
    @Subscribe
    public void onProposalsLoaded(ProposalsLoadedEvent event) {
        ((ViewProposalsAsListFragment) viewProposalsAsListFragment).getRefreshView().setRefreshing(false);
        // The distance sort reads distanceToUser, so every proposal gets it before sorting.
        LocationPoint pos = trackingManager.getLocation();
        // Without a location fix, each proposal keeps whatever distance it already had.
        for (ProposalInfo proposal : event.getProposals()) {
            if (pos != null) proposal.setDistanceToUser(DistanceUtilities.computeDistance(pos.toLatLng(), proposal.getProposalLocation()));
        }
        proposalsHolder.updateData(event.getProposals());
        // The overlay is hidden 300 ms later on the UI thread and looked up again, since the
        // layout may lack it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.over_progress_container);
                if (v != null) {
                    findViewById(R.id.over_progress_container).setVisibility(View.GONE);
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker is disconnected, and the receiver is unregistered with any failure
        // swallowed.
        trackingManager.disconnect();
        try {
            unregisterReceiver(finisher);
        } catch (Throwable t) {
        }
    }

    public LocationTrackingManager getTrackingManager() {
        return trackingManager;
    }
}
