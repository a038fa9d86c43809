/*
 * Renders an order that is still waiting for offers or a choice as a timeline row. The row's title
 * is built from the order code and the first job's name. Below it the row shows either the offer
 * count with the lowest price and nearest distance, or placeholder texts while no offers exist,
 * plus the time since the order's last update. The adapter calls inflateView to build the row and
 * fillView each time it binds the order.
 */
package com.dalvoto.customview.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.customview.ViewHolder;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.TimeLineType;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.DistanceUtilities;
import com.dalvoto.utils.PricesUtilities;

import java.util.Date;
import java.util.GregorianCalendar;

public class OrderWaitTimeLine extends AbstractOrderTimeLine {

    public OrderWaitTimeLine(OrderInfo orderInfo) {
        super(orderInfo);
    }

    @Override
    public View inflateView(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.order_wait_view, null, false);
    }

    @Override
    public Date getDate() {
        return infoItem.getUpdateDate();
    }

    @Override
    public void fillView(ViewHolder holder, Context context) {
        TextView name = (TextView)holder.findViewUsingId(R.id.name);
        // A null order leaves every view as it was, including any text left from a recycled row.
        if(infoItem != null){
            String orderCode = infoItem.getCode();
            // Cleared first, so a recycled row never keeps a previous order's title when none of
            // the checks below sets one.
            name.setText("");
            if(infoItem.getJobs() != null && infoItem.getJobs().size() > 0) {
                String jobName = infoItem.getJobs().get(0).getName();

                // If either part of the title is null the name stays empty.
                if(jobName != null && orderCode != null) {
                    name.setText(context.getString(R.string.order) + " #" + orderCode + ": " + jobName);
                }
            }
            else if(orderCode != null){
                name.setText(context.getString(R.string.order) + " #" + orderCode);
            }

            // Any nonzero count, for example 3, shows "3 " plus the plural form chosen for 3, with
            // the minimum price and distance. Zero switches all three fields to placeholder
            // strings.
            if(infoItem.getOffersCount() != 0) {
                ((TextView)holder.findViewUsingId(R.id.offers)).setText(infoItem.getOffersCount() + " " + context.getResources().getQuantityString(R.plurals.offers_plurals, infoItem.getOffersCount()));
                ((TextView)holder.findViewUsingId(R.id.price)).setText(PricesUtilities.convertPriceToString(infoItem.getMinPrice()));
                ((TextView)holder.findViewUsingId(R.id.nearset)).setText(DistanceUtilities.convertDistanceToString(infoItem.getMinDistance()));
            } else {
                ((TextView) holder.findViewUsingId(R.id.offers)).setText(context.getString(R.string.search_offers));
                ((TextView) holder.findViewUsingId(R.id.price)).setText(context.getString(R.string.not_available_label));
                ((TextView) holder.findViewUsingId(R.id.nearset)).setText(context.getString(R.string.not_available_label));
            }

            Date date = infoItem.getUpdateDate();
            if(date !=null){
                holder.findViewUsingId(R.id.delay_value).setVisibility(View.VISIBLE);
                // Milliseconds between the update date and now, passed to DateUtils for display;
                // with no date, the delay view is hidden but keeps its space.
                long difference = GregorianCalendar.getInstance().getTime().getTime() - date.getTime();
                ((TextView) holder.findViewUsingId(R.id.delay_value)).setText(DateUtils.getLastCheckedCardString(context, difference));
            } else {
                holder.findViewUsingId(R.id.delay_value).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public TimeLineType getTimeLineType() {
        return TimeLineType.ORDER_WAIT;
    }
}
