/*
 * Timeline card for an order after inspection. It relabels two generic fields as offered price and
 * repair time, then fills the title, the selected proposal's price, its work duration in days, the
 * station photo and the time since the last update. Unlike the other order cards it shows no
 * address or distance and opens no map.
 */
package com.dalvoto.customview.timeline;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalvoto.R;
import com.dalvoto.customview.ViewHolder;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.TimeLineType;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.PricesUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OrderInspectedTimeLine extends AbstractOrderTimeLine {

    private Activity activity;

    public OrderInspectedTimeLine(OrderInfo order,Activity activity) {
        super(order);
        this.activity = activity;
    }

    @Override
    public View inflateView(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.order_inspected_view, null, false);
    }

    @Override
    public Date getDate() {
        return infoItem.getUpdateDate();
    }

    @Override
    public void fillView(ViewHolder holder, Context context) {
        ((TextView)holder.findViewUsingId(R.id.first_label)).setText(context.getString(R.string.offered_price));
        ((TextView)holder.findViewUsingId(R.id.second_label)).setText(context.getString(R.string.repair_time));
        TextView price = (TextView) holder.findViewUsingId(R.id.price);
        TextView repairTime = (TextView) holder.findViewUsingId(R.id.right_info);
        TextView name = (TextView) holder.findViewUsingId(R.id.name);
        ImageView stationImage = (ImageView)holder.findViewUsingId(R.id.station_image);

        // This title has no "#": code 42 with job "Oil change" gives "<order> 42: Oil change", and
        // no jobs gives "<order>: 42".
        if(infoItem.getJobs() != null && infoItem.getJobs().size()>0) {
            name.setText(context.getString(R.string.order) + " " + infoItem.getCode() + ": " + infoItem.getJobs().get(0).getName());
        }else {
            name.setText(context.getString(R.string.order) + ": " + infoItem.getCode());
        }

        ProposalInfo offer = infoItem.getSelectedProposal();

        price.setText(PricesUtilities.convertPriceToString(offer.getProposalPrice()));
        // Shows the number followed by the plural form chosen for that count, so a workDuration of
        // 3 gives "3 " plus the days plural for three.
        repairTime.setText(offer.getWorkDuration()  + " "+ context.getResources().getQuantityString(R.plurals.days_plurals,offer.getWorkDuration()));
        // The photo is loaded only when proposal, station and photo are all non-null.
        if(infoItem.getSelectedProposal() != null &&
                infoItem.getSelectedProposal().getStation() != null &&
                infoItem.getSelectedProposal().getStation().getPhoto() != null) {
            String url = infoItem.getSelectedProposal().getStation().getPhoto().getUrl();
            Picasso.with(context).load(url).into(stationImage);
        }

        Date date = infoItem.getUpdateDate();
        // The age is now minus the update date in milliseconds, so one day gives 86400000. Without
        // a date the label is INVISIBLE and keeps its space.
        if(date != null){
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.VISIBLE);
            Calendar calendar = GregorianCalendar.getInstance();
            Date d = calendar.getTime();
            long diffInMillisec = d.getTime() - date.getTime();
            ((TextView) holder.findViewUsingId(R.id.delay_value)).setText(DateUtils.getLastCheckedCardString(context,diffInMillisec));
        } else {
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.INVISIBLE);
        }
        // Attaching a listener makes the button clickable, but its body is empty, so a tap runs
        // nothing.
        holder.findViewUsingId(R.id.price_history_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}	
		});
    }

    @Override
    public TimeLineType getTimeLineType() {
        // Returns ORDER_ACCEPTED, the same type value that OrderAcceptedTimeLine reports.
        return TimeLineType.ORDER_ACCEPTED;
    }

}
