/*
 * Spinner adapter whose items are either a hint or a normal choice. The closed spinner shows the
 * selected item with no padding, in gray for a hint and in white otherwise. The drop-down list
 * hides hint items and pads the entries from two dimension resources, giving the last entry extra
 * bottom space.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.customview.styled.SpinnerAdapter;

import java.util.List;

public class SpinnerHintAdpater extends SpinnerAdapter<SpinnerHintAdpater.SpinnerHintItem> {
	
	/**
	 * margin is used as the left and top padding of drop-down entries, and botMargin as the bottom
	 * padding of the last entry.
	 */
	private int margin;
	private int botMargin;

	public static class SpinnerHintItem {
		
		public static enum TYPE {
			HINT,
			NORMAL
		}
		
		String text;
		/**
		 * The one-argument constructor leaves items NORMAL.
		 */
		TYPE type = TYPE.NORMAL;
		
		public SpinnerHintItem(String text) {
			this.text = text;
		}
		
		public SpinnerHintItem(String text, TYPE type) {
			this.text = text;
			this.type = type;
		}
		
		@Override
		public String toString() {
			// Returns the item's label, which getDropDownView writes into each entry.
			return text;
		}
		
		public void setType(TYPE type) {
			this.type = type;
		}
		
		public TYPE getType() {
			return type;
		}
	};
	
	public SpinnerHintAdpater(Context context, int resource, List<SpinnerHintItem> objects) {
		super(context, resource, objects);
		
		// getDimension returns pixels as a float, and the cast truncates it, so 10.5 becomes 10.
		margin = (int) context.getResources().getDimension(R.dimen.spinner_margin);
		botMargin = (int) context.getResources().getDimension(R.dimen.spinner_margin_bot);
	}
	
	public SpinnerHintAdpater(Context context, int styleRes, int resource, List<SpinnerHintItem> objects) {
		super(context, styleRes, resource, objects);

		margin = (int) context.getResources().getDimension(R.dimen.spinner_margin);
		botMargin = (int) context.getResources().getDimension(R.dimen.spinner_margin_bot);
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This assumes the base view is a TextView; padding is cleared on every bind so recycled
		// views do not keep drop-down padding.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setPadding(0, 0, 0, 0);
		
		if (getItem(position).getType() == SpinnerHintItem.TYPE.HINT) {
			view.setTextColor(getContext().getResources().getColor(R.color.design_gray));
		} else {
			view.setTextColor(Color.WHITE);
		}
		
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call inflates a new platform drop-down item.
		TextView view = (TextView) View.inflate(getContext(), android.R.layout.simple_spinner_dropdown_item, null);
		
		// Positions 0 and 1 get no top padding. With 5 items, position 4 gets (margin, margin, 0,
		// botMargin) and positions 2 and 3 get (margin, margin, 0, 0). With only 2 items, position
		// 1 takes the first branch and gets no bottom padding.
		if (position <= 1) {
			view.setPadding(margin, 0, 0, 0);
		} else if (position == getCount() - 1) {
			view.setPadding(margin, margin, 0, botMargin);
		} else {
			view.setPadding(margin, margin, 0, 0);
		}
		
		// A hint entry still gets its text but is GONE, so it cannot be picked from the list.
		if (getItem(position).getType() == SpinnerHintItem.TYPE.HINT) {
			view.setText(getItem(position).toString());
			view.setVisibility(View.GONE);
		} else {
			view.setText(getItem(position).toString());
			view.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
}
