/*
 * Timeline card for a finished order, bound the same way as the accepted and closed cards but with
 * its own layout and type ORDER_DONE. fillView fills the title, price, station address, photo and
 * distance, and the time since the order's last update. The kept Activity lets a tap on the
 * distance icon open MapStationActivity for the selected station.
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

public class OrderDoneTimeLine extends AbstractOrderTimeLine {

    /**
     * Needed only by startStationMap; when it is null, the distance icon's click has no effect.
     */
    private Activity activity;
    private static final String FORMAT_VISIT_DATE = "dd MMM yyyy HH:mm";

    public OrderDoneTimeLine(OrderInfo info,Activity activity) {
        super(info);
        this.activity = activity;
    }

    @Override
    public Date getDate() {
        return infoItem.getUpdateDate();
    }

    @Override
    public View inflateView(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.order_rady_timeline, null, false);
    }

    @Override
    public void fillView(ViewHolder holder, Context context) {
        TextView price = (TextView) holder.findViewUsingId(R.id.price);
        TextView address = (TextView) holder.findViewUsingId(R.id.address);
        TextView name = (TextView) holder.findViewUsingId(R.id.name);
        ImageView stationImage = (ImageView) holder.findViewUsingId(R.id.station_image);
        TextView dist = (TextView) holder.findViewUsingId(R.id.station_dist);

        // The title takes the first job only: code 15 with jobs "Tyres" and "Wash" gives "<order>
        // #15: Tyres", and no jobs gives "<order> #15".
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
            // An empty string clears the address left over from an earlier bind when the station
            // has none.
            address.setText("");
        }
        if (infoItem.getSelectedProposal() != null && infoItem.getSelectedProposal().getStation() != null && infoItem.getSelectedProposal().getStation().getPhoto() != null) {
            String url = infoItem.getSelectedProposal().getStation().getPhoto().getUrl();
            // Picasso loads and sets the image asynchronously; this line is skipped unless
            // proposal, station and photo all exist.
            Picasso.with(context).load(url).into(stationImage);
        }

        Date date = infoItem.getUpdateDate();

        dist.setText(DistanceUtilities.convertDistanceToString(infoItem.getSelectedProposal().getDistanceToUser()));
        // The elapsed milliseconds are current time minus update time, so 30 minutes gives
        // 1800000. A missing date hides the label with INVISIBLE, so the surrounding layout does
        // not shift.
        if(date != null){
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.VISIBLE);
            Calendar calendar = GregorianCalendar.getInstance();
            Date d = calendar.getTime();
            long diffInMillisec = d.getTime() - date.getTime();
            ((TextView) holder.findViewUsingId(R.id.delay_value)).setText(DateUtils.getLastCheckedCardString(context,diffInMillisec));
        } else {
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.INVISIBLE);
        }

        holder.findViewUsingId(R.id.image_dist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resolved on click, so a selected proposal that changes after binding is picked
				// up.
				startStationMap(infoItem.getSelectedProposal().getStation());
			}	
		});
    }
    
    /**
     * Builds an intent for MapStationActivity carrying the station as a Serializable under
     * "station_key"; skipped when the activity or the station is null.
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
        return TimeLineType.ORDER_DONE;
    }

}
