/*
 * Fills one list row per CarModelInfo with the model's name, reusing a recycled row when one is
 * passed and inflating the row layout otherwise.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.CarModelInfo;

/**
 * One row per car model of the chosen brand, showing the model name.
 */
public class ModelsListAdapter extends AbstractListAdapter<CarModelInfo> {

	public ModelsListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, CarModelInfo bean) {
		// A null convertView means there is no row to recycle; passing false leaves attaching the
		// new row to the list itself.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.row_model, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.row_model_name);
		name.setText(bean.getName());
		return convertView;
	}
}
