/*
 * Modal dialog with one checkbox row per station type, checked when the type is in the selected
 * list. Toggling a box adds or removes that type from the list in place. The positive-button
 * handler then reads that list through getSelected.
 */
package com.dalvoto.crouton;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.model.StationType;

import java.util.List;

public class StationsTypeSelectionDialogWrapper extends ModalNotificationDialogWrapper{

	private final LayoutInflater inflater;
	private List<StationType> selected;

	public StationsTypeSelectionDialogWrapper(Activity activity, int duration) {
		super(activity, duration);
		// Assigned after super returns, so it is not yet set while the base constructor inflates
		// the layout.
		inflater  = activity.getLayoutInflater();
	}

	public List<StationType> getSelected() {
		return selected;
	}

	public void setSelected(List<StationType> selected) {
		this.selected = selected;
	}
	
	@Override
	protected void initContent() {
		// Rows are built again on each show, so the ones of an earlier show are removed first.
		LinearLayout checkgroup = (LinearLayout) rootView.findViewById(R.id.checkgroup);
		checkgroup.removeAllViews();
		final StationType[] values = StationType.values();
		for (final StationType t : values) {
			View v = inflater.inflate(R.layout.check_box_title_view,null,false);
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
			// selected must be set non-null before show, and the rows reflect its contents at that
			// moment.
			checkBox.setChecked(selected.contains(t));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Modifies the list given to setSelected itself, so the caller's list
						// changes too, and that list must be mutable.
						selected.add(t);
					} else {
						selected.remove(t);
					}
				}
			});
			TextView textView = (TextView) v.findViewById(R.id.text);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the label clicks its sibling checkbox, which fires the change
					// listener above.
					CheckBox rowCheckBox = (CheckBox) ((View)v.getParent()).findViewById(R.id.check_box);
					rowCheckBox.performClick();
				}
			});
			textView.setText(t.getResId());
			checkgroup.addView(v);
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.stations_type_selection_popup_view;
	}

	
}
