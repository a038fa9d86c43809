/*
 * Shows the jobs that can be added to the current order, with prices, and writes the user's ticks
 * back to that order. onCreateView reads the order from UserDataManager and posts a car-class
 * request for the user's car. onCarClass builds the price calculator and posts the first job
 * search, chosen from searchParent or searchString. onJobs groups the results into adapter rows
 * and marks jobs already in the order or ticked. Either add button runs complete, which rebuilds
 * the order's job list from checkedItems and alreadyJobs, then broadcasts and closes the activity.
 */
package com.dalvoto.fragments.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.adapters.JobAdapter;
import com.dalvoto.api.events.request.GetCarClassByIdEvent;
import com.dalvoto.api.events.request.JobQueryParentType;
import com.dalvoto.api.events.request.OnJobInfoSearchEvent;
import com.dalvoto.api.events.respond.JobInfosFoundEvent;
import com.dalvoto.api.events.respond.OnCarClassByIdEvent;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.utils.JobPriceCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lists the jobs for the current order and lets the user tick them. Ticks are kept in checkedItems
 * and only written back to the order in complete(), when one of the add buttons is pressed.
 */
public class JobsInfoFragment extends AbstractAppFragment
{
    private ListView listOfNodes;
    private JobAdapter adapter;
    private View rootView;
    /**
     * Run on every tick change, before checkedItems is updated, when a caller has set it.
     */
    private Runnable needHideKeyboardCallback;

    /**
     * Must be set before the car-class answer arrives to affect the first search. A non-null value
     * makes searches use ParentIsSystem, and a non-empty one also makes onJobs group by node and
     * insert header rows.
     */
    public void setSearchParent(String searchParent)
    {
        this.searchParent = searchParent;
    }

    /**
     * Read only by onCarClass, and only when searchParent is null.
     */
    public void setSearchString(String searchString)
    {
        this.searchString = searchString;
    }

    private String searchParent;
    private String searchString;
    /**
     * Stays null until a car class arrives; until then onJobs shows an empty list.
     */
    private JobPriceCalculator priceCalculator;
    private OrderInfo orderInfo;
    private List<JobInfo> checkedItems = new ArrayList<>();
    /**
     * Jobs that were shown ticked in some result; complete uses them to know which order jobs may
     * be removed.
     */
    private List<JobInfo> alreadyJobs = new ArrayList<>();
    /**
     * Kept so onJobs can build the calculator if results arrive while priceCalculator is still
     * null.
     */
    private CarClassInfo classInfo;

    public String getSearchParent() {
        return searchParent;
    }

    public String getSearchString() {
        return searchString;
    }

    public JobAdapter getAdapter() {
        return adapter;
    }

    public void setNeedHideKeyboardCallback(Runnable callback)
    {
        needHideKeyboardCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jobs_info_fr,container,false);
        listOfNodes = (ListView)rootView.findViewById(R.id.categories_list);
        adapter = new JobAdapter(getActivity());
        listOfNodes.setAdapter(adapter);
        listOfNodes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
            }
        });
        // The order's job list is made non-null here because onJobs and complete call contains,
        // remove and add on it without a null check.
        orderInfo = UserDataManager.getInstance().getCurrentOrderInfo();
        if(orderInfo.getJobs() == null)
        {
            orderInfo.setJobs(new ArrayList<JobInfo>());
        }
        // checkedItems starts with the order's current jobs so they show as ticked and the label
        // counts them. Later ticks change only this list, not the order.
        checkedItems.addAll(orderInfo.getJobs());
        setCorrectLabel(checkedItems.size());
        listOfNodes.addFooterView(getActivity().getLayoutInflater().inflate(R.layout.empty_section_fab_view,null,false));
        // Both buttons run the same addJobs.
        rootView.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addJobs();
            }
        });
        rootView.findViewById(R.id.fab_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addJobs();
            }
        });


        ((ImageView)rootView.findViewById(R.id.fab_btn)).setImageResource(R.drawable.ic_create_order);
        // The answer arrives in onCarClass, which starts the first search, so the list stays empty
        // until the car class is known.
        GetCarClassByIdEvent ev = new GetCarClassByIdEvent(12,UserDataManager.getInstance().
                getCurrentUserCar().getClassId());
        eventBus.post(ev);
        return rootView;
    }

    private void addJobs()
    {
       // complete must run before the broadcast and finish so the stored order already holds the
       // new job list.
       complete();
        Intent intent = new Intent("add_task_stack");
        getActivity().sendBroadcast(intent);
        getActivity().finish();
    }

    /**
     * Unlike onCarClass, this posts a search even when searchParent and searchString are both
     * null. Results come back through onJobs.
     */
    public void searchForName(String search)
    {
        if(searchParent != null)
        {
            OnJobInfoSearchEvent ev = new OnJobInfoSearchEvent(12, search, searchParent,
                    JobQueryParentType.ParentIsSystem);
            eventBus.post(ev);
        }
        else
        {
            OnJobInfoSearchEvent ev = new OnJobInfoSearchEvent(12,search,null, JobQueryParentType.ParentIsEmpty);
            eventBus.post(ev);
        }
    }


    @Subscribe
    public void onCarClass(OnCarClassByIdEvent ev)
    {
        // Replaced on every car-class answer, so prices follow the latest class.
        priceCalculator = new JobPriceCalculator(ev.getClassInfo());
        classInfo = ev.getClassInfo();
        // searchParent wins over searchString; with a parent the query text is empty. If both are
        // null, no search is posted and the list stays empty.
        if(searchParent != null)
        {
            OnJobInfoSearchEvent event = new OnJobInfoSearchEvent(12, "", searchParent,
                    JobQueryParentType.ParentIsSystem);
            eventBus.post(event);
        }
        else  if(searchString != null)
        {
            OnJobInfoSearchEvent event = new OnJobInfoSearchEvent(12, searchString, null,
                    JobQueryParentType.ParentIsEmpty);
            eventBus.post(event);
        }
    }

    @Subscribe
    public void onJobs(JobInfosFoundEvent ev)
    {
        ArrayList<JobAdapter.JobAdapterItem> array = new ArrayList<>();
        if(priceCalculator == null && classInfo != null)
        {
            priceCalculator = new JobPriceCalculator(classInfo);
        }
        boolean needNode = false;
        // With no result or no calculator, the array stays empty and the adapter below is cleared.
        if(ev.getResult() != null && priceCalculator != null)
        {
            HashMap<String, List<JobInfo>> hashMap;
            // A non-null but empty searchParent still searches with ParentIsSystem but falls to
            // grouping by system here, with no header rows.
            if(searchParent != null && !searchParent.isEmpty()) {
                 hashMap = groupBy(true,false,ev.getResult());
                needNode = true;
            }
            else
            {
                 hashMap = groupBy(false,true,ev.getResult());
            }

            JobAdapter.JobNodeItem nodeItem = null;
            // HashMap iteration order is unspecified, so the order of groups on screen is not
            // fixed; jobs inside a group keep their result order.
            Iterator<Map.Entry<String, List<JobInfo>>> it = hashMap.entrySet().iterator();
            while(it.hasNext())
            {
                List<JobInfo> infoList = it.next().getValue();

                if(infoList != null) {
                    for (JobInfo info : infoList) {
                        if (needNode) {
                            // The renaming happens after groupBy, so jobs with empty node names
                            // share one group but get headers named after their systems.
                            if (info.getjNode().getName().isEmpty()) {
                                info.getjNode().setName(info.getjSystem().getName());
                            }
                            // A header is added whenever the name differs from the previous row's.
                            // nodeItem carries across groups, so for names A, A, B the rows are
                            // header A, job, job, header B, job.
                            if (nodeItem == null || !nodeItem.getName().equals(info.getjNode().getName())) {
                                nodeItem = new JobAdapter.JobNodeItem(info.getjNode().getName());
                                array.add(nodeItem);
                            }
                        }

                        JobAdapter.JobInfoItem item = new JobAdapter.JobInfoItem(info,
                                priceCalculator.calculatePrice(info));
                        // A job in both the order and checkedItems is added to alreadyJobs twice.
                        // alreadyJobs grows with every result and is only read in complete.
                        if(orderInfo.getJobs().contains(info))
                        {
                            alreadyJobs.add(info);
                            item.setChecked(true);
                        }
                        if(checkedItems.contains(info))
                        {
                            alreadyJobs.add(info);
                            item.setChecked(true);
                        }
                        array.add(item);

                    }

                }
            }
        }
        // Each result replaces all rows and the listener, so earlier ticks survive only in
        // checkedItems.
        adapter.setObjects(array);
        adapter.setOnChangeCheckedItemsListener(new JobAdapter.IOnChangeCheckedItemsListener() {
            @Override
            public void onChange(boolean isChecked,JobInfo item)
            {
                if(needHideKeyboardCallback != null)
                {
                    needHideKeyboardCallback.run();
                }

                // Unticking removes only the first equal entry from checkedItems.
                if(isChecked) {
                    checkedItems.add(item);
                }
                else
                {
                    checkedItems.remove(item);
                }
                setCorrectLabel(checkedItems.size());

            }
        });
    }

    /**
     * Groups by node name when hasNode is true, otherwise by system name. Example: jobs with nodes
     * A, B, A give {A: [j1, j3], B: [j2]}; empty input gives an empty map.
     */
    HashMap<String, List<JobInfo>> groupBy(boolean hasNode, boolean hasSystem, List<JobInfo> in)
    {
        HashMap<String, List<JobInfo>> out = new HashMap<>();
        if(hasNode) {
            for (JobInfo info : in) {
                if (!out.containsKey(info.getjNode().getName())) {
                    List<JobInfo> items = new ArrayList<JobInfo>();
                    items.add(info);
                    out.put(info.getjNode().getName(), items);
                } else {
                    out.get(info.getjNode().getName()).add(info);
                }
            }
        }
        else
        {
            for (JobInfo info : in) {
                if (!out.containsKey(info.getjSystem().getName())) {
                    List<JobInfo> items = new ArrayList<JobInfo>();
                    items.add(info);
                    out.put(info.getjSystem().getName(), items);
                } else {
                    out.get(info.getjSystem().getName()).add(info);
                }
            }
        }

        return out;
    }

    /**
     * First removes from the order each job once shown ticked that is no longer in checkedItems,
     * then appends every non-null ticked job the order lacks. Example: order [x, y], both shown,
     * user unticks y and ticks z: the order becomes [x, z]. Order jobs never shown are kept.
     */
    private void complete()
    {
        List<JobInfo> jobs = orderInfo.getJobs();
        for(JobInfo info : alreadyJobs)
        {
            if(!checkedItems.contains(info)) {
                jobs.remove(info);
            }
        }


        for(JobInfo info : checkedItems)
        {
            if(!jobs.contains(info) && info != null)
            {
                jobs.add(info);
            }
        }
        // Stores the changed order back so other screens read the new job list.
        UserDataManager.getInstance().setCurrentOrderInfo(orderInfo);
    }

    /**
     * Needs rootView, so it can run only after onCreateView has inflated it. Zero shows the plain
     * add_task text; otherwise the plural for the count is picked and the count is put into it,
     * for example 3 picks the form for 3 with "3" inserted.
     */
    private void setCorrectLabel(int count)
    {
        TextView v = (TextView)rootView.findViewById(R.id.fab_label);
        if(count == 0)
        {
            v.setText(getString(R.string.add_task));
        }
        else {
            v.setText(String.format(getResources().getQuantityString(R.plurals.add_task_plurals, count)
                    , String.valueOf(count)));
        }
    }
}
