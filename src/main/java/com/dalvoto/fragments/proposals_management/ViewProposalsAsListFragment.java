/*
 * Shows the proposals held by the host ViewPropolalsActivity as a list with a count header, and
 * lets the user sort them from a floating menu. The list is filled only from
 * ProposalsFilteredEvent; sort buttons and closing the menu call applySort on the shared holder.
 * Closing the menu without picking a sort resets the sort to None, which needs sortPreferred to be
 * set before the menu closes. Tapping a row opens ViewOfferActivity with that proposal, and back
 * first closes an open menu. Error events only stop the refresh spinner.
 */
package com.dalvoto.fragments.proposals_management;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.activities.AbstractActionBarActivity;
import com.dalvoto.activities.ViewOfferActivity;
import com.dalvoto.activities.ViewPropolalsActivity;
import com.dalvoto.activities.proposals_memory_management.ProposalsFilteredEvent;
import com.dalvoto.activities.proposals_memory_management.ProposalsListHolder;
import com.dalvoto.activities.proposals_memory_management.SortDir;
import com.dalvoto.activities.proposals_memory_management.SortTypes;
import com.dalvoto.adapters.ProposalsListAdapter;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.customview.floating.FloatingActionMenu;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.model.ProposalInfo;

import java.util.List;

public class ViewProposalsAsListFragment extends AbstractAppFragment
{
    private View rootView;
    private ListView listView;
    private ProposalsListAdapter adapter;
    public static final String COUNT_LABEL = "count_label";
    private ProposalsListHolder proposalsHolder;
    private TextView countLabel;
    private FloatingActionMenu floatMenu;
    /**
     * Set by a sort button just before it closes the menu; the toggle listener reads it, then
     * clears it.
     */
    private boolean sortPreferred = false;
    private SwipeRefreshLayout refreshView;



    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * refreshView is set in onCreateView, so these handlers rely on the view already existing.
     */
    @Subscribe
    public void onApiError(ApiErrorEvent event)
    {
        refreshView.setRefreshing(false);
    }

    @Subscribe
    public void onRetrofitError(RetrofitErrorEvent event)
    {
        refreshView.setRefreshing(false);
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.proposal_list_fr, null);
        refreshView = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);
        View listHeader = inflater.inflate(R.layout.proposals_list_header_v, null, false);
        floatMenu = (FloatingActionMenu) rootView.findViewById(R.id.menu);
        listView = (ListView) rootView.findViewById(R.id.proposals_list);
        // The header goes in before setAdapter, which older platform versions require.
        listView.addHeaderView(listHeader);
        // Both casts need the host to be ViewPropolalsActivity.
        adapter = new ProposalsListAdapter(DalvoToApp.getContext(),
                R.layout.proposal_row_layout_fr, ((ViewPropolalsActivity)getActivity()).getTrackingManager());
        listView.setAdapter(adapter);

        countLabel = (TextView) listHeader.findViewById(R.id.proposals_count_label);
        // The holder does the sorting; this fragment only redraws when a ProposalsFilteredEvent
        // arrives.
        proposalsHolder = ((ViewPropolalsActivity)getActivity()).getProposalsHolder();
        rootView.findViewById(R.id.rate_sort_btn).setOnClickListener(
                new MenuClickListener(SortTypes.ByRating, SortDir.Desc));
        rootView.findViewById(R.id.distance_sort_btn).setOnClickListener(
                new MenuClickListener(SortTypes.ByDistance, SortDir.Asc));
        rootView.findViewById(R.id.price_sort_btn).setOnClickListener(
                new MenuClickListener(SortTypes.ByPrice, SortDir.Asc));

        floatMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // A sort button sets sortPreferred before closing the menu, so this check skips
                // the reset and the chosen sort stays. The flag is then cleared for the next
                // toggle.
                if(!sortPreferred && !opened)
                {
                    proposalsHolder.applySort(SortTypes.None, SortDir.Desc);
                }
                sortPreferred = false;
            }
        });

        adapter.setOnItemClickListener(new ProposalsListAdapter.IOnItemClickListener() {
            @Override
            public void onClick(ProposalInfo info) {
                Intent viewOffer = new Intent(getActivity(), ViewOfferActivity.class);
                Bundle args = new Bundle();
                // The proposal travels as a Serializable extra under the key of_k.
                args.putSerializable("of_k", info);
                viewOffer.putExtras(args);
                startActivity(viewOffer);
            }
        });

        // Returning true means back was used up by closing the open menu; false lets normal back
        // handling go on.
        getActionBarActivity().setOnBackClickListener(new AbstractActionBarActivity.IOnBackClickListener() {
            @Override
            public boolean onBackClick() {
                if(floatMenu.isOpened())
                {
                    floatMenu.close(true);
                    return true;
                }
                 return false;
            }
        });

        return rootView;
    }


    public SwipeRefreshLayout getRefreshView() {
        return refreshView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu always starts closed when the screen comes back.
        floatMenu.close(true);
    }



    @Subscribe
    public void onContentChanged(ProposalsFilteredEvent e)
    {
        // The list is replaced, not merged; getResult must not be null, as size is called on it.
        adapter.clear();
        List<ProposalInfo> infos = e.getResult();
        adapter.addAll(infos);
        adapter.notifyDataSetChanged();
        updateCountLabel(infos.size());
    }


    private void updateCountLabel(int sz)
    {

        // For example 5 shows "5 " followed by the plural form for 5.
        countLabel.setText(sz + " " +
                getActivity().getResources().getQuantityString(R.plurals.offers_plurals, sz));
    }


    /**
     * Each sort button carries a fixed type and direction, set in onCreateView: the highest rating,
     * the nearest and the cheapest first.
     */
    private class MenuClickListener implements View.OnClickListener
    {
        private SortTypes type;
        private SortDir dir;
        private FloatingActionMenu menu;

        public MenuClickListener(SortTypes type, SortDir direction)
        {
            this.type = type;
            this.dir = direction;
        }


        /**
         * The flag is set before close so the toggle listener does not reset the sort, then the
         * chosen sort is applied.
         */
        @Override
        public void onClick(View view)
        {
            sortPreferred = true;
            floatMenu.close(true);
            proposalsHolder.applySort(type, dir);
        }
    }
}
