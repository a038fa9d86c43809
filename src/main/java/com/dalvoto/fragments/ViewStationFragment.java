/*
 * Shows the details of a station that arrives as a Serializable in the hosting activity's intent,
 * together with the user's distance to it. onCreateView binds the views, reads both extras and
 * calls initData synchronously; nothing is requested over the event bus. initData fills the
 * contact fields, type, rating, photo, image pager and weekly hours, and attaches handlers for
 * email, phone, website and map. If the station extra is null, the views are left as the layout
 * defines them.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.adapters.StationImagePagerAdapter;
import com.dalvoto.customview.ViewPagerPaginationLayout;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.AverageRating;
import com.dalvoto.model.Station;
import com.dalvoto.model.SupportInfo;
import com.dalvoto.model.WorkDay;
import com.dalvoto.model.WorkTime;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PhoneMaskedWatcher;

import java.util.ArrayList;
import java.util.List;

public class ViewStationFragment extends AbstractAppFragment {

    /**
     * The order fragments use these keys to pass the station and distance here; DISTANCE_KEY has
     * the same string as their distance key.
     */
    public static final String STATION_KEY = "s_k";
    public static final String DISTANCE_KEY = "d_k";
    private View rootView;
    private Station station;
    private EditText phone;
    private TextView address;
    private TextView email;
    private TextView website;
    private TextView stationName;
    private TextView ratingCount;
    private RatingBar rating;
    private TextView stationType;
    private View pinView;
    private StationImagePagerAdapter imagesAdapter;
    /**
     * Used only for display, formatted by DistanceUtilities.
     */
    private double distanceToUser;
    private ViewGroup pinContainer;
    private ViewPagerPaginationLayout imagesPager;
    private TextView dist;
    private ImageView stationImage;
    private LinearLayout datesContainer;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_station_fr, container, false);

        phone = (EditText) rootView.findViewById(R.id.phone);
        address = (TextView) rootView.findViewById(R.id.address);
        dist = (TextView) rootView.findViewById(R.id.dist);
        email = (TextView) rootView.findViewById(R.id.email);
        website = (TextView) rootView.findViewById(R.id.website);
        stationName = (TextView) rootView.findViewById(R.id.station_name);
        ratingCount = (TextView) rootView.findViewById(R.id.rating_count);
        rating = (RatingBar) rootView.findViewById(R.id.proposal_station_rating);
        imagesPager = (ViewPagerPaginationLayout) rootView.findViewById(R.id.images_pager);
        // The pager draws its page indicators into the pagination container.
        imagesPager.setPaginationView((ViewGroup) rootView.findViewById(R.id.pagination_container));
        stationImage = (ImageView) rootView.findViewById(R.id.station_image);
        stationType = (TextView) rootView.findViewById(R.id.station_type);
        pinView = rootView.findViewById(R.id.pin);
        pinContainer = (ViewGroup) rootView.findViewById(R.id.pin_container);
        datesContainer = (LinearLayout) rootView.findViewById(R.id.work_time_container);

        // The station must be in the intent extras under STATION_KEY; when it is absent the result
        // is null and initData fills nothing.
        station = (Station) getActivity().getIntent().getExtras().getSerializable(STATION_KEY);
        // A missing distance yields 0.
        distanceToUser = getActivity().getIntent().getDoubleExtra(DISTANCE_KEY,  0);

        initData();
        return rootView;
    }

    private void initData() {
        if(station != null) {
            // When support info has a phone, it replaces the phone on this Station object, so the
            // phone field, the dial intent and the station passed to the map all use that number.
            SupportInfo sInfo = UserDataManager.getInstance().getSupportInfo();
            if(sInfo != null && sInfo.getPhone() != null) {
                station.setPhone(sInfo.getPhone());
            }

            // The pager adapter receives a one-element list, so it shows a single page.
            ArrayList<String> urls = new ArrayList<>();
            urls.add("https://images.example/station/photo.jpg");
            imagesAdapter = new StationImagePagerAdapter(getActivity(), getActivity().getLayoutInflater(), urls);
            imagesPager.setAdapter(imagesAdapter);

            // The mask watcher is attached before setText, so the phone text set below already
            // passes through it.
            phone.addTextChangedListener(new PhoneMaskedWatcher(phone));

            // The type's resource id supplies the label, so the station's type must be non-null.
            stationType.setText(station.getType().getResId());

            phone.setText(station.getPhone());
            address.setText(station.getAddress().toString());
            email.setText(station.getEmail());
            website.setText(station.getSite());
            stationName.setText(station.getName());
            dist.setText(DistanceUtilities.convertDistanceToString(distanceToUser));

            // Sends an ACTION_SEND text/plain intent addressed to the shown email, through a
            // chooser whose title comes from the application context's resources.
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
                    startActivity(Intent.createChooser(intent,  DalvoToApp.getContext().getResources().getString(R.string.email_chooser)));
                }
            });

            // Dials on ACTION_DOWN using the station's stored phone rather than the masked text;
            // returning false lets the EditText handle the touch as usual.
            phone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + station.getPhone()));
                        startActivity(Intent.createChooser(intent,  DalvoToApp.getContext().getResources().getString(R.string.phone_chooser)));
                    }
                    return false;
                }
            });

            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(website.getText() != null && website.getText().length() > 0) {
                        String url = website.getText().toString();
                        if(!(url.startsWith("https://") || url.startsWith("http://"))) {
                            url = "http://" + url;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                }
            });

            // The address and the pin both open the map.
            address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startStationMap();
                }
            });

            pinContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startStationMap();
                }
            });

            // With no photo there is no else branch, so the image keeps its layout default.
            if(station.getPhoto() != null) {
                String url = station.getPhoto().getUrl();
                Picasso.with(getActivity()).load(url).into(stationImage);
            }

            AverageRating ratingval = station.getRating();
            // With a rating of 3 marks the label reads "3 " plus the plural form for 3, and the
            // average is truncated into the bar, so 4.6 gives 4.
            if (ratingval != null) {
                ratingCount.setText(station.getRating().getRatingCount() + " " + getResources().
                        getQuantityString(R.plurals.marks_plurals, station.getRating().getRatingCount()));
                rating.setProgress((int) ratingval.getAverage());
            } else {
                // Without a rating the label uses the plural form for 0 and the bar keeps its
                // default.
                ratingCount.setText("0 " + getResources().
                        getQuantityString(R.plurals.marks_plurals, 0));
            }

            initDate();
        }
    }

    /**
     * Passes the station under the literal key "station_key", apart from STATION_KEY.
     */
    public void startStationMap() {
        Intent intent = new Intent(getActivity(), MapStationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("station_key", station);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Maps indices 0 to 6 to Monday through Sunday short names; any other index falls back to
     * Monday.
     */
    private String getShortWeekDay(int n) {
        String result;
        switch (n) {
            case 0:
                result = getString(R.string.short_mon);
                break;

            case 1:
                result = getString(R.string.short_tue);
                break;

            case 2:
                result = getString(R.string.short_wed);
                break;

            case 3:
                result = getString(R.string.short_thur);
                break;

            case 4:
                result = getString(R.string.short_fri);
                break;

            case 5:
                result = getString(R.string.short_sat);
                break;

            case 6:
                result = getString(R.string.short_sun);
                break;

            default:
                result = getString(R.string.short_mon);
                break;
        }
        return result;
    }

    /**
     * Adds one row per entry of the work-time list and names each row by its index, so the list
     * must start with Monday; an eighth entry or later would be labelled Monday by the fallback.
     * The station's work time must be non-null.
     */
    private void initDate() {
        WorkDay day;
        WorkTime wTime = station.getWorkTime();
        List<WorkDay> listWorks = wTime.getAsList();

        for(int i = 0; i < listWorks.size(); i++) {
            day = listWorks.get(i);
            String str = getShortWeekDay(i);
            View dateRoot = View.inflate(getActivity(), R.layout.view_offer_date_item, null);
            TextView dateTime = (TextView) dateRoot.findViewById(R.id.date_time);

            // Minutes are zero-padded and hours are not, so 8:05 to 17:00 shows the short day
            // name, four spaces, then "8:05 - 17:00".
            if(day != null) {
                // From 9:30 till 18:00 shows "9:30 - 18:00".
                String d = String.format("%s    %d:%02d - %d:%02d", str, day.getFromHours(), day.getFromMins(), day.getTillHours(), day.getTillMins());
                dateTime.setText(d);
            } else {
                // A null day shows the day name, four spaces and the "doesnt_set" string.
                String d = str + "    " + getString(R.string.doesnt_set);
                dateTime.setText(d);
            }
            datesContainer.addView(dateRoot);
        }
    }


}
