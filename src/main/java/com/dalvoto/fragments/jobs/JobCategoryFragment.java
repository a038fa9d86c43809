/*
 * Lists job categories (JobSystemInfo items) loaded over the event bus and passes a tapped
 * category to a listener. onCreateView wires the list, adapter and a footer view, then posts a
 * category search with an empty query; the Otto subscriber onSystems fills the adapter when
 * results arrive. FindJobsFragment sets the listener before adding this fragment to its container.
 */
package com.dalvoto.fragments.jobs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.adapters.JobCategoriesAdapter;
import com.dalvoto.api.events.request.OnJobSystemSearchEvent;
import com.dalvoto.api.events.respond.JobSystemFoundEvent;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.model.JobSystemInfo;

/**
 * Класс работает с фрагментом категорий, содержит основные обработчики
 */
public class JobCategoryFragment extends AbstractAppFragment {

    private ListView listOfCategories;
    private JobCategoriesAdapter adapter;

    public interface OnCategoryClickListener {
        void onClick(JobSystemInfo item);
    }

    /**
     * Should be set before the user can tap; taps with no listener are ignored.
     */
    public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        this.onCategoryClickListener = onCategoryClickListener;
    }

    private OnCategoryClickListener onCategoryClickListener;

    /**
     * Создаёт список категорий и запрашивает их загрузку
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.job_category_fr, container, false);

        listOfCategories = (ListView)rootView.findViewById(R.id.categories_list);

        listOfCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto the adapter because the list has no header and the
                // footer comes after all items.
                if(onCategoryClickListener != null)
                    onCategoryClickListener.onClick(adapter.getItem(position));
            }
        });

        adapter = new JobCategoriesAdapter(getActivity());

        listOfCategories.setAdapter(adapter);

        // The footer is added with isSelectable false, so it is not treated as a clickable item.
        listOfCategories.addFooterView(getActivity().getLayoutInflater().inflate(
                R.layout.empty_section_fab_view, null, false), null, false);

        // Requests all categories with an empty query as soon as the view is built.
        OnJobSystemSearchEvent ev = new OnJobSystemSearchEvent(12, "");
        eventBus.post(ev);
        return rootView;
    }

    @Subscribe
    public void onSystems(JobSystemFoundEvent ev) {

        // A null or empty result leaves the adapter's current contents in place.
        if(ev.getResult() != null && ev.getResult().size() > 0)
            adapter.setObjects(ev.getResult());
    }

}
