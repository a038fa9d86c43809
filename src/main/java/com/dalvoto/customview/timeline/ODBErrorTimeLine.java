/*
 * Timeline entry for saved OBD scan results. fillView groups the stored errors and adds one
 * icon-and-text row for each group that counts as critical or as a warning. It then sets a summary
 * line and the time since the last update. The summary prefers critical over warnings over none,
 * and the isSuccess flag records whether the last case was reached.
 */
package com.dalvoto.customview.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.customview.ViewHolder;
import com.dalvoto.model.OBDSavedResults;
import com.dalvoto.model.TimeLineType;
import com.dalvoto.obd2.OBDUtils;
import com.dalvoto.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ODBErrorTimeLine extends TimeLineWrapper<OBDSavedResults> {

    /**
     * Outcome of the most recent fillView: true only when that bind found neither critical nor
     * warning groups, and false before any bind.
     */
    private boolean isSuccess = false;

    public ODBErrorTimeLine(OBDSavedResults info) {
        super(info);
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @SuppressLint("InflateParams")
    @Override
    public View inflateView(Context context, LayoutInflater inflater) {
        // A null root with attachToRoot false returns the layout unattached, for the caller to
        // place; the lint annotation silences the warning about the missing parent.
        return inflater.inflate(R.layout.odb_timeline, null ,false);
    }

    @Override
    public Date getDate() {
        return infoItem.getUpdatedTime();
    }

    @Override
    public void fillView(ViewHolder holder, Context context) {
        ViewGroup messagesContainer = (ViewGroup)holder.findViewUsingId(R.id.messages_container);
        TextView message = (TextView) holder.findViewUsingId(R.id.message);
        // Clearing first matters when a view is reused, because rows from an earlier result would
        // otherwise pile up under the new ones.
        messagesContainer.removeAllViews();
        int critical = 0;
        int warnings = 0;
        if(getInfoItem() != null && getInfoItem().getErrorsInfo() != null) {
            // Each entry maps a key, later passed to setText as a string resource id, to a
            // criticalness value that getErrorTypeByCriticalness turns into an error type.
            SparseIntArray array = OBDUtils.categorizeErrors(getInfoItem().getErrorsInfo());
            for (int i = 0; i < array.size(); i++) {
                int maxCritical = array.valueAt(i);
                int errorType = OBDUtils.getErrorTypeByCriticalness(maxCritical);
                switch(errorType) {
                    case OBDUtils.CRITICAL_ERROR:
                        critical++;
                        View criticalItem = LayoutInflater.from(context).inflate(R.layout.odb_timeline_message_item, null);
                        ((ImageView)criticalItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_stop);
                        ((TextView)criticalItem.findViewById(R.id.message)).setText(array.keyAt(i));
                        messagesContainer.addView(criticalItem);
                        break;
                    case OBDUtils.NOT_CRITICAL_ERROR:
                        warnings++;
                        View warningItem = LayoutInflater.from(context).inflate(R.layout.odb_timeline_message_item, null);
                        ((ImageView)warningItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_warining);
                        ((TextView)warningItem.findViewById(R.id.message)).setText(array.keyAt(i));
                        messagesContainer.addView(warningItem);
                        break;
                    // Any other error type adds no row and counts toward neither total.
                    default:
                        break;
                }
            }
        }
        // Reset before the summary so a previous bind's success does not linger; only the
        // no-problems branch below sets it back to true.
        isSuccess = false;


        Date date = infoItem.getUpdatedTime();
        if(date != null){
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.VISIBLE);
            Calendar calendar = GregorianCalendar.getInstance();
            Date d = calendar.getTime();
            // Elapsed time is now minus the update time in milliseconds. For example, an update
            // five minutes ago gives 300000, which DateUtils turns into the label text.
            long diffInMillisec = d.getTime() - date.getTime();
            ((TextView) holder.findViewUsingId(R.id.delay_value)).setText(DateUtils.getLastCheckedCardString(context,diffInMillisec));
        } else {
            holder.findViewUsingId(R.id.delay_value).setVisibility(View.INVISIBLE);
        }
        // Critical wins over warnings: one critical group and three warning groups still show the
        // critical-errors message in red.
        if(critical > 0) {
            message.setText(R.string.error_find_critical_errors);
            message.setTextColor(DalvoToApp.getContext().getResources().getColor(R.color.obd_red));
        }
        else if(warnings > 0) {
            message.setTextColor(DalvoToApp.getContext().getResources().getColor(R.color.warning_color));
            message.setText(R.string.error_find_warnings);
        }
        else {
            isSuccess = true;
            message.setTextColor(DalvoToApp.getContext().getResources().getColor(R.color.text_field_description_color));
            message.setText(R.string.no_errors_found);
        }
    }

    @Override
    public TimeLineType getTimeLineType() {
        return TimeLineType.ODB_ERROR;
    }

}
