/*
 * Shows a mixed list of two row kinds behind the JobAdapterItem interface: job rows with a check
 * box and a price, and node rows with just a name. getView picks the layout from each item's type.
 * It reuses a recycled view only when its holder has the same type, and otherwise inflates a new
 * one. The check state lives in JobInfoItem, so toggling a box updates the item stored in the
 * box's tag and reports the change and the job to the listener.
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
import com.dalvoto.model.JobInfo;
import com.dalvoto.utils.PricesUtilities;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends BaseAdapter {

	private final Context context;
	private List<JobAdapterItem> objects;
	
	private IOnChangeCheckedItemsListener onChangeCheckedItemsListener;
	
	public JobAdapter(final Context context) {
		this.context = context;
		objects = new ArrayList<JobAdapter.JobAdapterItem>();
	}
	
	public void setOnChangeCheckedItemsListener(final IOnChangeCheckedItemsListener onChangeCheckedItemsListener) {
		this.onChangeCheckedItemsListener = onChangeCheckedItemsListener;
	}
	
	public void setObjects(final List<JobAdapterItem> objects) {
		this.objects = objects == null ? new ArrayList<JobAdapter.JobAdapterItem>() : objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public JobAdapterItem getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0.
		return 0;
	}
	
	/**
	 * Expects convertView to be the layout that matches the item's type. The holder is stored as
	 * the view's tag, and getView reads it back to decide whether the view can be reused.
	 */
	private ViewHolder createHolder(final JobAdapterItem item, View convertView) {
		ViewHolder holder = null;
		switch (item.getType()) {
			case JOB_INFO: 
				holder = new ViewHolderJob();
				((ViewHolderJob)holder).checkBox = (CheckBox)convertView.findViewById(R.id.check_box);
				((ViewHolderJob)holder).textView = (TextView)convertView.findViewById(R.id.name);
				((ViewHolderJob)holder).priceView = (TextView)convertView.findViewById(R.id.price);
				convertView.setTag(holder);
				break;
				
			case JOB_NODE: 
				holder = new ViewHolderNode();
				((ViewHolderNode)holder).textView = (TextView)convertView.findViewById(R.id.node_name);
				convertView.setTag(holder);
				break;
		}
		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JobAdapterItem item = getItem(position);
		
		ViewHolder holder = null;
		// A view with no tag was not built here, so it is treated like a missing view and a new
		// one is inflated.
		if (convertView == null || convertView.getTag() == null) {
			switch (item.getType()) {
				case JOB_INFO:
					// Inflated with a null parent, so the layout_ attributes on the layout's root
					// are not applied against the list.
					convertView = LayoutInflater.from(context).inflate(R.layout.jobs_info_item, null, false);
					break;
				case JOB_NODE:
					convertView = LayoutInflater.from(context).inflate(R.layout.job_node_item, null, false);
					break;
			}
			holder = createHolder(item, convertView);
		}
		else {
			holder = ((ViewHolder)convertView.getTag());
			// A view of the other type cannot be reused. For example, a job item handed a recycled
			// node row gets a newly inflated jobs_info_item.
			if (holder.getType() != item.getType()) {
				switch (item.getType()) {
					case JOB_INFO:
						convertView = LayoutInflater.from(context).inflate(R.layout.jobs_info_item, null, false);
						break;
					case JOB_NODE:
						convertView = LayoutInflater.from(context).inflate(R.layout.job_node_item, null, false);
						break;
				}
				holder = createHolder(item, convertView);
			}
		}
		switch (item.getType()) {
			case JOB_INFO:
				final ViewHolderJob currentHolder = (ViewHolderJob)holder;
				currentHolder.textView.setText(((JobInfoItem)item).getJobInfo().getFullName());
				// The listener is cleared before setChecked, so restoring this item's state does
				// not fire the listener left from the item the view showed before.
				currentHolder.checkBox.setOnCheckedChangeListener(null);
				currentHolder.checkBox.setChecked(((JobInfoItem)item).isChecked());
				currentHolder.priceView.setText(PricesUtilities.convertPriceToString(((JobInfoItem)item).getPrice()));
				// The box's tag always points at the item it currently shows, so the listener
				// below reads the right item after the view is recycled.
				currentHolder.checkBox.setTag(item);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the row toggles the box, which then fires the check listener
						// below.
						final CheckBox checkBox = (CheckBox)v.findViewById(R.id.check_box);
						checkBox.setChecked(!checkBox.isChecked());
					}
				});
				currentHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						final JobInfoItem item = (JobInfoItem)buttonView.getTag();
						// The state is written to the item first, so later redraws show it. The
						// listener hears about both checking and unchecking.
						item.setChecked(isChecked);
						if (onChangeCheckedItemsListener != null) {
							onChangeCheckedItemsListener.onChange(isChecked, item.getJobInfo());
						}
					}
				});
				break;
				
			case JOB_NODE:
				final ViewHolderNode nodeHolder = (ViewHolderNode)holder;
				nodeHolder.textView.setText(((JobNodeItem)item).getName());
				break;
		}
		return convertView;
	}
	
	public enum JobAdapterEnum {
		JOB_INFO, 
		JOB_NODE
	}
	
	public interface JobAdapterItem {
		public JobAdapterEnum getType();
	}
	
	public static class JobInfoItem implements JobAdapterItem {
		private JobInfo jobInfo;
		private double price;
		/**
		 * Items start unchecked.
		 */
		private boolean checked = false;
		
		public JobInfoItem(final JobInfo jobInfo, final double price) {
			this.jobInfo = jobInfo;
			this.price = price;
		}
		
		public double getPrice() {
			return price;
		}
		
		public JobInfo getJobInfo() {
			return jobInfo;
		}
		
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		
		public boolean isChecked() {
			return checked;
		}

		@Override
		public JobAdapterEnum getType() {
			return JobAdapterEnum.JOB_INFO;
		}
	}
	
	public static class JobNodeItem implements JobAdapterItem {
		private String name;
		
		public JobNodeItem(final String name) {
			this.name = name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}

		@Override
		public JobAdapterEnum getType() {
			return JobAdapterEnum.JOB_NODE;
		}
	}
	
	/**
	 * Lets getView tell which layout a recycled view holds by asking its tag for its type.
	 */
	interface ViewHolder {
		public JobAdapterEnum getType();
	}
	
	class ViewHolderJob implements ViewHolder {
		CheckBox checkBox;
		TextView textView;
		TextView priceView;
		
		@Override
		public JobAdapterEnum getType() {
			return JobAdapterEnum.JOB_INFO;
		}
	}
	
	class ViewHolderNode implements ViewHolder {
		TextView textView;

		@Override
		public JobAdapterEnum getType() {
			return JobAdapterEnum.JOB_NODE;
		}
	}
	
	public interface IOnChangeCheckedItemsListener {
		public void onChange(final boolean isChecked, final JobInfo info);
	}

}
