/*
 * Gives every subclass a navigation drawer whose items come from MenuItemService and whose header
 * shows the stored user profile. onCreate builds the drawer unless setNavigationButton is false by
 * then: menu items first, then the account header, then the item matching the current activity is
 * selected. Tapping an item only records its target class and closes the drawer. onDrawerClosed
 * then starts that class, so navigation waits until the close animation ends. onResume closes the
 * drawer, refreshes the header profile from UserDataManager and reselects the current item, since
 * another screen may have changed either.
 */
package com.dalvoto.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.dalvoto.R;
import com.dalvoto.api.local.MenuItemService;
import com.dalvoto.customview.DrawerProfile;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.MenuElement;
import com.dalvoto.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSlidingActivity extends AbstractActionBarActivity {
    /**
     * Created once in setUpNavigation; setSelection, handleNavigationBtn and onResume all read it.
     */
    private Drawer drawer;
    /**
     * Replaced each time updateAccount runs; updateProfile pushes profile changes into whichever
     * header is current.
     */
    private AccountHeader account;
    private ViewGroup contentFrame;
    /**
     * When false, onCreate skips setUpNavigation, so no drawer or account header is built.
     */
    protected boolean setNavigationButton = true;
    /**
     * Pending navigation target: set by an item click and consumed and cleared in onDrawerClosed,
     * so closing the drawer without a click starts nothing.
     */
    private Class activityClass = null;
    boolean closeWithoutAnimationFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame = (ViewGroup) findViewById(R.id.content);
        if (setNavigationButton)
            setUpNavigation();
    }

    @Override
    protected int provideRootLayout() {
        return R.layout.root_layout_sliding_activity;
    }

    @Override
    protected void setStatusBarPadding(int statusBarHeight) {
        findViewById(R.id.content_tab).setPadding(0, statusBarHeight, 0, 0);
    }

    private void setUpNavigation() {
        DrawerBuilder builder = new DrawerBuilder().withActivity(this)
                .withActionBarDrawerToggle(true)
                .withHeader(R.layout.drawer_header)
                .withTranslucentStatusBar(false)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Hides the soft keyboard so it does not cover the opened drawer; this
                        // only happens when some view has focus, because the window token is taken
                        // from that view.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View focus = getCurrentFocus();
                        if (focus != null)
                            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Navigation runs here rather than in the click listener, so the new
                        // screen starts only after the drawer has finished closing.
                        if (activityClass != null) {
                            Intent intent = new Intent(AbstractSlidingActivity.this, activityClass);
                            // CLEAR_TOP: if the target is already in the back stack, the
                            // activities above it are removed and it is reused instead of stacking
                            // a duplicate.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityWithoutAnimation(intent);
                            // Returning to the timeline through the menu marks it as needing a
                            // refresh.
                            if (activityClass == TimelineActivity.class)
                                UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
                            // Cleared so a later close without an item click does not relaunch the
                            // same screen.
                            activityClass = null;
                        }
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }
                });
        drawer = builder.build();
        drawer.getDrawerLayout().setBackgroundColor(getResources().getColor(R.color.material_drawer_background));
        drawer.setOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(AdapterView<?> adapterView, View view, int i, long l, IDrawerItem iDrawerItem) {
                // Casts on the assumption that every drawer item is a MenuElement; the check below
                // only guards against a null item.
                MenuElement elem = (MenuElement) iDrawerItem;
                if(elem != null){
                    activityClass = elem.getActivityClass();
                    drawer.closeDrawer();
                }
                // Returning false leaves the click unconsumed, so the library's own click handling
                // still runs.
                return false;
            }
        });

        // Order matters: setSelection searches the drawer items, so it must run after
        // buildMenuItems; updateAccount attaches its header to the already built drawer.
        buildMenuItems(drawer, null);
        updateAccount();
        setSelection();
    }

    /**
     * Builds a compact header bound to the drawer, pads it below the status bar and routes clicks
     * on the whole header, the current-account view and the gear icon to startProfile. It then
     * hides the switcher arrow.
     */
    public void updateAccount() {
        AccountHeaderBuilder accountBuilder = new AccountHeaderBuilder().withActivity(this)
                .withAccountHeader(R.layout.material_drawer_compact_header)
                .withHeightPx((int) getResources().getDimension(R.dimen.drawer_account_height))
                .withTranslucentStatusBar(false)
                .withTextColor(getResources().getColor(R.color.material_drawer_dark_primary_text))
                .withSelectionListEnabled(true)
                .withDrawer(drawer);
        // Profiles must be added before build(), because build() creates the header from the
        // builder's state.
        buildAccount(accountBuilder);
        account = accountBuilder.build();

        int statusBarHeight = this.getStatusBarHeight();
        account.getView().setPadding(0, statusBarHeight, 0, 0);
        account.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile();
            }
        });

        account.getView().findViewById(R.id.account_header_drawer_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile();
            }
        });

        account.getView().findViewById(R.id.gear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile();
            }
        });

        TextView drawerName = (TextView)account.getView().findViewById(R.id.account_header_drawer_name);
        TextView drawerEmail = (TextView)account.getView().findViewById(R.id.account_header_drawer_email);
        // getDimensionPixelSize already returns pixels, so the size is applied as PX. For example,
        // a 14sp dimension where one sp is two pixels gives 28; passing 28 as SP would render it
        // at 56 pixels.
        int textSize = getResources().getDimensionPixelSize(R.dimen.drawer_account_text_size);
        drawerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        drawerEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        ((ImageView)account.getView().findViewById(R.id.account_header_drawer_text_switcher)).setVisibility(View.GONE);
    }

    private void startProfile(){
    }

    private void setSelection(){
        // Matches by canonical class name. When the current activity has no menu entry, -1 clears
        // any selection; false keeps the listener from firing, which would otherwise trigger
        // navigation.
        MenuElement selected = getItemUsingClassActivity(getClass().getCanonicalName(), drawer);
        if(selected != null)
            drawer.setSelection(selected, false);
        else
            drawer.setSelection(-1, false);
    }

    /**
     * Toggles the drawer from the toolbar's navigation button.
     */
    protected void handleNavigationBtn() {
        if (drawer.isDrawerOpen())
            drawer.closeDrawer();
        else
            drawer.openDrawer();
    }

    @Override
    protected int provideTitle() {
        return R.string.app_name;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Removes existing items before adding the authorized menu, so a rebuild does not duplicate
     * entries.
     */
    private void buildMenuItems(Drawer drawer, AccountHeaderBuilder accountBuilder ) {
        if (drawer != null)
            drawer.removeAllItems();

        buildAuthorizedMenu();
    }

    private void buildNonAuthorizedMenu() {
        addToDrawer(MenuItemService.getNonAuthorizedMenu());
    }

    public void buildAuthorizedMenu() {
        addToDrawer(MenuItemService.getAuthorizedMenu());
    }

    /**
     * Linear scan that returns the first item whose activity class has the given canonical name,
     * or null when none matches. Items with no activity class are skipped, but every item is still
     * cast to MenuElement.
     */
    private MenuElement getItemUsingClassActivity(String currentActivityName, Drawer drawer) {
        List<IDrawerItem> items = drawer.getDrawerItems();
        for (int i = 0; i < items.size(); i++) {
            MenuElement element = (MenuElement) items.get(i);
            Class activityClass = element.getActivityClass();
            if (activityClass != null) {
                String canonicalName = activityClass.getCanonicalName();
                if (canonicalName.equals(currentActivityName)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Appends items in list order, which becomes their order in the drawer.
     */
    private void addToDrawer(List<IDrawerItem> list) {
        for (IDrawerItem item : list)
            drawer.addItem(item);
    }

    /**
     * Kept so updateProfile can modify this same profile object and push it into the header by its
     * identifier.
     */
    private DrawerProfile drawerProfile;
    /**
     * Does nothing for a null builder. Otherwise it adds exactly one profile, filled from the
     * stored UserProfile when one exists; if none is stored, the fields keep DrawerProfile's
     * defaults.
     */
    public void buildAccount(AccountHeaderBuilder accountBuilder) {
        if (accountBuilder != null) {
            ArrayList<IProfile> profile = new ArrayList<>();
            drawerProfile = new DrawerProfile();
            UserProfile uProfile = UserDataManager.getInstance().getUserProfile();
            if(uProfile!=null) {
                drawerProfile.setName(uProfile.getFirstName());
                drawerProfile.setEmail(uProfile.getLastName());
            }
            profile.add(drawerProfile);
            accountBuilder.withProfiles(profile);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ensures that returning to this activity shows its content and not an open drawer.
        drawer.closeDrawer();
        updateProfile();
        setSelection();
    }

    /**
     * Does nothing until buildAccount has created drawerProfile. After the profile is pushed into
     * the header, the switcher arrow is hidden again and the click listeners are set again on the
     * header views.
     */
    public void updateProfile() {
        if (drawerProfile != null) {
            UserProfile uProfile = UserDataManager.getInstance().getUserProfile();
            if(uProfile!=null) {
                drawerProfile.setName(uProfile.getFirstName());
                drawerProfile.setEmail(uProfile.getLastName());
            }
            account.updateProfileByIdentifier(drawerProfile);
            ((ImageView)account.getView().findViewById(R.id.account_header_drawer_text_switcher)).setVisibility(View.GONE);
            account.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProfile();
                }
            });

            account.getView().findViewById(R.id.account_header_drawer_current).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProfile();
                }
            });
        }
    }
}
