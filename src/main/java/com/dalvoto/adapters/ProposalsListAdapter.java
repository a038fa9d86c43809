/*
 * Renders proposal rows showing the station photo, name, rating, full price and distance from the
 * user's last known location, and passes row taps to an optional listener. Rows are recycled
 * through the customview ViewHolder. Each bind stores the item on the name view's tag so that the
 * click handler can recover it from the tapped row. As a side effect, binding writes the computed
 * distance back into the ProposalInfo.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.customview.ViewHolder;
import com.dalvoto.locations.LocationTrackingManager;
import com.dalvoto.model.AverageRating;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.ProposalDetails;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.Station;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PricesUtilities;

public class ProposalsListAdapter extends ArrayAdapter<ProposalInfo> {
	
	public static interface IOnItemClickListener {
		void onClick(ProposalInfo proposal);
	}
	
	/**
	 * Optional, and null means taps do nothing. It is read at click time, so setting it later also
	 * affects rows that are already bound.
	 */
	private IOnItemClickListener onItemClickListener;
	/**
	 * The layout inflated for each new row.
	 */
	private int resource;		
	private final LocationTrackingManager trackingManager;
	private final Picasso picasso;
	private final LayoutInflater inflater;
	
	public ProposalsListAdapter(Context context, int resource, LocationTrackingManager trackingManager) {
		super(context, resource);
		this.resource = resource;
		this.trackingManager = trackingManager;
		this.picasso = Picasso.with(DalvoToApp.getContext());
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated without a parent, so the layout's root layout params are not
			// applied against the list.
			convertView = View.inflate(getContext(), resource, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProposalInfo item = getItem(position);
		// Later lines read the name and rating from station without a null check, so every item
		// needs a station.
		Station station = item.getStation();
		
		ImageView image = (ImageView) holder.findViewUsingId(R.id.proposal_item_image);
		
		// The photo is loaded only when present; otherwise a recycled row gets the stub back.
		if (station != null && station.getPhoto() != null) {
			String url = station.getPhoto().getUrl();

			picasso.load(url).into(image);
		} else {
			// Cancelling stops a pending load from an earlier bind of this recycled view from
			// later replacing the stub.
			picasso.cancelRequest(image);
			image.setImageResource(R.drawable.ic_service_station_stub);
		}
		
		TextView stationName = (TextView) holder.findViewUsingId(R.id.proposal_station_name);
		stationName.setText(station.getName());
		
		RatingBar rating = (RatingBar) holder.findViewUsingId(R.id.proposal_station_rating);
		AverageRating ratingval = station.getRating();
		// Without a rating the bar is left as it is. The average is truncated to an int, so 3.8
		// becomes progress 3.
		if (ratingval != null) {
			rating.setProgress((int) ratingval.getAverage());
		}
		
		TextView price = (TextView) holder.findViewUsingId(R.id.proposal_price);
		ProposalDetails details = item.getDetails();
		// details must be non-null; its full price is formatted by PricesUtilities.
		double priceVal = details.getFullPrice();
		price.setText(PricesUtilities.convertPriceToString(priceVal));
		
		TextView distControl = (TextView) holder.findViewUsingId(R.id.proposal_station_dist);
		LocationPoint lastKnown = trackingManager.getLocation();
		// Without a location, the distance text is cleared and no distance is stored on the item.
		if (lastKnown != null) {
			// The distance is recomputed on every bind from the current location, so it follows
			// the user's movement as rows redraw.
			double dist = DistanceUtilities.computeDistance(lastKnown.toLatLng(), item.getProposalLocation());
			distControl.setText(DistanceUtilities.convertDistanceToString(dist));
			item.setDistanceToUser(dist);
		} else {
			distControl.setText("");
		}
		
		// The tag holds the item bound most recently, so a recycled row reports its current item,
		// not the one it first showed.
		stationName.setTag(item);
		
		// A new listener replaces the previous one on every bind.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is found through the tapped row's name view, so this depends on the tag
				// set during binding.
				TextView stationName = (TextView) v.findViewById(R.id.proposal_station_name);
				ProposalInfo item = (ProposalInfo) stationName.getTag();
				
				if (onItemClickListener != null) {
					onItemClickListener.onClick(item);
				}
			}
		});
		
		return convertView;
	}
}
