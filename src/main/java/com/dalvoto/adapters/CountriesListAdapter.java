/*
 * Shows countries as rows with a check box and lets one be selected at a time. setObjects wraps
 * each CountryInfo in a new, unchecked CountryAdapterWrapper. The check state lives in these
 * wrappers, not in the recycled views. Checking a box clears every wrapper, marks the chosen one,
 * tells the listener and redraws the list; clearing a box does nothing.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.CountryInfo;

import java.util.ArrayList;
import java.util.List;

public class CountriesListAdapter extends BaseAdapter {
	
	private OnCountryCheckedListener listener;
	private List<CountryAdapterWrapper> items;
	private final LayoutInflater inflater;
	
	public CountriesListAdapter(final Context context) {
		items  = new ArrayList<CountriesListAdapter.CountryAdapterWrapper>();
		inflater = LayoutInflater.from(context);
	}
	
	public void setObjects(final List<CountryInfo> objects) {
		final List<CountryInfo> list = objects == null ? new ArrayList<CountryInfo>() : objects;
		final List<CountryAdapterWrapper> array = new ArrayList<CountriesListAdapter.CountryAdapterWrapper>();
		for (CountryInfo object : list) {
			// New wrappers are built on each call, so setObjects also resets any selection.
			CountryAdapterWrapper item = new CountryAdapterWrapper();
			item.setCountry(object);
			array.add(item);
		}
		items = array;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CountryAdapterWrapper getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.countries_list_raw, parent,
					false);
			final ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		final CountryAdapterWrapper item = getItem(position);
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// The old listener is removed first, so restoring this row's state on a recycled view does
		// not fire the listener bound to a previous row and change the selection.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(item.isChecked());
		holder.name.setText(item.getCountry().getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a row only ever checks its box. Tapping a row that is already checked
				// fires nothing, because the state does not change.
				holder.checkBox.setChecked(true);
			}
		});
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// When a box is cleared by hand its wrapper stays checked, so the next redraw
				// shows it checked again.
				if (isChecked) {
					// Clearing every wrapper before marking this one keeps a single selection. The
					// redraw that follows clears the box of the row selected before.
					uncheckAll();
					item.setChecked(true);
					if (listener != null) {
						listener.onCountryChange(item.getCountry());
					}
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
	
	private void uncheckAll() {
		for (CountryAdapterWrapper wrapper : items) {
			wrapper.setChecked(false);
		}
	}
	
	public static class CountryAdapterWrapper {
		private boolean checked;
		private CountryInfo country;
		public CountryInfo getCountry() {
			return country;
		}
		public void setCountry(CountryInfo country) {
			this.country = country;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
	
	public void setCountryChangeListener(final OnCountryCheckedListener listener) {
		this.listener = listener;
	}
	
	public interface OnCountryCheckedListener {
		public void onCountryChange(final CountryInfo item);
	}
	
	private static class ViewHolder {
		CheckBox checkBox;
		TextView name;
		
		public ViewHolder(final View view) {
			checkBox = (CheckBox)view.findViewById(R.id.check_box);
			name = (TextView)view.findViewById(R.id.name);
		}
	}

}
