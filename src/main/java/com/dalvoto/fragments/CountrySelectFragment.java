/*
 * Shows a list of countries, lets the user check one and passes the checked country to a listener
 * when the OK button or its label is tapped. The adapter reports each check back through
 * onCountryChange, which keeps the current pick in selectedCountry. onResume either posts a
 * countries request on the inherited eventBus or, if a list was already received, refills the
 * adapter from it. The reply arrives in onCountriesLoaded, which caches the list and hands it to
 * the adapter.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.adapters.CountriesListAdapter;
import com.dalvoto.api.events.request.GetCountriesEvent;
import com.dalvoto.api.events.respond.OnCountriesLoaded;
import com.dalvoto.model.CountryInfo;

import java.util.List;

public class CountrySelectFragment extends AbstractAppFragment implements CountriesListAdapter.OnCountryCheckedListener {

    /**
     * Request identifier sent with each GetCountriesEvent posted by loadCountries.
     */
    private static final int REQUEST_ID = 300;

    private CountriesListAdapter adapter;

    /**
     * Last list received from onCountriesLoaded; null or empty means onResume asks for the list
     * again.
     */
    private List<CountryInfo> countries;

    private CountryInfo selectedCountry;

    private OnConfirmListener confirmListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.countries_list_fr, container, false);
        initButtons(root);

        ListView listView = (ListView) root.findViewById(R.id.countries_list);

        adapter = new CountriesListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setCountryChangeListener(this);
        return root;
    }


    private void initButtons(View root) {
        TextView okText = (TextView) root.findViewById(R.id.fab_label);
        okText.setText(R.string.ok);
        ImageView okButton = (ImageView) root.findViewById(R.id.fab_btn);
        okButton.setImageResource(R.drawable.ic_apply_button);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, tapping only shows a toast; with a pick but no listener
                // set, the tap does nothing.
                if (selectedCountry == null){
                    Toast.makeText(getActivity(), R.string.toast_country_select_fr_text, Toast.LENGTH_SHORT).show();
                } else {
                    if (confirmListener != null){
                        confirmListener.onCountryConfirm(selectedCountry);
                    }
                }
            }
        };
        okButton.setOnClickListener(listener);
        okText.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countries == null || countries.isEmpty()){
            loadCountries();
        } else {
            // The refilled list shows no row checked, so no earlier pick stays selected either.
            selectedCountry = null;
            adapter.setObjects(countries);
        }
    }

    private void loadCountries(){
        GetCountriesEvent event = new GetCountriesEvent(REQUEST_ID);
        eventBus.post(event);
    }
    @Subscribe
    public void onCountriesLoaded(OnCountriesLoaded event) {
        // A null or empty response is stored as is, so the next onResume posts a new request
        // instead of reusing it.
        countries = event.getResponse();
        adapter.setObjects(countries);
    }
    @Override
    public void onCountryChange(CountryInfo countryInfo) {
        this.selectedCountry = countryInfo;
    }

    /**
     * Must be set before the user taps OK, otherwise the confirmed country is dropped.
     */
    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface OnConfirmListener{
        void onCountryConfirm(CountryInfo countryInfo);
    }
}
