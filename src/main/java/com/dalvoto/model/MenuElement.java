/*
 * Navigation drawer entry built on MaterialDrawer's PrimaryDrawerItem that also remembers which
 * activity it opens. Each time the library binds its view, convertView resizes the label, centres
 * the icon and sets the row height. When one is configured, it also adds a background that shows
 * only in the activated state.
 */
package com.dalvoto.model;

import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.util.UIUtils;
import com.dalvoto.R;

/**
 * basic element of menu
 */
public class MenuElement extends PrimaryDrawerItem {
    private Class activityClass;
    int resSelectedBackground;

    public MenuElement() {

        // Uses the object's hash code as the drawer identifier, so each new item gets an id
        // without the caller assigning one.
        setIdentifier(hashCode());
    }

    public MenuElement withResSelectedBackground(int resSelectedBackground) {
        this.resSelectedBackground = resSelectedBackground;
        return this;
    }

    @Override
    public View convertView(LayoutInflater inflater, View convertView, ViewGroup parent) {

        final View view = super.convertView(inflater, convertView, parent);// create the maincontainer

        ((TextView) view.findViewById(R.id.name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(R.dimen.menu_text_size));
        // The cast requires the icon's parent in the library's item layout to be a RelativeLayout.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.icon).getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Zero means no selected background was set; once one is set, the view shows that drawable
        // only while activated and no background in other states.
        if (resSelectedBackground != 0) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_activated},
                    view.getContext().getResources().getDrawable(resSelectedBackground));
            UIUtils.setBackground(view, states);
        }

        view.getLayoutParams().height = view.getContext().getResources()
                .getDimensionPixelSize(R.dimen.drawer_item_height);
        view.requestLayout();

        return view;
    }

    public Class getActivityClass() {
        return activityClass;
    }

    public MenuElement withActivityClass(Class activityClass) {
        this.activityClass = activityClass;
        return this;
    }

}
