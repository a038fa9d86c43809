package com.dalvoto.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.JobSystemInfo;

/**
 * One row per job category (a car system of the jobs catalogue), showing its name.
 */
public class JobCategoriesAdapter extends AbstractListAdapter<JobSystemInfo> {

	public JobCategoriesAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, JobSystemInfo bean) {
		// Only a new row is inflated; a recycled row keeps its views, so every field shown must be
		// set here on each call.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.row_job_category, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.row_job_category_name);
		name.setText(bean.getName());
		return convertView;
	}
}
