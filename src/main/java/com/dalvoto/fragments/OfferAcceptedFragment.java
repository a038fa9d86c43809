/*
 * Shows an offer the user has already accepted. On creation it reads a serialized ProposalInfo and
 * a server date string from the hosting activity's intent, then fills in the station's name,
 * rating, photo, address and visit date. Tapping the address opens a map screen. Tapping the date
 * row asks, through a yes/no dialog, whether to add a calendar event. The floating button
 * broadcasts an intent with action "view_order". The isAddedToCalendar flag is set only after the
 * calendar insert returns an id other than -1, and from then on further taps on the date row show
 * a toast instead of the dialog.
 */
package com.dalvoto.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.model.AverageRating;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.Station;
import com.dalvoto.utils.CalendarEventUtils;
import com.dalvoto.utils.DateUtils;

import java.util.Date;

public class OfferAcceptedFragment extends AbstractAppFragment {

    /**
     * Both keys are looked up in the hosting activity's intent extras, not in fragment arguments,
     * so the activity must be started with them.
     */
    public static final String OFFER_KEY = "of_k";
    public static final String DATE_KEY = "d_k";

    private TextView stationName;
    private RatingBar stationRating;
    private ImageView stationImageView;
    private TextView stationAddress;
    private TextView visitDate;

    /**
     * initData and the listeners assume this offer is non-null and has a station with a non-null
     * address, because they dereference it without checks.
     */
    private ProposalInfo offerInfo;

    /**
     * Stored as parsed from the server. It is shifted with addCurrentTimeZone each time it is
     * displayed or sent to the calendar, never in place.
     */
    private Date visitTime;
    /**
     * Held only in this field and not written to any saved state here, so a new fragment instance
     * starts with it false.
     */
    private boolean isAddedToCalendar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.offer_accepted_fr, container, false);

        stationName = (TextView) rootView.findViewById(R.id.proposal_station_name);
        stationRating = (RatingBar) rootView.findViewById(R.id.proposal_station_rating);
        stationImageView = (ImageView) rootView.findViewById(R.id.proposal_item_image);
        stationAddress = (TextView) rootView.findViewById(R.id.address);
        visitDate = (TextView) rootView.findViewById(R.id.time);

        ViewGroup visitDateLinear = (ViewGroup) rootView.findViewById(R.id.offer_accepted_fr_time_linear);

        // getExtras() gives null when the intent has no extras, so the activity intent must carry
        // at least the offer.
        offerInfo = (ProposalInfo) getActivity().getIntent().getExtras().getSerializable(OFFER_KEY);
        String dateString = getActivity().getIntent().getStringExtra(DATE_KEY);

        // Must be parsed before initData, which formats visitTime for the date row.
        visitTime = DateUtils.parseServerDate(dateString);
        initData();

        stationAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStationMap();
            }
        });

        visitDateLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once an event has been added, the dialog is not offered again, which prevents
                // duplicate calendar entries from this screen.
                if (isAddedToCalendar) {
                    Toast.makeText(getActivity(),
                            R.string.text_calendar_event_is_already_added,
                            Toast.LENGTH_SHORT)
                         .show();
                } else {
                    showDialog();
                }
            }
        });
        
        rootView.findViewById(R.id.fab_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("view_order");
                        getActivity().sendBroadcast(intent);
                    }
                });

        return rootView;
    }


    public void startStationMap() {
        Intent intent = new Intent(getActivity(), MapStationActivity.class);
        Bundle bundle = new Bundle();
        // The station goes under "station_key". The same key is used for MapStationActivity in
        // OrderReadyAcceptFragment.
        bundle.putSerializable("station_key", offerInfo.getStation());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initData() {

        // The visit time is shifted to the current time zone before formatting, matching the value
        // later written to the calendar.
        visitDate.setText(
                DateUtils.formatForOfferAccepted(
                        DateUtils.addCurrentTimeZone(visitTime)
                )
        );

        stationName.setText(offerInfo.getStation().getName());
        AverageRating ratingval = offerInfo.getStation().getRating();
        if (ratingval != null) {
            // The cast drops the fraction, so an average of 3.7 sets progress 3. With a null
            // rating the bar keeps its layout default.
            stationRating.setProgress((int) ratingval.getAverage());
        }


        if (offerInfo.getStation().getPhoto() != null) {
            String url = offerInfo.getStation().getPhoto().getUrl();
            Picasso.with(getActivity())
                    .load(url)
                    .into(stationImageView);
        } else {
            // With no photo, the image view is removed from layout instead of being left empty.
            stationImageView.setVisibility(View.GONE);
        }

        // The screen shows the address's toString(), while the calendar event uses
        // getActualAddress().
        stationAddress.setText(offerInfo.getStation().getAddress().toString());
    }

    private void showDialog() {

        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button does anything; the negative button's index matches no
                // case, so the dialog just closes.
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        Station station = offerInfo.getStation();
                        long eventId = CalendarEventUtils.addProposalToCalendar(getActivity(),
                                                                            station.getName(),
                                                                            station.getAddress().getActualAddress(),
                                                                            DateUtils.addCurrentTimeZone(visitTime));
                        // addProposalToCalendar reports failure as -1. The flag then stays false,
                        // so the user can tap the date row and try again.
                        if (eventId != -1) {
                            isAddedToCalendar = true;
                            Toast.makeText(getActivity(),
                                    R.string.text_calendar_event_is_added,
                                    Toast.LENGTH_SHORT)
                                 .show();
                        }

                        break;
                }
            }
        };
        // The listener is handed over by setter, not through the arguments Bundle.
        CalendarDialogFragment dialog = CalendarDialogFragment.newInstance(dialogListener);
        dialog.show(getFragmentManager(), CalendarDialogFragment.TAG);
    }

    public static class CalendarDialogFragment extends DialogFragment {

        public static final String TAG = "CalendarDialogFragment:TAG";
        private DialogInterface.OnClickListener listener;

        public static CalendarDialogFragment newInstance(DialogInterface.OnClickListener listener) {
            CalendarDialogFragment fragment = new CalendarDialogFragment();
            fragment.setClickListener(listener);
            return fragment;
        }

        public void setClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both buttons share the one listener, which tells them apart by the which argument.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.s2_calendar_dialog_title)
                    .setMessage(R.string.s2_calendar_dialog_message)
                    .setPositiveButton(R.string.s2_calendar_dialog_yes, listener)
                    .setNegativeButton(R.string.s2_calendar_dialog_no, listener)
                    .create();
        }
    }
}
