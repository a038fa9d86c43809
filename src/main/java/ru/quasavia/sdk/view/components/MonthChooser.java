/*
 * Compound view that shows the chosen expiry month. Tapping the month text opens a chooser dialog,
 * and its handler writes the pick back through setValue. The value is kept in the view's tag, and
 * SavedState carries it through instance-state save and restore so the text is set again.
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

public class MonthChooser extends LinearLayout {

    public MonthChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        // Returns null until a month is chosen or restored.
        Object o = this.getTag();
        return o != null ? o.toString() : null;
    }

    /**
     * A null month is ignored and leaves the current tag and text unchanged.
     */
    final void setValue(String month) {
        if (month != null) {
            this.setTag(month);
            TextView monthView = (TextView) this.findViewById(R.id.expMonth);
            monthView.setText(month);
        }
    }

    /**
     * Empty, so this view displays no error.
     */
    public void setError(String errorMessage) {
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The context must be an Activity. The layout is inflated before the click listener is
        // bound because the month text only exists afterwards.
        Activity activity = ((Activity) getContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.month_box, this);
        bindClickListener();
    }

    private void bindClickListener() {
        View monthView = this.findViewById(R.id.expMonth);
        MonthClickListener listener = new MonthClickListener(this);
        monthView.setOnClickListener(listener);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from this class's onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (ss.value != null) {
            setValue(ss.value);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Null is saved when no month was chosen, and restore then skips setValue.
        ss.value = getValue();
        return ss;
    }

}
