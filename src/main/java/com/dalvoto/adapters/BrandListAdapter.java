/*
 * Fills one list row per BrandInfo with the brand's name, inflating the row layout only when no
 * recycled row is passed in.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.BrandInfo;

/**
 * One row per car brand, showing the brand name.
 */
public class BrandListAdapter extends AbstractListAdapter<BrandInfo> {

	public BrandListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, BrandInfo bean) {
		// A null convertView means there is no row to recycle; passing false leaves attaching the
		// new row to the list itself.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.row_brand, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.row_brand_name);
		name.setText(bean.getName());
		return convertView;
	}
}
