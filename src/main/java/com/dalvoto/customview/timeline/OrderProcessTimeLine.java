/*
 * Renders an order that already has a selected proposal as a timeline row. The row shows the order
 * title, the chosen proposal's price, its station's address, photo and distance, and the time
 * since the order's last update. The adapter calls inflateView to build the row from its layout,
 * then fillView to bind the current order into it. A tap on the distance icon opens a map screen
 * for that proposal's station, using the activity given to the constructor. getDate returns the
 * update date, which the adapter uses to sort rows newest first.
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
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.Station;
import com.dalvoto.model.TimeLineType;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PricesUtilities;

import java.util.Date;
import java.util.GregorianCalendar;

public class OrderProcessTimeLine extends AbstractOrderTimeLine{

    /**
     * Used only to launch the station map; when it is null, taps on the distance icon do nothing.
     */
    private Activity activity;

    public OrderProcessTimeLine(OrderInfo orderInfo, Activity activity) {
        super(orderInfo);
        this.activity = activity;
    }

    @Override
    public View inflateView(Context context, LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // against the list here.
        return inflater.inflate(R.layout.order_procces_timeline, null, false);
    }

    public Date getDate() {
        return infoItem.getUpdateDate();
    }

    @Override
    public void fillView(ViewHolder holder, Context context) {
        TextView price = (TextView) holder.findViewUsingId(R.id.price);
        TextView address = (TextView) holder.findViewUsingId(R.id.address);
        TextView name = (TextView) holder.findViewUsingId(R.id.name);
        ImageView stationImage = (ImageView)holder.findViewUsingId(R.id.station_image);
        TextView dist = (TextView) holder.findViewUsingId(R.id.station_dist);

        // The title uses only the first job's name; with no jobs it falls back to the order code
        // alone.
        if(infoItem.getJobs() != null && infoItem.getJobs().size() > 0) {
            name.setText(context.getString(R.string.order)+" #" + infoItem.getCode() + ": " + infoItem.getJobs().get(0).getName());
        }
        else {
            name.setText(context.getString(R.string.order)+" #" + infoItem.getCode());
        }




        ProposalInfo offer = infoItem.getSelectedProposal();
        price.setText(PricesUtilities.convertPriceToString(offer.getProposalPrice()));
        if(infoItem.getSelectedProposal().getStation().getAddress() !=  null) {
            address.setText(infoItem.getSelectedProposal().getStation().getAddress().toString());
        } else {
            address.setText("");
        }

        // Picasso loads the photo into the image view asynchronously; with no photo the image view
        // is left untouched.
        if(infoItem.getSelectedProposal() != null && infoItem.getSelectedProposal().getStation() != null && infoItem.getSelectedProposal().getStation().getPhoto() != null){
            String imageUrl = infoItem.getSelectedProposal().getStation().getPhoto().getUrl();

            Picasso.with(context).load(imageUrl).into(stationImage);
        }

        Date date = infoItem.getUpdateDate();
        dist.setText(DistanceUtilities.convertDistanceToString(infoItem.getSelectedProposal().getDistanceToUser()));
        // The listener reads the selected proposal when tapped, not when bound, so it uses
        // whatever order this wrapper holds at that moment.
        holder.findViewUsingId(R.id.image_dist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startStationMap(infoItem.getSelectedProposal().getStation());
            }
        });

        if(date !=null){
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.VISIBLE);
            // Elapsed milliseconds from the update date to now, which DateUtils turns into the
            // delay text; for example, an update made 90,000 ms ago gives 90000.
            long difference = GregorianCalendar.getInstance().getTime().getTime() - date.getTime();
            ((TextView) holder.findViewUsingId(R.id.delay_value)).setText(DateUtils.getLastCheckedCardString(context, difference));
        }else {
            // INVISIBLE hides the delay text but keeps its layout space, so the row's other views
            // do not shift.
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the station serialized under "station_key" in the intent extras; a null activity or
     * station skips the launch entirely.
     */
    public void startStationMap(Station station){
        if(activity != null && station != null){
            Intent intent = new Intent(activity, MapStationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("station_key", station);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    @Override
    public TimeLineType getTimeLineType() {
        return TimeLineType.ORDER_PROCESS;
    }
}
