/*
 * Lets the user pick a visit date and time for a station's proposal and confirm it. The
 * ProposalInfo comes from the host activity's intent. initData shows the station and fills the
 * date spinner from the proposal's visit dates, and each date selection refills the time spinner
 * with that date's times. The next button posts an OnAcceptProposalEvent on the bus. The
 * ProposalAcceptedEvent handler then marks the host as accepted, sets the timeline update flag and
 * opens OfferAcceptedActivity with the offer and the chosen date-time.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.activities.AcceptOfferDateActivity;
import com.dalvoto.activities.OfferAcceptedActivity;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.customview.styled.SpinnerAdapter;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.AverageRating;
import com.dalvoto.model.DateTimeItem;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AcceptOfferDateFragment extends AbstractAppFragment {

    public static final String OFFER_KEY = "of_k";

    private View rootView;
    private TextView stationName;
    private RatingBar stationRating;
    private ImageView stationImageView;

    private Spinner  dateSpinner;
    private Spinner  timeSpinner;

    /**
     * Holds one entry per date spinner position, in the same order, so a spinner position indexes
     * this list directly; each entry's getDates() list in turn lines up with the time spinner
     * positions.
     */
    private ArrayList<DateTimeItem> times = new ArrayList<>();

    private ProposalInfo offerInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.accept_offer_date_fr, container, false);
        stationName = (TextView)rootView.findViewById(R.id.proposal_station_name);
        stationRating = (RatingBar)rootView.findViewById(R.id.proposal_station_rating);
        stationImageView = (ImageView)rootView.findViewById(R.id.proposal_item_image);
        dateSpinner = (Spinner)rootView.findViewById(R.id.date_spinner);
        timeSpinner = (Spinner)rootView.findViewById(R.id.time_spinner);

        // Requires the host activity's intent to carry a ProposalInfo under OFFER_KEY; missing
        // extras throw here, and a missing key leaves offerInfo null so initData fails.
        offerInfo = (ProposalInfo)getActivity().getIntent().getExtras().getSerializable(OFFER_KEY);

        rootView.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the fixed value 12L, the current user session, and the
                // proposal id paired with the date-time string from getSelectedDate; the reply is
                // handled in offerAccepted.
                OnAcceptProposalEvent ev = new OnAcceptProposalEvent(
                        12L,
                        UserDataManager.getInstance().getUserSession(),
                        new AcceptedProposal(offerInfo.getId(), getSelectedDate())
                );
                eventBus.post(ev);
            }
        });

        initData();

        return rootView;
    }

    /**
     * Joins the selected date's day part and the selected time as yyyy-MM-dd, a literal T, then
     * HH:mm:ss; a selected time of 09:30 makes the result end in T09:30:00. It formats the stored
     * Calendar values directly, without the addCurrentTimeZone step the spinner labels go through.
     * Both spinners need a selection, since a position of -1 makes the list lookups throw.
     */
    private String getSelectedDate() {
        DateTimeItem dateTime = times.get(dateSpinner.getSelectedItemPosition());
        DateFormat formatFirst = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat formatSecond = new SimpleDateFormat("HH:mm:ss");
        String first = formatFirst.format(dateTime.getDate().getTime());
        String second = formatSecond.format(dateTime.getDates().get(timeSpinner.getSelectedItemPosition()).getTime());

        return first + "T" + second;
    }

    /**
     * Runs only while this fragment is registered on the bus; it casts the host to
     * AcceptOfferDateActivity, so the fragment must live in that activity.
     */
    @Subscribe
    public void offerAccepted(ProposalAcceptedEvent ev) {
        ((AcceptOfferDateActivity)getActivity()).setIsAccepted(true);

        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);

        Intent in = new Intent(getActivity(), OfferAcceptedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(OFFER_KEY, offerInfo);
        in.putExtras(bundle);
        // The date-time is recomputed from the current spinner selections, so it matches what was
        // sent only if they have not changed since next was tapped.
        in.putExtra("d_k", getSelectedDate());

        startActivity(in);
    }

    private void initData() {
        stationName.setText(offerInfo.getStation().getName());

        AverageRating ratingval = offerInfo.getStation().getRating();
        if (ratingval != null) {
            // The average is truncated to an int, so an average of 3.8 sets progress 3.
            stationRating.setProgress((int)ratingval.getAverage());
        }

        if (offerInfo.getStation().getPhoto() != null) {
            String url = offerInfo.getStation().getPhoto().getUrl();

            // Without a photo the image view is set to GONE, so it takes no layout space.
            Picasso.with(getActivity()).load(url).into(stationImageView);
        }
        else
            stationImageView.setVisibility(View.GONE);

        initDates();
    }


    private void initDates(){
        List<String> visitDates = offerInfo.getVisitDates();


        // With null visit dates neither spinner gets an adapter, so both stay empty.
        if (visitDates != null) {
            // DateUtils.buildVisitDates fills times from the visit date strings before any labels
            // are built.
            DateUtils.buildVisitDates(times, visitDates, false);

            DateFormat formatTo = new SimpleDateFormat("dd MMM yyyy");

            if (times.size() > 0) {
                List<String> listDates = new ArrayList<>();
                for(DateTimeItem t: times) {
                    try {
                        listDates.add(formatTo.format(DateUtils.addCurrentTimeZone(t.getDate())));
                    } catch (Exception ex) {
                        // A date that fails to format still gets an empty label, so label
                        // positions stay aligned with the entries in times.
                        listDates.add("");
                    }
                }

                SpinnerAdapter<String> datesAdapter = new SpinnerAdapter<>(getActivity(),
                        R.layout.main_field_spinner_item, listDates);
                datesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                dateSpinner.setAdapter(datesAdapter);

                // Each new date selection rebuilds the time spinner from that date's times, which
                // resets the time choice to the first entry.
                dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            DateTimeItem date = times.get(position);
                            fillTimeByDate(date);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    }
                );

                // Fills the time spinner for the first date right away, matching the date
                // spinner's initial position.
                fillTimeByDate(times.get(0));
            }
        }
    }

    /**
     * Builds one HH:mm label per Calendar in date.getDates(), after the addCurrentTimeZone shift,
     * in list order, so getSelectedDate can use the time spinner position as an index into that
     * list.
     */
    private void fillTimeByDate(DateTimeItem date) {
        List<String> listTimes = new ArrayList<>();
        DateFormat formatTo = new SimpleDateFormat("HH:mm");
        for(Calendar d: date.getDates()) {
            listTimes.add(formatTo.format(DateUtils.addCurrentTimeZone(d.getTime())));
        }
        SpinnerAdapter<String> timesAdapter = new SpinnerAdapter<>(getActivity(),
                R.layout.main_field_spinner_item, listTimes);
        timesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Replacing the adapter discards the previous time selection.
        timeSpinner.setAdapter(timesAdapter);
    }
}
