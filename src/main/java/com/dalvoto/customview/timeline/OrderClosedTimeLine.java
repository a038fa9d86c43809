/*
 * Timeline card for a closed order, with the same fields as the other order cards: a title from
 * the code and first job, the selected proposal's price, the station address, photo and distance,
 * and the time since the last update. Tapping the distance icon calls startStationMap, which uses
 * the stored Activity to open MapStationActivity with that station.
 */
package com.dalvoto.customview.timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.activities.MapStationActivity;
import com.dalvoto.customview.ViewHolder;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.Station;
import com.dalvoto.model.TimeLineType;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PricesUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OrderClosedTimeLine extends AbstractOrderTimeLine {

    /**
     * Host used for launching the map screen; when null, startStationMap does nothing.
     */
    private Activity activity;

    public OrderClosedTimeLine(OrderInfo order,Activity activity) {
        super(order);
        this.activity = activity;
    }

    @Override
    public View inflateView(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.order_closed_layout, null, false);
    }

    @Override
    public Date getDate() {
        return infoItem.getUpdateDate();
    }

    @Override
    public void fillView(ViewHolder holder, Context context) {
        TextView price = (TextView) holder.findViewUsingId(R.id.price);
        TextView address = (TextView) holder.findViewUsingId(R.id.address);
        TextView name = (TextView) holder.findViewUsingId(R.id.name);

        ImageView stationImage = (ImageView) holder.findViewUsingId(R.id.station_image);
        TextView dist = (TextView) holder.findViewUsingId(R.id.station_dist);

        // Title example: code 7 with first job "Brakes" yields "<order> #7: Brakes"; with a null
        // or empty job list it is just "<order> #7".
        if(infoItem.getJobs() != null && infoItem.getJobs().size()>0) {
            name.setText(context.getString(R.string.order) + " #" + infoItem.getCode() + ": " + infoItem.getJobs().get(0).getName());
        }else {
            name.setText(context.getString(R.string.order) + " #" + infoItem.getCode());
        }

        ProposalInfo offer = infoItem.getSelectedProposal();

        price.setText(PricesUtilities.convertPriceToString(offer.getProposalPrice()));
        if (infoItem.getSelectedProposal().getStation().getAddress() != null) {
            address.setText(infoItem.getSelectedProposal().getStation().getAddress().toString());
        } else {
            // Set to empty rather than skipped, so text from an earlier bound order is not left
            // behind in a reused view.
            address.setText("");
        }
        // The photo is fetched by Picasso in the background only when every link in the proposal,
        // station and photo chain is non-null.
        if (infoItem.getSelectedProposal() != null && infoItem.getSelectedProposal().getStation() != null && infoItem.getSelectedProposal().getStation().getPhoto() != null) {
            String url = infoItem.getSelectedProposal().getStation().getPhoto().getUrl();
            Picasso.with(context).load(url).into(stationImage);
        }

        Date date = infoItem.getUpdateDate();

        dist.setText(DistanceUtilities.convertDistanceToString(infoItem.getSelectedProposal().getDistanceToUser()));
        holder.findViewUsingId(R.id.image_dist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the station at tap time through the order's current selected proposal.
				startStationMap(infoItem.getSelectedProposal().getStation());
			}	
		});
        // The age label is now minus the update date, so three days ago gives 259200000 ms for
        // DateUtils to format. Without a date the label becomes INVISIBLE and keeps its space.
        if(date != null){
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.VISIBLE);
            Calendar calendar = GregorianCalendar.getInstance();
            Date d = calendar.getTime();
            long diffInMillisec = d.getTime() - date.getTime();
            ((TextView) holder.findViewUsingId(R.id.delay_value)).setText(DateUtils.getLastCheckedCardString(context,diffInMillisec));
        } else {
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Passes the station as a Serializable extra named "station_key" to MapStationActivity;
     * nothing happens when the activity or the station is null.
     */
    public void startStationMap(Station s) {
    	if(activity != null && s != null) {
    		Intent intent = new Intent(activity, MapStationActivity.class);
    		Bundle b = new Bundle();
    		b.putSerializable("station_key", s);
    		intent.putExtras(b);
    		activity.startActivity(intent);
    	}
    }

    @Override
    public TimeLineType getTimeLineType() {
        return TimeLineType.ORDER_CLOSED;
    }

}
