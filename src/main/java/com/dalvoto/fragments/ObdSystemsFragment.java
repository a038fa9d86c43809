/*
 * Shows the diagnostic codes saved by the last scan as a list of issues, headed by a line
 * describing the current car. On resume it posts a lookup on the event bus for the saved codes
 * plus four category codes. It then splits the reply into matched issues and per-category default
 * works. Each code with no issue of its own is replaced by the default work of its letter
 * category. The two bottom buttons either start an order or just close. Either way, the results
 * are posted for storage first and the timeline-update flag is set.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.AbstractActionBarActivity;
import com.dalvoto.adapters.OBDSystemAdapter;
import com.dalvoto.api.events.request.OnGetOBDIssuesByCodesEvent;
import com.dalvoto.api.events.request.OnObdResultsStoringEvent;
import com.dalvoto.api.events.respond.OBDIssuesFilteredEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.OBDComplexInfo;
import com.dalvoto.model.OBDSavedResults;
import com.dalvoto.model.UserCar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * A Fragment that presents a list of OBD categories and corresponding problems if we have some.
 * Codes without their own description are shown as the default work of their category
 */
public class ObdSystemsFragment extends AbstractAppFragment {

    /**
     * Ids for different actions
     */
    private static final int REQUEST_CODE_ERRORS = 140;
    /**
     * Tag on the storage request posted by onSaveObdResults.
     */
    private static final int OBD_SAVE_REQUEST_CODE = 1234;

    /**
     * Codes that represent list of default errors
     */
    private static final Set<String> DEFAULT_WORKS_CODES = new HashSet<String>(){{
        add("P9999");
        add("C9999");
        add("B9999");
        add("U9999");
    }};

    /**
     * Car specification that shows on top of the list
     */
    private String formattedCarInfo;

    /**
     * Obd codes that were found on the car
     */
    private ArrayList<String> obdCodes;

    /**
     * Result list of OBDComplexInfos - errors that were found on the car + default works for
     * the categories of codes that have no own description
     */
    private List<OBDComplexInfo> obdResults;

    /**
     * Adapter for showing list of OBD errors
     */
    private OBDSystemAdapter adapter;

    /**
     * Flag that the list was already loaded, so it isn't requested again on resume
     */
    private boolean isLoaded;

    /**
     * Handles back button click
     */
    private AbstractActionBarActivity.IOnBackClickListener onBackClickListener = new AbstractActionBarActivity.IOnBackClickListener() {
        // Leaving with back also stores the results and sets the timeline flag, the same as the
        // cancel button.
        @Override
        public boolean onBackClick() {
            onSaveObdResults();
            UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
            return false;
        }
    };

    /**
     * Cancel / close button click listener
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSaveObdResults();
            UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
            if (orderCreateListener != null)
                orderCreateListener.onCancelOrderCreate();
        }
    };

    /**
     * Response for ordering button click
     */
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
            onSaveObdResults();
            if (orderCreateListener != null)
                orderCreateListener.onOrderCreate(obdResults);
        }
    };

    private OnOrderCreateListener orderCreateListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserDataManager dataManager = UserDataManager.getInstance();
        // Formatted once per fragment instance, from the car current at creation.
        formattedCarInfo = formatCarInfo(dataManager.getCurrentUserCar());
        // The codes that the scan screen stored through setObdErrors.
        obdCodes = dataManager.getObdErrors();

        // Registered on the host activity, so the back press is routed to this fragment's
        // listener.
        getActionBarActivity().setOnBackClickListener(onBackClickListener);
    }

    private String formatCarInfo(UserCar car) {
        String carInfo = "";

        if (car != null) {

            String gear = "";
            if (car.getGearType() != null)
                gear = getString(car.getGearType().getResStringId());

            String drive = "";
            if (car.getDriveType() != null)
                drive = getString(car.getDriveType().getResStringId());

            // Missing gear or drive types leave empty fields. Example: brand "A", model "B", year
            // 2010, no gear or drive gives "A B / 2010 /  / ".
            carInfo = String.format("%s %s / %s / %s / %s",
                    car.getBrandName(),
                    car.getModelName(),
                    car.getYear(), gear, drive);
        }

        return carInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.obd_systems_fr, container, false);

        View listHeader = inflater.inflate(R.layout.obd_systems_fr_header, null);
        TextView carSpecsTV = (TextView) listHeader.findViewById(R.id.obd_systems_fr_specs_text);
        carSpecsTV.setText(formattedCarInfo);

        // The footer is a blank view of this height at the end of the list, which pads the last
        // rows.
        float height = getResources().getDimension(R.dimen.fab_height_section_normal);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) height);

        View footer = new View(getActivity());
        footer.setLayoutParams(params);

        ListView list = (ListView) v.findViewById(R.id.obd_systems_fr_list);
        // The header and footer are selectable items, so list positions are offset by one from
        // adapter positions.
        list.addHeaderView(listHeader, null, true);
        list.addFooterView(footer, null, true);

        adapter = new OBDSystemAdapter(getActivity());
        list.setAdapter(adapter);

        initButtons(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLoaded becomes true only when a response arrives. Until then, each resume posts the
        // lookup again.
        if (!isLoaded) {
            loadObdInfoByCodes();
        }
    }

    private void initButtons(View v) {
        // With no saved codes, the main button becomes Close and uses the cancel listener, and the
        // separate cancel label is hidden.
        boolean hasOBDerrors = obdCodes != null && !obdCodes.isEmpty();

        TextView cancelText = (TextView) v.findViewById(R.id.fab_label_left);
        cancelText.setOnClickListener(cancelClickListener);
        cancelText.setTextColor(getResources().getColor(R.color.design_gray));
        cancelText.setText(R.string.text_obd_systems_cancel);

        TextView createLabel =
                (TextView) v.findViewById(R.id.fab_label);

        ImageView createOrderButton = (ImageView) v.findViewById(R.id.fab_btn);

        if (hasOBDerrors) {
            cancelText.setVisibility(View.VISIBLE);
            createLabel.setText(R.string.text_obd_systems_create_order);

            createOrderButton.setImageResource(R.drawable.ic_create_order);
            createOrderButton.setOnClickListener(orderClickListener);
        } else {
            cancelText.setVisibility(View.GONE);
            createLabel.setText(R.string.close);

            createOrderButton.setImageResource(R.drawable.ic_apply_button);
            createOrderButton.setOnClickListener(cancelClickListener);
        }
    }


    private void loadObdInfoByCodes() {
        // Example: saved codes [P0300, C1234] give a request for those two plus P9999, C9999,
        // B9999 and U9999. The last four come in HashSet iteration order.
        ArrayList<String> finalList = new ArrayList<>();
        finalList.addAll(obdCodes);
        finalList.addAll(DEFAULT_WORKS_CODES);

        OnGetOBDIssuesByCodesEvent event = new OnGetOBDIssuesByCodesEvent(REQUEST_CODE_ERRORS, finalList);
        eventBus.post(event);
    }

    /**
     * Handles loaded OBD issues from the bus: separates the default works and combines
     * the known errors with default works for the categories of unknown codes
     */
    @Subscribe
    public void onObdInfoLoaded(OBDIssuesFilteredEvent event) {

        // Set before processing, so a later resume does not request again.
        isLoaded = true;

        List<OBDComplexInfo> results = event.getComplexData();
        // getDefaultWorks removes the default entries from results itself, so afterwards results
        // holds only the matched issues.
        List<OBDComplexInfo> defaultWorks = getDefaultWorks(results);

        obdResults = combineKnownAndUnknownErrors(results, defaultWorks);

        adapter.setIssues(obdResults);
    }

    /**
     * Takes the default works out of the loaded results and returns them
     */
    private List<OBDComplexInfo> getDefaultWorks(List<OBDComplexInfo> results) {

        // A HashSet drops duplicate default works (by OBDComplexInfo equality) and does not keep
        // the response order.
        Set<OBDComplexInfo> defaultResults = new HashSet<>();

        for (ListIterator<OBDComplexInfo> iter = results.listIterator(); iter.hasNext(); ) {
            OBDComplexInfo result = iter.next();
            if (DEFAULT_WORKS_CODES.contains(result.getIssue().getOdbCode())) {
                defaultResults.add(result);
                // Removing through the iterator is what makes it legal to shrink the list during
                // the loop.
                iter.remove();
            }
        }

        return new ArrayList<>(defaultResults);
    }

    /**
     * Adds to the found errors the default works of the categories whose codes were not found
     */
    private List<OBDComplexInfo> combineKnownAndUnknownErrors(List<OBDComplexInfo> foundErrors,
                                                              List<OBDComplexInfo> defaultWorks) {

        List<OBDComplexInfo> result = new ArrayList<>(foundErrors);

        // Codes here are compared exactly, but default works are matched without regard to case.
        Set<String> knownCategories = getKnownCodes(foundErrors);

        Set<String> categorizedErrors = new HashSet<>();
        // Example: saved codes [P0300, P1234, B0001], with only P0300 matched, give the categories
        // {P9999, B9999}. The result is the P0300 issue followed by the P9999 and B9999 default
        // works, in set order.
        for (String code : obdCodes) {
            if (!knownCategories.contains(code)) {
                categorizedErrors.add(categorizeUnknown(code));
            }
        }

        if (categorizedErrors.size() > 0) {
            for (String targetCode : categorizedErrors) {
                for (OBDComplexInfo info : defaultWorks) {
                    if (targetCode.equalsIgnoreCase(info.getIssue().getOdbCode())) {
                        // At most one default work is added per category, because defaultWorks was
                        // de-duplicated and each category code is in the set once.
                        result.add(info);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps a code to the default work code of its category (first letter in the error code)
     */
    private String categorizeUnknown(String unknownCode) {
        String result = "";
        // Only the first character matters. Any letter other than P, C, B or U yields an empty
        // string, and that matches none of the default works, which all carry one of the four
        // codes.
        switch (unknownCode.charAt(0)) {
            case 'P':
                result = "P9999";
                break;
            case 'C':
                result = "C9999";
                break;
            case 'B':
                result = "B9999";
                break;
            case 'U':
                result = "U9999";
                break;
        }
        return result;
    }

    private Set<String> getKnownCodes(List<OBDComplexInfo> foundErrors) {
        // Used only for contains checks, so its insertion order has no effect.
        Set<String> result = new LinkedHashSet<>();

        for (OBDComplexInfo info : foundErrors) {
            result.add(info.getIssue().getOdbCode());
        }

        return result;
    }

    private void onSaveObdResults() {

        OBDSavedResults results = new OBDSavedResults();

        UserDataManager dataManager = UserDataManager.getInstance();
        // The record carries the current car's id, the time of saving and the current obdResults,
        // and it is posted for storage on the event bus.
        results.setVehicleId(dataManager.getCurrentUserCar().getId());
        results.setCreatedDate(new Date(System.currentTimeMillis()));
        results.setErrorsInfo(obdResults);

        eventBus.post(new OnObdResultsStoringEvent(OBD_SAVE_REQUEST_CODE, results));

    }

    public void setOrderCreateListener(OnOrderCreateListener orderCreateListener) {
        this.orderCreateListener = orderCreateListener;
    }

    /**
     * Implemented by the host. onOrderCreate receives the combined list, and onCancelOrderCreate
     * is called when the user cancels or closes.
     */
    public interface OnOrderCreateListener {
        void onOrderCreate(List<OBDComplexInfo> results);

        void onCancelOrderCreate();
    }
}
