/*
 * Shows a help list in an expandable list view, filled from the event bus. onCreateView shows the
 * host activity's progress overlay, attaches an empty adapter and posts a GetHelpContent request.
 * The bus later delivers OnHelpContent to onFAQloaded, which hands the pages to the adapter and
 * then hides the overlay. The overlay stays visible from view creation until that response
 * arrives.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.adapters.FAQExpandableAdapter;
import com.dalvoto.api.events.request.GetHelpContent;
import com.dalvoto.api.events.respond.OnHelpContent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.HelpPageContent;

import java.util.List;

public class FAQFragment extends AbstractAppFragment {

    /**
     * Tag sent with the help-content request.
     */
    private static final int REQUEST_ID = 200;

    private FAQExpandableAdapter adapter;
    private Handler handler = new Handler();

    public FAQFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.faq_fr, container, false);

        // The overlay belongs to the activity, not to this fragment's layout, so it has to be
        // hidden again from onFAQloaded.
        getActionBarActivity().findViewById(R.id.over_progress_container).setVisibility(View.VISIBLE);

        View empty = v.findViewById(R.id.faq_fr_empty);

        ExpandableListView expandableListView = (ExpandableListView) v.findViewById(R.id.faq_fr_list);
        adapter = new FAQExpandableAdapter(getActivity());
        expandableListView.setAdapter(adapter);
        // While the adapter holds no items, the list view shows the empty view instead.
        expandableListView.setEmptyView(empty);

        loadFAQ();

        return v;
    }

    private void loadFAQ() {
        // The request carries the current user session from UserDataManager. The reply comes back
        // asynchronously through onFAQloaded.
        GetHelpContent content = new GetHelpContent(REQUEST_ID, UserDataManager.getInstance().getUserSession());
        eventBus.post(content);
    }

    @Subscribe
    public void onFAQloaded(OnHelpContent res) {
        // Each HelpPageContent in this list is passed as is to the adapter, which replaces its
        // objects with them.
        List<HelpPageContent> faqArray = res.getResponse();

        adapter.setObjects(faqArray);

        // The overlay is hidden 300 ms after the list is filled rather than at once, unless the
        // fragment has detached by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActionBarActivity().findViewById(R.id.over_progress_container).setVisibility(View.GONE);
                }
            }
        }, 300);

    }
}
