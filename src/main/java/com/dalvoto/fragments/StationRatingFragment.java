/*
 * Lets the user give a station one star rating. The station's photo and name come from a Station
 * passed in the fragment arguments. Voting through the icon or its label posts OnRateStationEvent,
 * and the StationRatedEvent response shows a thanks toast and notifies the optional
 * OnRateListener. The decline label only calls the listener's onCancel. The listener is set from
 * outside through setRateListener, and every call to it is skipped when it is null.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.api.events.request.OnRateStationEvent;
import com.dalvoto.api.events.respond.StationRatedEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.RatingInfo;
import com.dalvoto.model.Station;
import com.dalvoto.utils.CircleTransform;

public class StationRatingFragment extends AbstractAppFragment implements View.OnClickListener {
    public static final String BUNDLE_STATION = "StationRatingFragment:STATION";
    private Station station;
    private RatingBar ratingBar;
    private OnRateListener rateListener;
    private static final int REQUEST_CODE = 20;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the station stays null: the image and name are left as in the layout,
        // and rate posts nothing.
        if (getArguments() != null) {
            station = (Station) getArguments().getSerializable(BUNDLE_STATION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.station_rating_fr, container, false);
        ImageView stationImage = (ImageView) rootView.findViewById(R.id.station_rating_fr_image);
        TextView stationNameText = (TextView) rootView.findViewById(R.id.station_rating_fr_name);
        ratingBar = (RatingBar) rootView.findViewById(R.id.station_rating_fr_rating);
        TextView declineBtn = (TextView) rootView.findViewById(R.id.fab_label_left);
        declineBtn.setOnClickListener(this);
        declineBtn.setVisibility(View.VISIBLE);
        declineBtn.setTextColor(getResources().getColor(R.color.design_gray));
        declineBtn.setText(R.string.btn_station_rating_no_thanks);
        TextView acceptLabel = (TextView) rootView.findViewById(R.id.fab_label);
        acceptLabel.setOnClickListener(this);
        acceptLabel.setText(R.string.btn_station_rating_vote);
        ImageView btn = (ImageView) rootView.findViewById(R.id.fab_btn);
        btn.setOnClickListener(this);
        btn.setImageResource(R.drawable.ic_apply_button);

        if (station != null) {
            if (station.getPhoto() != null) {
                // Loaded asynchronously, resized to the row image size on both sides and passed
                // through CircleTransform.
                Picasso.with(getActivity()).load(station.getPhoto().getUrl())
                        .resizeDimen(R.dimen.proposal_row_image_wh, R.dimen.proposal_row_image_wh)
                        .transform(new CircleTransform())
                        .into(stationImage);
            }
            stationNameText.setText(station.getName());
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any change to a value below 1, including the user dragging to 0, is pushed back
                // to 1. The bar can still be below 1 before the first change, which is why onClick
                // checks again.
                if (Float.compare(rating, 1) < 0) {
                    ratingBar.setRating(1);
                }
            }
        });
        return rootView;
    }

    private void rate(float rating) {
        // The single rating is used for the price, interior and service scores, and the request
        // carries the current user session.
        if (station != null) {
            RatingInfo info = new RatingInfo();
            info.setStationId(station.getId());
            info.setPrice(rating);
            info.setInterior(rating);
            info.setService(rating);
            OnRateStationEvent ev = new OnRateStationEvent(REQUEST_CODE, UserDataManager.getInstance().getUserSession(), info);
            eventBus.post(ev);
        }
    }

    @Subscribe
    public void onResponse(StationRatedEvent event) {
        // The toast and the listener call happen for every StationRatedEvent this fragment
        // receives.
        showPositiveAlert();

        if (rateListener != null) {
            rateListener.onRate();
        }
    }

    private void showPositiveAlert() {
        Toast.makeText(getActivity(), R.string.toast_station_rating_thanks, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The icon button and its vote label both submit.
        switch (v.getId()){
            case R.id.fab_label:
            case R.id.fab_btn:
                // A rating below 1 shows a prompt instead of posting, which covers a bar the user
                // has not touched yet.
                if (Float.compare(ratingBar.getRating(), 1) < 0) {
                    alertInputRating();
                } else {
                    rate(ratingBar.getRating());
                }
                break;
            case R.id.fab_label_left:
                // Declining posts nothing; what happens next is left to the listener.
                if (rateListener != null) {
                    rateListener.onCancel();
                }
                break;
        }
    }

    private void alertInputRating() {
        Toast.makeText(getActivity(), R.string.toast_station_rating_rate, Toast.LENGTH_SHORT).show();
    }

    public void setRateListener(OnRateListener rateListener) {
        this.rateListener = rateListener;
    }

    /**
     * Implemented by the host to react after a successful rating (onRate) or after the user
     * declines (onCancel).
     */
    public interface OnRateListener {
        void onRate();
        void onCancel();
    }
}
