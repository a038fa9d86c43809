package com.dalvoto.customview.autocompete;

import android.widget.Filterable;
import android.widget.ListAdapter;

/**
 * Adapter of a {@link DelayAutoCompleteTextView}. The view does not filter through the adapter's
 * Filter as it types: after its delay it calls {@link #find(String)}, and the adapter looks the
 * text up, shows the results (notifying its observers, which updates the drop-down) and then
 * calls the finished listener, which hides the view's loading indicator.
 */
public interface AutoCompleteAdapter extends ListAdapter, Filterable {

    interface IOnFinishFindListener {
        void finished();
    }

    /**
     * Set by the view. find must call it when done, or the loading indicator stays visible.
     */
    void setOnFinishedListener(IOnFinishFindListener listener);

    void find(String text);
}
