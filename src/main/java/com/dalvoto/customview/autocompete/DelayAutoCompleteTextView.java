/*
 * Waits for typing to pause before searching. Each text change cancels the pending search and
 * schedules a new one after the delay. When that search runs, it shows the optional progress bar
 * and calls find on the adapter, which must be an AutoCompleteAdapter. The adapter's finished
 * callback, registered in setAdapter, hides the bar again. All scheduling goes through one
 * main-thread Handler, so the cancel-and-repost steps in performFiltering always act on the same
 * queue.
 */
package com.dalvoto.customview.autocompete;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.dalvoto.R;
import com.dalvoto.customview.styled.FontsFactory;

/**
 * AutoCompleteTextView that waits a configurable delay after the last change
 * before asking its adapter to search.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;

    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 500;
    /**
     * Delay in milliseconds, because it is passed straight to postDelayed.
     */
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
    private ProgressBar mLoadingIndicator;
    /**
     * The last scheduled search, kept so the next text change can remove it from the handler
     * before it runs.
     */
    private FindRunnable findRunnable;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.autoCompleteTextViewStyle);

        // The typeface is fixed to this asset name and loaded through FontsFactory's cache.
        String val = "helvneue";
        if (val != null && val.length() > 0) {
            Typeface font = FontsFactory.getFont(context, val);
            this.setTypeface(font);
        }
    }

    public DelayAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    /**
     * A delay of 0 still posts through the handler, so the search runs on a later turn of the
     * message loop, not inline.
     */
    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = autoCompleteDelay;
    }

    /**
     * Replaces the built-in filtering instead of calling super. For example, typing "a", "ab" and
     * "abc" within 500 ms cancels the first two runnables, so only "abc" is searched, 500 ms after
     * the last keystroke.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Drop any pending search so only the latest text is looked up
        if (this.findRunnable != null) {
            mHandler.removeCallbacks(findRunnable);
        }
        // Copies the text now, so the search uses what was typed at this moment even if the field
        // changes later.
        this.findRunnable = new FindRunnable(text.toString());

        mHandler.postDelayed(findRunnable, mAutoCompleteDelay);
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        super.setAdapter(adapter);

        // Throws ClassCastException for any adapter that is not an AutoCompleteAdapter.
        AutoCompleteAdapter myAdapter = (AutoCompleteAdapter) adapter;
        myAdapter.setOnFinishedListener(new AutoCompleteAdapter.IOnFinishFindListener() {
            @Override
            public void finished() {
                onFindComplete();
            }
        });
    }

    /**
     * GONE hides the bar and also frees its layout space.
     */
    public void onFindComplete() {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(GONE);
        }
    }

    class FindRunnable implements Runnable {
        private String text;

        public FindRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            if (mLoadingIndicator != null) {
                mLoadingIndicator.setVisibility(VISIBLE);
            }
            // Requires setAdapter to have been called before the delay ends, since the cast result
            // is used without a null check.
            AutoCompleteAdapter adapter = (AutoCompleteAdapter) getAdapter();
            adapter.find(text);
        }
    }

    public static interface IAutoCompleteItem {

        public abstract String getText();
    }

}
