/*
 * Renders one row per OBDComplexInfo held by AbstractListAdapter, labels it with the info's name
 * and styles it by the attached issue. A missing issue means ok, a criticalness below 3 shows a
 * yellow warning, and 3 or more shows a red stop icon.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.OBDComplexInfo;
import com.dalvoto.model.OBDIssue;

public class ObdSystemsAdapter extends AbstractListAdapter<OBDComplexInfo> {

	public static final int ALL_IS_OK = 0;
	public static final int NOT_CRITICAL_ERROR = 1;
	public static final int CRITICAL_ERROR = 2;
	
	public ObdSystemsAdapter(Context context) {
		super(context);
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Each item must be non-null because getIssue is called on it. Example: criticalness 2 gives
	 * NOT_CRITICAL_ERROR (1), and criticalness 3 gives CRITICAL_ERROR (2).
	 */
	@Override
	public int getItemViewType(int position) {
		OBDComplexInfo info = getItem(position);
		OBDIssue issue = info.getIssue();
		
		return issue == null 
				? ALL_IS_OK 
				: issue.getCriticalness() < 3 
						? NOT_CRITICAL_ERROR
						: CRITICAL_ERROR;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent, OBDComplexInfo bean) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = getInflater().inflate(R.layout.obd_systems_list_row, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		// getInfo() must return a non-null value for the name lookup.
		holder.name.setText(bean.getInfo().getName());
		
		// Each branch resets the colour and both views' visibility, so a recycled row does not
		// keep another state's look.
		switch (getItemViewType(position)) {
		case ALL_IS_OK:
			holder.name.setTextColor(getContext().getResources().getColor(R.color.design_white));
			holder.image.setVisibility(View.INVISIBLE);
			holder.okText.setVisibility(View.VISIBLE);
			break;
		case NOT_CRITICAL_ERROR:
			holder.name.setTextColor(getContext().getResources().getColor(R.color.obd_yellow));
			holder.okText.setVisibility(View.INVISIBLE);
			holder.image.setImageResource(R.drawable.ic_warining);
			holder.image.setVisibility(View.VISIBLE);
			break;
		case CRITICAL_ERROR:
			holder.name.setTextColor(getContext().getResources().getColor(R.color.obd_red));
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
