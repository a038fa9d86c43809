/*
 * Presents help entries as an expandable list in which each question is a group with one child row
 * holding its answer. Group rows change background colour and arrow icon with their expanded
 * state. Rows are recycled through holders stored as view tags. setObjects keeps the caller's list
 * and redraws the list.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.HelpPageContent;

import java.util.ArrayList;
import java.util.List;

public class FAQExpandableAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private List<HelpPageContent> objects;
	private final int normalColor;
	private final int expandedColor;
	
	public FAQExpandableAdapter(final Context context) {
		this.context = context;
		objects = new ArrayList<HelpPageContent>();
		// Collapsed rows are transparent, so they show whatever lies behind them.
		normalColor = Color.TRANSPARENT;
		// The expanded colour is read from resources once, when the adapter is built.
		expandedColor = context.getResources().getColor(R.color.cards_main_background);
	}
	
	public void setObjects(final List<HelpPageContent> objects) {
		this.objects = objects == null ? new ArrayList<HelpPageContent>() : objects;
		notifyDataSetChanged();
	}
	
	public List<HelpPageContent> getObjects() {
		return objects;
	}

	@Override
	public int getGroupCount() {
		return objects.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each question has exactly one child. getChild ignores childPosition and returns the
		// answer.
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		return objects.get(groupPosition).getQuestion();
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return objects.get(groupPosition).getAnswer();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0, and hasStableIds returns false to match, since these ids
		// cannot tell rows apart.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpand, View view, ViewGroup viewGroup) {
		final ParentViewHolder holder;
		// A recycled view is assumed to come from this method, with a ParentViewHolder in its tag.
		if (view != null) {
			holder = (ParentViewHolder)view.getTag();
		}
		else {
			view = LayoutInflater.from(context).inflate(R.layout.faq_fr_list_parent_row, viewGroup, false);
			holder = new ParentViewHolder(view);
			view.setTag(holder);
		}
		holder.text.setText(getGroup(groupPosition));
		// Both branches set the colour and the icon, so a recycled row never keeps the previous
		// group's look.
		if (isExpand) {
			view.setBackgroundColor(expandedColor);
			holder.image.setImageResource(R.drawable.ic_arrow_to_hide);
		}
		else {
			view.setBackgroundColor(normalColor);
			holder.image.setImageResource(R.drawable.ic_arrow_to_expand);
		}
		
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View view, ViewGroup viewGroup) {
		final ChildViewHolder holder;
		if (view != null) {
			holder = (ChildViewHolder)view.getTag();
		}
		else {
			view = LayoutInflater.from(context).inflate(R.layout.faq_fr_list_child_row, viewGroup, false);
			holder = new ChildViewHolder(view);
			view.setTag(holder);
		}
		holder.text.setText(getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answer rows are for display only; taps on them are not treated as selections.
		return false;
	}
	
	static class ParentViewHolder {
		private final ImageView image;
		private final TextView text;
		
		public ParentViewHolder(final View view) {
			image = (ImageView)view.findViewById(R.id.faq_fr_list_parent_row_image);
			text = (TextView)view.findViewById(R.id.faq_fr_list_parent_row_text);
		}
	}
	
	static class ChildViewHolder {
		private final TextView text;
		
		public ChildViewHolder(final View view) {
			// The child layout's root must itself be a TextView, because the whole view is cast.
			this.text = (TextView)view;
		}
	}
}
