/*
 * Builds lists of navigation drawer items: an empty list for users who are not signed in, and four
 * MenuElement entries for signed-in users, each bound to an activity class through
 * withActivityClass. Every entry shares the same selected-background drawable and uses one color
 * resource for both its normal and selected icon color. Each call builds a new list, so callers
 * may change the returned list without affecting later calls.
 */
package com.dalvoto.api.local;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.dalvoto.R;
import com.dalvoto.activities.CountryMenuSelectActivity;
import com.dalvoto.activities.FAQActivity;
import com.dalvoto.activities.ProfileActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.model.MenuElement;

import java.util.ArrayList;
import java.util.List;

public class MenuItemService {
    /**
     * A fresh empty list, so no drawer items are offered before sign-in.
     */
    public static List<IDrawerItem> getNonAuthorizedMenu() {
        return new ArrayList<>();
    }

    /**
     * List order follows the add calls: profile, vehicle, FAQ, then country.
     */
    public static List<IDrawerItem> getAuthorizedMenu() {
        List<IDrawerItem> menu = new ArrayList<>();

        menu.add(new MenuElement()
                .withResSelectedBackground(R.drawable.drawer_selected_background)
                .withActivityClass(ProfileActivity.class)
                .withName(R.string.profile)
                .withIcon(R.drawable.ic_menu_settings)
                .withIconColorRes(R.color.material_drawer_icon_color)
                .withSelectedIconColorRes(R.color.material_drawer_icon_color));

        menu.add(new MenuElement()
                    .withResSelectedBackground(R.drawable.drawer_selected_background)
                    .withActivityClass(TimelineActivity.class)
                    .withName(R.string.vehicle)
                    .withIcon(R.drawable.ic_menu_cars)
                    .withIconColorRes(R.color.material_drawer_icon_color)
                    .withSelectedIconColorRes(R.color.material_drawer_icon_color));

        // The FAQ and country entries take FontAwesome icon enums instead of drawable resource
        // ids, through a different withIcon overload.
        menu.add(new MenuElement()
                .withResSelectedBackground(R.drawable.drawer_selected_background)
                .withActivityClass(FAQActivity.class)
                .withName(R.string.faq)
                .withIcon(FontAwesome.Icon.faw_home)
                .withIconColorRes(R.color.material_drawer_icon_color)
                .withSelectedIconColorRes(R.color.material_drawer_icon_color));

        menu.add(new MenuElement()
                .withResSelectedBackground(R.drawable.drawer_selected_background)
                .withActivityClass(CountryMenuSelectActivity.class)
                .withName(R.string.country)
                .withIcon(FontAwesome.Icon.faw_language)
                .withIconColorRes(R.color.material_drawer_icon_color)
                .withSelectedIconColorRes(R.color.material_drawer_icon_color));

        return menu;
    }
}
