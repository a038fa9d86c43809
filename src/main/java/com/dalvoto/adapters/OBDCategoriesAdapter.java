/*
 * Shows a fixed list of four OBD system categories (powertrain, chassis, body, network) and flags
 * each category that appears in a list of error codes. Construction first seeds every category as
 * unflagged and then marks categories from the first character of each code. Rows read the flag
 * through getItemViewType and show either a white "ok" look or a red stop icon. Each category is a
 * string resource id that serves both as the sparse-array key and as the row text.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.R;

import java.util.ArrayList;
import java.util.List;

public class OBDCategoriesAdapter extends BaseAdapter {

	private static final int ALL_IS_OK = 0;
	private static final int ERROR = 1;
	
	/**
	 * Row order is this insertion order: position i maps to the i-th resource id, which is both
	 * the displayed text and the key into errorCategoriesIndexes.
	 */
	private static final List<Integer> CATEGORIES = new ArrayList<Integer>();
	static {
		CATEGORIES.add(Integer.valueOf(R.string.text_obd_systems_fr_powertrain));
		CATEGORIES.add(Integer.valueOf(R.string.text_obd_systems_fr_chassis));
		CATEGORIES.add(Integer.valueOf(R.string.text_obd_systems_fr_body));
		CATEGORIES.add(Integer.valueOf(R.string.text_obd_systems_fr_network));
	}
	
	private final Context context;
	/**
	 * Keyed by string resource id; an entry becomes true once any code for that category has been
	 * seen.
	 */
	private SparseBooleanArray errorCategoriesIndexes;
	
	public OBDCategoriesAdapter(Context context, List<String> errors) {
		this.context = context;
		// preInit must run before mark, because mark only overwrites entries that the seeding put
		// in place.
		preInit();
		mark(errors);
	}
	
	private void preInit() {
		errorCategoriesIndexes = new SparseBooleanArray();
		for (int i = 0; i < CATEGORIES.size(); ++i) {
			errorCategoriesIndexes.put(CATEGORIES.get(i), false);
		}
	}
	
	/**
	 * Each code must be non-null and non-empty, since its first character is read. Matching is
	 * case-insensitive, so "p0300" and "P0171" both flag powertrain, and other letters match no
	 * case and are skipped. Duplicates just set true again, and a null list leaves every category
	 * false.
	 */
	private void mark(List<String> errors) {
		if (errors != null) {
			for (String error : errors) {
				switch (error.charAt(0)) {
					case 'P':
					case 'p':
						errorCategoriesIndexes.put(R.string.text_obd_systems_fr_powertrain, true);
						break;
					case 'C':
					case 'c':
						errorCategoriesIndexes.put(R.string.text_obd_systems_fr_chassis, true);
						break;
					case 'B':
					case 'b':
						errorCategoriesIndexes.put(R.string.text_obd_systems_fr_body, true);
						break;
					case 'U':
					case 'u':
						errorCategoriesIndexes.put(R.string.text_obd_systems_fr_network, true);
						break;
				}		
			}
		}
	}
	
	@Override
	public int getCount() {
		return CATEGORIES.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType returns only 0 or 1, within the 0..1 range this count allows, so a
		// recycled row is reused for a row of the same state.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		boolean isError = errorCategoriesIndexes.get(getItem(position));
		return isError ? ERROR : ALL_IS_OK;
	}
	
	@Override
	public Integer getItem(int position) {
		return CATEGORIES.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled row already carries the ViewHolder in its tag, which was set when the row was
		// first inflated in the else branch.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.obd_systems_list_row, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		// The Integer is unboxed to setText(int), so the resource id is resolved to its string.
		holder.name.setText(getItem(position));
		
		// Each branch sets the colour and both views' visibility, because a recycled row may still
		// show the other state.
		switch (getItemViewType(position)) {
		case ALL_IS_OK:
			holder.name.setTextColor(context.getResources().getColor(R.color.design_white));
			holder.image.setVisibility(View.INVISIBLE);
			holder.okText.setVisibility(View.VISIBLE);
			break;
		case ERROR:
			holder.name.setTextColor(context.getResources().getColor(R.color.obd_red));
			holder.okText.setVisibility(View.INVISIBLE);
			holder.image.setImageResource(R.drawable.ic_stop);
			holder.image.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Holds the three row views found by id, so the lookups run once per inflated row rather than
	 * on every bind.
	 */
	private static class ViewHolder {
		
		ImageView image;
		TextView name;
		TextView okText;
		
		public ViewHolder(View view) {
			this.image = (ImageView) view.findViewById(R.id.obd_systems_list_row_image);
			this.name = (TextView) view.findViewById(R.id.obd_systems_list_row_name);
			this.okText = (TextView) view.findViewById(R.id.obd_systems_list_row_ok_text);
		}
	}
}
