/*
 * Compound view that shows the chosen expiry year. Tapping the year text opens a chooser filled
 * from PaymentUtils, and its handler calls setValue with the selection. The view's tag holds the
 * value, and SavedState keeps it across instance-state save and restore.
 */
package ru.quasavia.sdk.view.components;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.quasavia.sdk.R;

public class YearChooser extends LinearLayout {

    public YearChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        // Null until a year has been picked or restored.
        Object o = this.getTag();
        return o!=null ? o.toString() : null;
    }

    /**
     * Null input leaves the tag and the displayed year as they were.
     */
    final void setValue(String year) {
        if(year!=null){
        this.setTag(year);
        TextView yearView = (TextView)this.findViewById(R.id.expYear);
        yearView.setText(year);
        }
    }

    /**
     * Empty, so errors are not shown on this view.
     */
    public void setError(String errorMessage) {
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Needs an Activity context. The year text exists only after this inflate, so the listener
        // is bound afterwards.
        Activity activity = ((Activity)getContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.year_box, this);
        bindClickListener();
    }

    private void bindClickListener() {
        View yearView = this.findViewById(R.id.expYear);
        YearClickListener listener = new YearClickListener(this);
        yearView.setOnClickListener(listener);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having been produced by onSaveInstanceState below.
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        if(ss.value!=null){
            setValue(ss.value);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Null is stored when no year was picked, and restore then leaves the view as it is.
        ss.value = getValue();
        return ss;
    }

}
