/*
 * Shows a fixed set of text labels, one row each, with the label written straight into the row's
 * single text view.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoto.R;

import java.util.List;

/**
 * One row per option label of the toolbar options popup.
 */
public class OptionSectionAdapter extends AbstractListAdapter<String> {

	public OptionSectionAdapter(Context context, List<String> options) {
		super(context);
		// setObjects gets the options here, so the adapter has its rows from creation without a
		// separate call.
		setObjects(options);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, String bean) {
		// Without a recycled row, the row layout is inflated unattached; otherwise the passed row
		// is refilled.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.row_option, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.row_option_text);
		text.setText(bean);
		return convertView;
	}
}
