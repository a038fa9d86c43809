/*
 * Lists OBD system rows from a sparse map, built by OBDUtils.categorizeErrors, that links each key
 * to a criticalness value. Each row is styled by the error type that OBDUtils derives from that
 * value. The constructor builds the map from null, and setIssues rebuilds it from a list of issues
 * and then tells the list to redraw. The key is shown as a string resource, and the type picks a
 * white "ok", yellow warning or red stop look.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.OBDComplexInfo;
import com.dalvoto.obd2.OBDUtils;

import java.util.List;

public class OBDSystemAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * setIssues replaces this map with a new one rather than changing it in place.
	 */
	private SparseIntArray array;
	
	public OBDSystemAdapter(Context context) {
		this.context = context;
		// Before any issues arrive, the rows are whatever categorizeErrors yields for a null list.
		array = OBDUtils.categorizeErrors(null);
	}
	
	public void setIssues(List<OBDComplexInfo> codes) {
		array = OBDUtils.categorizeErrors(codes);
		// Without this call the attached list would keep showing the count and rows of the old
		// map.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// SparseIntArray orders positions by ascending key, so rows follow key order, not the
		// order in which keys were added.
		return array.size();
	}
	
	@Override
	public int getViewTypeCount() {
		// Whatever getErrorTypeByCriticalness returns must stay below this count for view
		// recycling to work.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		int criticalNess = array.valueAt(position);
		return OBDUtils.getErrorTypeByCriticalness(criticalNess);
	}
	
	@Override
	public Integer getItem(int position) {
		return array.keyAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.obd_systems_list_row, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		// The Integer key is unboxed to setText(int) and resolved as a string resource.
		holder.name.setText(getItem(position));
		
		// Every branch resets both views for recycled rows; a type that matches no case leaves the
		// row's previous styling in place.
		switch (getItemViewType(position)) {
		case OBDUtils.ALL_IS_OK:
			holder.name.setTextColor(context.getResources().getColor(R.color.design_white));
			holder.image.setVisibility(View.INVISIBLE);
			holder.okText.setVisibility(View.VISIBLE);
			break;
		case OBDUtils.NOT_CRITICAL_ERROR:
			holder.name.setTextColor(context.getResources().getColor(R.color.obd_yellow));
			holder.okText.setVisibility(View.INVISIBLE);
			holder.image.setImageResource(R.drawable.ic_warining);
			holder.image.setVisibility(View.VISIBLE);
			break;
		case OBDUtils.CRITICAL_ERROR:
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
