/*
 * Fills a station summary card with name, address, rating, distance and photo. The card looks up
 * child views by id on itself and inflates nothing, so those children must come from the XML that
 * declares this view. That is why fillData repeats the lookups that the constructor also attempts.
 * Photos are loaded with Picasso, and the image view is hidden when a station has none.
 */
package com.dalvoto.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.model.AverageRating;
import com.dalvoto.model.Station;

public class StationInfoCardView extends LinearLayout {

    private TextView stationName;
    private RatingBar stationRating;
    private TextView stationDist;
    private TextView stationAddress;
    private ImageView stationImageView;
    private View addressContainer;
    public StationInfoCardView(Context context) {
        this(context,null);
    }

    public StationInfoCardView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StationInfoCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // When the card is inflated from XML, its declared children are added only after the
        // constructor returns. The fields can therefore still be null here.
        initViews();
    }

    private void initViews() {
        stationName= (TextView) findViewById(R.id.proposal_station_name);
        stationRating= (RatingBar) findViewById(R.id.proposal_station_rating);
        stationDist= (TextView) findViewById(R.id.proposal_station_dist);
        stationAddress= (TextView) findViewById(R.id.station_address);
        stationImageView= (ImageView) findViewById(R.id.proposal_item_image);
        addressContainer=findViewById(R.id.address_container);
    }

    public void fillData(Station station){
        // Repeats the lookups, so the fields point at the child views once inflation has finished.
        initViews();
        stationName.setText(station.getName());
        // Requires a non-null address. Its toString output is what gets displayed.
        stationAddress.setText(station.getAddress().toString());
        AverageRating ratingval=station.getRating();
        if(ratingval!=null){
            // The average is truncated before being set. For example, 3.7 becomes 3.
            stationRating.setProgress((int) ratingval.getAverage());
        }
        if(station.getPhoto()!=null) {
            final String url = station.getPhoto().getUrl();
            stationImageView.setVisibility(VISIBLE);
            // Picasso loads the image asynchronously into the view. The view is made visible first
            // so the result can be seen.
            Picasso.with(getContext()).load(url).into(stationImageView);
        }else{
            // Hidden with no photo; the branch above shows it again for a station with one.
            stationImageView.setVisibility(GONE);
        }
    }
    public void setDistance(String dist) {
        // Relies on stationDist having been found by an earlier initViews call, such as the one
        // inside fillData.
        stationDist.setText(dist);
    }

    public ImageView getStationImageView() {
        return stationImageView;
    }

    public RatingBar getStationRating() {
        return stationRating;
    }

    public TextView getStationAddress() {
        return stationAddress;
    }

    public TextView getStationDist() {
        return stationDist;
    }

    public TextView getStationName() {
        return stationName;
    }

    public View getAddressContainer() {
        return addressContainer;
    }
}
