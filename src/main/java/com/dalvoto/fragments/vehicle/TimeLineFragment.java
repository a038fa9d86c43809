/*
 * Shows one vehicle's timeline: a list header with the car's name, year, transmission, drive type
 * and brand icon, and a list of order and OBD cards below it. The host fills the items with
 * addOrder and setUserCar, then calls initOrdersView, which clears the adapter and starts a
 * background WrappersCreator. That task turns each TimeLineItem into a card wrapper and passes the
 * cards to the adapter on the UI thread. Every card shares one click listener, which opens a
 * screen chosen by the card's type. Pull-to-refresh posts a load event on the event bus, and
 * endRefresh, the two error subscribers or onPause stop the spinner.
 */
package com.dalvoto.fragments.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.CreateOrderActivity;
import com.dalvoto.activities.OrderReadyAcceptActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.activities.ViewOrderAcceptedActivity;
import com.dalvoto.activities.ViewOrderActivity;
import com.dalvoto.activities.ViewOrderClosedActivity;
import com.dalvoto.activities.ViewOrderProcessActivity;
import com.dalvoto.adapters.VehiclePagerAdapter;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.local.BrandsImageService;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.NotificationType;
import com.dalvoto.customview.ViewPagerPaginationLayout;
import com.dalvoto.customview.timeline.AbstractOrderTimeLine;
import com.dalvoto.customview.timeline.EmptyFabTimeLine;
import com.dalvoto.customview.timeline.ODBErrorTimeLine;
import com.dalvoto.customview.timeline.OrderAcceptedTimeLine;
import com.dalvoto.customview.timeline.OrderClosedTimeLine;
import com.dalvoto.customview.timeline.OrderDoneTimeLine;
import com.dalvoto.customview.timeline.OrderProcessTimeLine;
import com.dalvoto.customview.timeline.OrderWaitTimeLine;
import com.dalvoto.customview.timeline.TimeLineAdapter;
import com.dalvoto.customview.timeline.TimeLineWrapper;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.locations.LocationTrackingManager;
import com.dalvoto.model.DriveType;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.OBDComplexInfo;
import com.dalvoto.model.OBDIssue;
import com.dalvoto.model.OBDSavedResults;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.TimeLineItem;
import com.dalvoto.model.TimeLineType;
import com.dalvoto.model.TransmissionType;
import com.dalvoto.model.UserCar;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.DistanceUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TimeLineFragment extends AbstractAppFragment {

    private VehiclePagerAdapter pagerAdapter;
    private ViewPagerPaginationLayout pagerLayout;
    private TextView lastCheckTextView;

    private ImageView brandIcon;
    private LocationTrackingManager tracker;
    private AsyncTask<Void, Void, List<TimeLineWrapper>> timeLineTask;
    private SwipeRefreshLayout refreshLayout;
    private View headerView;

    private String brandID;
    private ListView timeLineListView;
    private TimeLineAdapter timeLineAdapter;
    /**
     * Shared by reference with WrappersCreator, which copies it before iterating; the field starts
     * as an empty list rather than null.
     */
    private List<TimeLineItem> ordersList = new ArrayList<>();
    private UserCar userCar;
    /**
     * Stays visible until initOrdersView finds at least one item, then it is hidden and the list
     * takes its space.
     */
    private View helpViewForRelocate;

    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner so a refresh started before the pause is not shown as running when
        // the fragment returns; a load already posted is not withdrawn here.
        refreshLayout.setRefreshing(false);
    }

    public void setUserCar(UserCar car) {
        this.userCar = car;
    }

    public UserCar getUserCar() {
        return userCar;
    }

    /**
     * Only appends, with no duplicate check; nothing in this class removes items, so each call
     * grows the list that the next initOrdersView renders.
     */
    public void addOrder(TimeLineItem info) {
        ordersList.add(info);
    }

    /**
     * Returns the live list, so a caller's changes show up in the next render.
     */
    public List<TimeLineItem> getOrdersList() {
        return ordersList;
    }

    /**
     * Refreshes the header first, then rebuilds the cards only when there is at least one item and
     * onCreateView has already built the adapter. Otherwise the adapter and the help view are left
     * as they were.
     */
    public void initOrdersView() {
        initUserCar();
        if (ordersList != null && ordersList.size() > 0
                && timeLineAdapter != null) {
            timeLineAdapter.clear();
            helpViewForRelocate.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) timeLineListView.getLayoutParams()).weight = 10f;
            // One listener is shared by every card; it chooses the target screen from the card's
            // timeline type and reads the order out of the card's model.
            TimeLineWrapper.OnClickListener callback = new TimeLineWrapper.OnClickListener() {
                @Override
                public void onClick(TimeLineWrapper item) {
                    // Any exception thrown while building or starting an intent is caught and
                    // printed, so the tap simply has no effect.
                    try {
                        switch (item.getTimeLineType()) {
                            case ORDER_PROCESS: {
                                Intent in = new Intent(getActivity(), ViewOrderProcessActivity.class);
                                OrderInfo info = ((AbstractOrderTimeLine) item).getInfoItem();
                                in.putExtra("o_i_k", info.getId());
                                // The distance read here is the value WrappersCreator wrote into
                                // the selected proposal; it is -1 when a location was missing.
                                in.putExtra("d_k", info.getSelectedProposal().getDistanceToUser());
                                startActivity(in);
                                break;
                            }
                            case ORDER_ACCEPTED: {
                                Intent in = new Intent(getActivity(), ViewOrderAcceptedActivity.class);
                                OrderInfo info = ((AbstractOrderTimeLine) item).getInfoItem();
                                in.putExtra("o_i_k", info.getId());
                                in.putExtra("d_k", info.getSelectedProposal().getDistanceToUser());
                                startActivity(in);
                                break;
                            }
                            case ORDER_DONE: {
                                Intent in = new Intent(getActivity(), OrderReadyAcceptActivity.class);
                                OrderInfo info = ((AbstractOrderTimeLine) item).getInfoItem();
                                in.putExtra("o_i_k", info.getId());
                                in.putExtra("o_code_k", info.getCode());
                                in.putExtra("d_k", info.getSelectedProposal().getDistanceToUser());
                                // The station photo URL is added only when the proposal, its
                                // station and the photo all exist; otherwise the extra is absent.
                                if(info.getSelectedProposal() != null
                                        && info.getSelectedProposal().getStation() != null
                                        && info.getSelectedProposal().getStation().getPhoto() != null) {
                                    in.putExtra("s_i_k", info.getSelectedProposal().getStation().getPhoto().getUrl());
                                }
                                startActivity(in);
                                break;
                            }
                            case ORDER_WAIT: {
                                Intent in = new Intent(getActivity(), ViewOrderActivity.class);
                                OrderInfo info = ((OrderWaitTimeLine) item).getInfoItem();
                                in.putExtra("o_i_k", info.getId());
                                in.putExtra("o_code_k", info.getCode());
                                in.putExtra("v_i_k", info.getVehicleId());
                                startActivity(in);
                                break;
                            }
                            case ORDER_CLOSED: {
                                Intent in = new Intent(getActivity(), ViewOrderClosedActivity.class);
                                OrderInfo info = ((OrderClosedTimeLine) item).getInfoItem();
                                in.putExtra("o_i_k", info.getId());
                                in.putExtra("d_k", info.getSelectedProposal().getDistanceToUser());
                                startActivity(in);
                                break;
                            }
                            case ODB_ERROR: {
                                // A successful OBD result only shows a notification. A failed one
                                // builds a new order from the saved results and opens order
                                // creation.
                                boolean isSuccess = ((ODBErrorTimeLine) item).isSuccess();
                                if (isSuccess) {
                                    CroutonDialogProvider.showNotification(getActivity(), NotificationType.Message, getString(R.string.obd_all_ok_notify));
                                } else {
                                    OrderInfo orderInfo = new OrderInfo();
                                    OBDSavedResults savedResults = ((ODBErrorTimeLine) item).getInfoItem();
                                    collectObdInfo(orderInfo, savedResults);
                                    UserDataManager manager = UserDataManager.getInstance();
                                    // The prepared order is handed over through the
                                    // UserDataManager singleton rather than the intent, and it is
                                    // stored before the activity starts.
                                    manager.setCurrentOrderInfo(orderInfo);
                                    Intent intent = new Intent(getActivity(), CreateOrderActivity.class);
                                    // The extra under OBD_CODE_FOR_REMOVING carries the saved
                                    // result's vehicle id.
                                    intent.putExtra(CreateOrderActivity.OBD_CODE_FOR_REMOVING, savedResults.getVehicleId());
                                    // This id comes from the manager's current car, not from this
                                    // fragment's userCar.
                                    intent.putExtra("v_i_k", manager.getCurrentUserCar().getId());
                                    startActivity(intent);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            initTimeLine(callback);
        }
    }

    /**
     * With null results the order is left as created, without jobs or OBD codes.
     */
    private void collectObdInfo(OrderInfo orderInfo, OBDSavedResults savedResults) {
        if (savedResults != null) {
            List<JobInfo> jobs = fillJobs(savedResults);
            orderInfo.setJobs(jobs);
            List<String> obdCodes = fillObdCodes(savedResults);
            orderInfo.setObdCodes(obdCodes);
        }
    }

    @NonNull
    private List<String> fillObdCodes(OBDSavedResults savedResults) {
        List<String> obdCodes = new ArrayList<>();
        List<OBDComplexInfo> errorInfo = savedResults.getErrorsInfo();
        if (errorInfo != null) {
            for (OBDComplexInfo info : errorInfo) {
                OBDIssue issue = info.getIssue();
                if (issue != null) {
                    obdCodes.add(issue.getOdbCode());
                }
            }
        }
        return obdCodes;
    }

    /**
     * Walks the same error list as fillObdCodes but keeps entries with job info. Because each list
     * skips different entries, a job and a code at the same index need not come from one entry.
     */
    private List<JobInfo> fillJobs(OBDSavedResults savedResults) {
        List<JobInfo> jobs = new ArrayList<>();
        List<OBDComplexInfo> errorsInfo = savedResults.getErrorsInfo();
        if (errorsInfo != null) {
            for (OBDComplexInfo cInfo : errorsInfo) {
                JobInfo info = cInfo.getInfo();
                if (info != null) {
                    jobs.add(info);
                }
            }
        }
        return jobs;
    }

    /**
     * A new AsyncTask is needed for every call, because an AsyncTask instance can run only once.
     * Only the latest task is kept for onDestroy to cancel. execute must be called on the UI
     * thread.
     */
    private void initTimeLine(TimeLineWrapper.OnClickListener callback) {
        timeLineTask = new WrappersCreator(ordersList, timeLineAdapter, tracker, getActivity(), callback);
        timeLineTask.execute();
    }

    public void endRefresh() {
        // Null until onCreateView runs, so the host may call this before the view exists.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task in the RUNNING state is cancelled, which means onPostExecute will not add
        // its cards. A task still PENDING is left alone.
        if (timeLineTask != null && timeLineTask.getStatus() == AsyncTask.Status.RUNNING) {
            timeLineTask.cancel(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host to be a TimelineActivity or this cast throws. The tracker may still be
        // null here, which is why onRefresh asks for it again.
        tracker = ((TimelineActivity) getActivity()).getTrackingManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_auto_info_layout, container, false);
        // The layout's root view is itself the SwipeRefreshLayout.
        refreshLayout = (SwipeRefreshLayout) view;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Retries the tracker lookup. Without a tracker nothing is posted and the spinner
                // stops at once, because no result would come back to stop it.
                if (tracker == null) {
                    tracker = ((TimelineActivity) getActivity()).getTrackingManager();
                }
                if (tracker != null) {
                    // The request carries the fixed value 12L, the user session and the tracker's
                    // current location. Its result or an error event ends the refresh.
                    OnLoadTimeLineEvent ev = new OnLoadTimeLineEvent(12L, UserDataManager.getInstance().getUserSession(), tracker.getLocation());
                    eventBus.post(ev);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        timeLineListView = (ListView) view.findViewById(R.id.time_line_list_view);
        timeLineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Pull-to-refresh is enabled only while the list is scrolled to its very top
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Row 1 is the first card below the header. At the top of the list its y equals
                // the header height plus one divider. For example, with a 200 px header and a 1 px
                // divider, refresh is enabled only when that card sits at y = 201.
                if (timeLineListView.getChildCount() >= 2) {
                    if (firstVisibleItem == 0) {
                        float y1 = timeLineListView.getChildAt(1).getY();
                        float y2 = headerView.getHeight() + timeLineListView.getDividerHeight();
                        if (y1 == y2) {
                            refreshLayout.setEnabled(true);
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                } else {
                    // With fewer than two children only the header or nothing is laid out. Refresh
                    // then stays enabled only while the adapter has no items.
                    if (timeLineAdapter != null && timeLineAdapter.getCount() != 0) {
                        refreshLayout.setEnabled(false);
                    } else {
                        refreshLayout.setEnabled(true);
                    }
                }
            }
        });
        // The adapter is created before the header is added. addHeaderView comes before setAdapter
        // because older Android versions require that order.
        timeLineAdapter = new TimeLineAdapter(getActivity(), inflater);
        // Inflated without a parent, so the ListView supplies its layout params when it adds the
        // header.
        headerView = inflater.inflate(R.layout.vehicle_auto_info_header, null, false);
        lastCheckTextView = (TextView) headerView.findViewById(R.id.last_check_info);
        timeLineListView.addHeaderView(headerView);
        timeLineListView.setAdapter(timeLineAdapter);
        helpViewForRelocate = view.findViewById(R.id.help_view);
        brandIcon = (ImageView) view.findViewById(R.id.brand_icon);
        // Both calls do their work only if setUserCar or addOrder ran before the view existed.
        // initOrdersView calls initUserCar again, so the header is filled twice.
        initUserCar();
        initOrdersView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Does nothing until both the car and the header exist. A missing transmission or drive type
     * shows the not-available label. For example, a car with year 2015, no gear type and a known
     * drive type shows "2015 / not-available label / drive label".
     */
    public void initUserCar() {
        if (userCar != null && headerView != null) {
            TextView name = (TextView) headerView.findViewById(R.id.auto_name);
            String uName = userCar.getBrandName() + " " + userCar.getModelName();
            name.setText(uName);
            // brandID is stored here but nothing in this class reads it.
            this.brandID = userCar.getBrandId();
            TextView info = (TextView) headerView.findViewById(R.id.auto_info);
            String gearTypeString;
            TransmissionType gearType = userCar.getGearType();
            DriveType driveType = userCar.getDriveType();
            if (gearType == null) {
                gearTypeString = getString(R.string.not_available_label);
            } else {
                gearTypeString = getString(gearType.getResStringId());
            }
            String driveTypeString;
            if (driveType == null) {
                driveTypeString = getString(R.string.not_available_label);
            } else {
                driveTypeString = getString(driveType.getResStringId());
            }
            String carInfo = userCar.getYear() + " / " + gearTypeString + " / " + driveTypeString;
            info.setText(carInfo);
            updateBrandImage();
        }
    }

    /**
     * The icon resource comes from BrandsImageService for the current userCar. This runs after
     * each header fill and on every resume.
     */
    public void updateBrandImage() {
        brandIcon.setImageResource(BrandsImageService.getBrandIcon(userCar));
    }

    /**
     * The label shows the time since the last stored timeline check. For example, a check 90,000
     * ms ago passes a diff of 90000 to DateUtils, and the result follows the last_checked_now
     * text. With no stored date the label keeps its current visibility. With no items it is
     * hidden.
     */
    public void setLastCheck() {
        if (lastCheckTextView != null) {
            if (ordersList != null && ordersList.size() != 0) {
                Date lastDateCheck = UserDataManager.getInstance().getLastCheckedTimeLineDate();
                if (lastDateCheck != null) {
                    lastCheckTextView.setVisibility(View.VISIBLE);
                    long diff = GregorianCalendar.getInstance().getTimeInMillis() - lastDateCheck.getTime();
                    lastCheckTextView.setText(getString(R.string.last_checked_now)
                            + " " + DateUtils.getLastCheckedCardString(getActivity(), diff));
                }
            } else {
                lastCheckTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming recomputes the elapsed time, so the label does not stay frozen at the value
        // from the last render.
        setLastCheck();
        updateBrandImage();
    }

    /**
     * Any API error posted on the bus stops the spinner, whichever request it belongs to.
     */
    @Subscribe
    public void onApiError(ApiErrorEvent event) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Retrofit failures are handled the same way: the spinner stops without any message shown.
     */
    @Subscribe
    public void onRetrofitError(RetrofitErrorEvent event) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * A static class keeps no implicit reference to the fragment, although it still holds the
     * activity it was given. The list, adapter, tracker and listener are passed in when the task
     * is created.
     */
    private static class WrappersCreator extends AsyncTask<Void, Void, List<TimeLineWrapper>> {

        private final List<TimeLineItem> itemsList;
        private final TimeLineAdapter timeLineAdapter;
        private TimeLineWrapper.OnClickListener callback;
        private LocationTrackingManager tracker;
        private Activity activity;

        public WrappersCreator(List<TimeLineItem> itemsList, TimeLineAdapter timeLineAdapter, LocationTrackingManager tracker, Activity activity, TimeLineWrapper.OnClickListener callback) {
            this.itemsList = itemsList;
            this.timeLineAdapter = timeLineAdapter;
            this.callback = callback;
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        protected List<TimeLineWrapper> doInBackground(Void... params) {
            List<TimeLineWrapper> items = new ArrayList<TimeLineWrapper>();
            // Iterates a copy so that items appended to the shared list during the loop do not
            // disturb it.
            List<TimeLineItem> itemsCopy = new ArrayList<>();
            itemsCopy.addAll(itemsList);
            for (TimeLineItem info : itemsCopy) {
                // Both ORDER_WAIT and ORDER_CREATED become wait cards. Any type not matched here
                // produces no card.
                if (info.getType() == TimeLineType.ODB_ERROR) {
                    ODBErrorTimeLine item = new ODBErrorTimeLine((OBDSavedResults) info.getModel());
                    item.setOnClickListener(callback);
                    items.add(item);
                } else if (info.getType() == TimeLineType.ORDER_WAIT || info.getType() == TimeLineType.ORDER_CREATED) {
                    TimeLineWrapper<OrderInfo> item = new OrderWaitTimeLine(((OrderInfo) info.getModel()));
                    item.setOnClickListener(callback);
                    items.add(item);
                } else if (info.getType() == TimeLineType.ORDER_ACCEPTED) {
                    // The distance is computed off the UI thread and written into the selected
                    // proposal, where the click listener later reads it. It is -1 when either
                    // location is missing.
                    double dist = getDistance(tracker == null ? null : tracker.getLocation(), ((OrderInfo) info.getModel()).getSelectedProposal().getProposalLocation());
                    ((OrderInfo) info.getModel()).getSelectedProposal().setDistanceToUser(dist);
                    TimeLineWrapper item = new OrderAcceptedTimeLine(((OrderInfo) info.getModel()), activity);
                    item.setOnClickListener(callback);
                    items.add(item);
                } else if (info.getType() == TimeLineType.ORDER_DONE) {
                    double dist = getDistance(tracker == null ? null : tracker.getLocation(), ((OrderInfo) info.getModel()).getSelectedProposal().getProposalLocation());
                    ((OrderInfo) info.getModel()).getSelectedProposal().setDistanceToUser(dist);
                    TimeLineWrapper<OrderInfo> item = new OrderDoneTimeLine(((OrderInfo) info.getModel()), activity);
                    item.setOnClickListener(callback);
                    items.add(item);
                } else if (info.getType() == TimeLineType.ORDER_CLOSED) {
                    double dist = getDistance(tracker == null ? null : tracker.getLocation(), ((OrderInfo) info.getModel()).getSelectedProposal().getProposalLocation());
                    ((OrderInfo) info.getModel()).getSelectedProposal().setDistanceToUser(dist);
                    TimeLineWrapper item = new OrderClosedTimeLine(((OrderInfo) info.getModel()), activity);
                    item.setOnClickListener(callback);
                    items.add(item);
                } else if (info.getType() == TimeLineType.ORDER_PROCESS) {
                    double dist = getDistance(tracker == null ? null : tracker.getLocation(), ((OrderInfo) info.getModel()).getSelectedProposal().getProposalLocation());
                    ((OrderInfo) info.getModel()).getSelectedProposal().setDistanceToUser(dist);
                    TimeLineWrapper item = new OrderProcessTimeLine(((OrderInfo) info.getModel()), activity);
                    item.setOnClickListener(callback);
                    items.add(item);
                }
            }
            // A trailing EmptyFabTimeLine is always added, so even an empty list produces one
            // card.
            items.add(new EmptyFabTimeLine());
            return items;
        }

        private double getDistance(LocationPoint lp1, LatLng lp2) {
            // A missing user location or proposal location yields -1, which the card shows as
            // not available.
            return lp1 != null && lp2 != null ? DistanceUtilities.computeDistance(lp1.toLatLng(), lp2) : -1;
        }

        @Override
        protected void onPostExecute(List<TimeLineWrapper> timeLineWrappers) {
            // Runs on the UI thread and appends to the adapter. initOrdersView cleared the adapter
            // before this task started.
            timeLineAdapter.addItems(timeLineWrappers);
        }
    }
}
