/*
 * Builds a common screen shell: a root layout whose toolbar carries a custom view with a title, a
 * navigation button, two option icons and an option text, plus a fragment host, a background image
 * and a pop-up option list. Subclasses fill the shell through provide* hooks, which return -1 or 0
 * for "none", and react to taps through handle* hooks that onClick dispatches. onCreate wires the
 * shell and creates the error, progress and background handlers. onResume registers the activity
 * and those handlers on the shared event bus, and onPause unregisters them. The class also counts
 * open screens for the database manager, shows notification dialogs and slides the toolbar in and
 * out.
 */
package com.dalvoto.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.activities.bgmanagement.DefaultBGChangeHandler;
import com.dalvoto.activities.bgmanagement.IBGChangeHandler;
import com.dalvoto.activities.errorhandlers.DefaultErrorHandler;
import com.dalvoto.activities.errorhandlers.IUIErrorHandler;
import com.dalvoto.activities.progresshandler.AbstractProgressController;
import com.dalvoto.activities.progresshandler.DefaultProgressController;
import com.dalvoto.activities.progresshandler.IProgressController;
import com.dalvoto.adapters.OptionSectionAdapter;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.crashcatch.CrashHandler;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.ModalNotificationDialogWrapper;
import com.dalvoto.crouton.NotificationType;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.utils.ViewUtils;

import java.util.List;

@SuppressWarnings("UnusedParameters")
public abstract class AbstractActionBarActivity extends LanguageInjectActivity implements View.OnClickListener {

	/**
	 * Installed as the support action bar in onCreate; its height sets how far showHideActionBar
	 * slides it.
	 */
	protected Toolbar supportActionBar;

	/**
	 * Overlay that holds the option list; onCreate makes a tap anywhere on it hide it.
	 */
	protected ViewGroup optionsSectionContainer;

	protected TextView headerTextView;

	protected ListView optionsSectionListView;

	protected ImageView navigationBtn;

	protected View navigationBtnArea;

	protected ImageView optionBtnFirst;

	protected ImageView optionBtnSecond;

	protected ImageView backgroundHolderView;

	/**
	 * The error, progress and background handlers are created in onCreate and only join the bus
	 * while the screen is resumed.
	 */
	protected IUIErrorHandler errorHandler;

	protected TextView optionText;

	protected IProgressController progressController;

	protected Fragment fragment;

	protected Bus bus;

	protected IBGChangeHandler bgHandler;

	/**
	 * Starts true because the toolbar is visible at first; showHideActionBar animates only when
	 * the requested state differs from this.
	 */
	private boolean actionBarShown = true;

	/**
	 * Records the current bus state, so repeated resume or pause calls neither register nor
	 * unregister twice.
	 */
	protected boolean busRegistered = false;

	private View secondOptButtonContainer;

	/**
	 * When set, this listener gets the first say on back presses, and returning true consumes the
	 * press.
	 */
	protected IOnBackClickListener onBackClickListener;

	/**
	 * The inflated custom toolbar content; subclasses swap children inside it, as the search
	 * screen does.
	 */
	protected ViewGroup toolbarLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root layout has to be set first, because every findViewById below depends on it.
		setContentView(provideRootLayout());
		bus = DalvoToApp.getEventBus();

		// Paired with unregisterScreen in onDestroy.
		DBOperationManager.registerScreen();

		this.supportActionBar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(supportActionBar);
		// Needs the toolbar already installed as the action bar. If getSupportActionBar returns
		// null, the toolbar views stay null.
		initActionBarControl(getLayoutInflater());
		initMainContent();
		// A return of 0 means the subclass supplies no title, so the header keeps its layout
		// default.
		int rTitle = provideTitle();
		if (rTitle != 0) {
			// Because the argument is a String, this calls the overload below rather than
			// Activity.setTitle.
			setTitle(this.getString(rTitle));
		}

		// Has to be assigned before initBGHandler runs, because the default background handler
		// receives this view.
		this.backgroundHolderView = (ImageView) this.buildHolderView();

		errorHandler = this.initUIErrorHandler();

		progressController = this.initProgressController();

		bgHandler = this.initBGHandler();

		//hack to draw status bar
		int h = getStatusBarHeight();

		// Pads the content by the status bar height so it isn't hidden under the translucent
		// status bar; the height is 0 before KitKat, which means no padding.
		setStatusBarPadding(h);

		hackStatusBar();

		// Only on API 19 exactly; on Lollipop and later the transparent status bar color is set in
		// hackStatusBar instead.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) { //PS notice Build.VERSION_CODES.KITKAT was added in API level 19
			SystemBarTintManager tintManager = new SystemBarTintManager(this);

			tintManager.setStatusBarTintEnabled(true);

		}

		this.optionsSectionContainer = (ViewGroup) findViewById(R.id.option_sections_content);
		this.optionsSectionListView = (ListView) findViewById(R.id.option_sections_list_view);

		this.optionsSectionContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});

		// Replaces the process-wide default uncaught exception handler each time one of these
		// activities is created.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

	}

	public TextView getHeaderTextView() {
		return headerTextView;
	}

	protected IBGChangeHandler initBGHandler() {
		return new DefaultBGChangeHandler(this,this.backgroundHolderView, (ImageView)this.findViewById(R.id.over_progress_image));
	}

	/**
	 * Subclasses can override this to use a different view as the background target.
	 */
	protected View buildHolderView() {
		return this.findViewById(R.id.bg_view);
	}

	private boolean isTransparentStatusBarNeeded(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	private void hackStatusBar(){
		if(isTransparentStatusBarNeeded()) { //PS notice Build.VERSION_CODES.KITKAT was added in API level 19
			Window w = getWindow(); // in Activity's onCreate() for instance
			w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Transparent, so the tinted or padded content shows through the status bar.
				w.setStatusBarColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Reads the system "status_bar_height" dimension by name. It returns 0 before KitKat, or when
	 * the lookup gives id 0 because the resource is missing.
	 */
	public int getStatusBarHeight() {
		int h = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// status bar is not drawn under the content before KitKat
		} else {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				h = getResources().getDimensionPixelSize(resourceId);
			}
		}

		return h;
	}

	/**
	 * The root layout must contain a view with the id content, or this throws on the null lookup.
	 */
	protected void setStatusBarPadding(int h) {
		findViewById(R.id.content).setPadding(0,h,0,0);
	}

	protected void initActionBarControl(LayoutInflater inflater){
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			// Zero insets let the custom view span the toolbar's full width.
			this.supportActionBar.setContentInsetsAbsolute(0, 0);

			actionBar.setHomeButtonEnabled(false);

			actionBar.setDisplayShowCustomEnabled(true);

			actionBar.setDisplayShowTitleEnabled(false);

			actionBar.setDisplayUseLogoEnabled(false);

			// Inflated without a parent; the layout params come with setCustomView. The root of
			// the provided layout must be a RelativeLayout, or the cast fails.
			this.toolbarLayout = (RelativeLayout)inflater.inflate(this.provideToolbarContentLayout(), null);

			ActionBar.LayoutParams lParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(this.toolbarLayout, lParams);

			this.headerTextView = (TextView)this.toolbarLayout.findViewById(R.id.toolbar_header);

			this.optionBtnFirst = (ImageView)this.toolbarLayout.findViewById(R.id.option_btn_first);

			this.optionBtnSecond = (ImageView)this.toolbarLayout.findViewById(R.id.option_btn_second);

			this.secondOptButtonContainer = this.toolbarLayout.findViewById(R.id.opt_container_second);

			this.optionText = (TextView)this.toolbarLayout.findViewById(R.id.option_text);

			this.navigationBtn = (ImageView)this.toolbarLayout.findViewById(R.id.navigation_btn);

			this.navigationBtnArea = this.toolbarLayout.findViewById(R.id.navigation_btn_area);

			// -1 means no icon, so the view keeps the visibility set in its layout.
			if (this.provideNavigationIcon() != -1) {
				this.navigationBtn.setVisibility(View.VISIBLE);
				this.navigationBtn.setImageResource(this.provideNavigationIcon());
			}

			if (this.provideOptionFirstBtn() != -1) {
				this.optionBtnFirst.setVisibility(View.VISIBLE);
				this.optionBtnFirst.setImageResource(this.provideOptionFirstBtn());
			}

			if (this.provideOptionSecondBtn() != -1) {
				this.optionBtnSecond.setVisibility(View.VISIBLE);
				this.optionBtnSecond.setImageResource(this.provideOptionSecondBtn());
			}


			this.optionText.setVisibility(this.isShowOptionText() ? View.VISIBLE : View.GONE);
			this.optionText.setText(getOptionText());


			// The whole navigation area is the click target, not just the icon.
			this.navigationBtnArea.setOnClickListener(this);

			this.optionBtnFirst.setOnClickListener(this);

			this.optionText.setOnClickListener(this);

			this.optionBtnSecond.setOnClickListener(this);

			// Both the second icon and its container route to handleMenuOptionSecondBtn, which
			// gives that button a larger tap area.
			this.secondOptButtonContainer.setOnClickListener(this);


		}
	}

	protected void showOptionsSection() {
		this.optionsSectionContainer.setVisibility(View.VISIBLE);
	}

	protected void hideOptionsSection() {
		this.optionsSectionContainer.setVisibility(View.GONE);
	}

	/**
	 * The width call comes after the adapter is attached, so it works from the new items.
	 */
	protected void initOptionSectionItems(List<String> data, AdapterView.OnItemClickListener callback) {
		OptionSectionAdapter adapter = new OptionSectionAdapter(this, data);
		this.optionsSectionListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		ViewUtils.setListViewWidthByContent(this.optionsSectionListView);
		this.optionsSectionListView.setOnItemClickListener(callback);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids not listed fall through to default and are ignored.
		switch (id) {
			case R.id.navigation_btn_area:
				this.handleNavigationBtn();
				break;
			case R.id.opt_container_second:
				this.handleMenuOptionSecondBtn();
				break;
			case R.id.option_btn_first:
				this.handleMenuOptionFirstBtn();
				break;
			case R.id.option_btn_second:
				this.handleMenuOptionSecondBtn();
				break;
			case R.id.option_text:
				this.handleMenuOptionText();
				break;
			default: break;
		}
	}

	protected int provideToolbarContentLayout() {
		return R.layout.custom_toolbar;
	}

	/**
	 * Return a string resource id, or 0 to show no title.
	 */
	abstract protected int provideTitle();


	@Override
	protected void onDestroy() {
		super.onDestroy();

		DBOperationManager.unregisterScreen();
	}

	/**
	 * initProgressController overrides must return an AbstractProgressController subclass, because
	 * onPause casts the result to that type.
	 */
	protected IProgressController initProgressController() {
		return new DefaultProgressController(this);
	}

	protected IUIErrorHandler initUIErrorHandler() {
		return new DefaultErrorHandler(this, getLayoutInflater());
	}

	/**
	 * Does nothing when the toolbar views were not inflated. Otherwise it also makes the header
	 * visible.
	 */
	public void setTitle(String txt) {
		if (this.headerTextView != null) {
			this.headerTextView.setText(txt);

			this.headerTextView.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.registerBus(true);

		if (this.bgHandler != null) {
			// Runs on every resume, so the background follows any change to the current user car
			// made on another screen.
			this.bgHandler.initBg(UserDataManager.getInstance().getCurrentUserCar());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		this.registerBus(false);

		// Hides progress on every pause, so a progress overlay is never left over when the user
		// returns.
		if (this.progressController != null) {
			((AbstractProgressController) this.progressController).hideProgress();
		}

	}

	/**
	 * Re-reads the bus, then acts only when the requested state differs from busRegistered. For
	 * example, onResume after onPause (false to true) registers the activity and its handlers,
	 * while a second onResume with no pause between does nothing.
	 */
	private void registerBus(boolean register) {
		this.bus = DalvoToApp.getEventBus();
		if (register != busRegistered) {
			busRegistered = register;
			if (register) {
				this.bus.register(this);

				//handlers to notify them about events from here
				if (this.errorHandler != null) {
					this.errorHandler.register(this.bus);
				}

				if (this.progressController != null) {
					this.progressController.register(this.bus);
				}

				if (this.bgHandler != null) {
					this.bgHandler.register(this.bus);
				}

			} else {
				this.bus.unregister(this);

				if (this.errorHandler != null) {
					this.errorHandler.unregister(this.bus);
				}

				if (this.progressController != null) {
					this.progressController.unregister(this.bus);
				}

				if (this.bgHandler != null) {
					this.bgHandler.unregister(this.bus);
				}
			}
		}
	}


	/**
	 * May return null, in which case no fragment is inserted.
	 */
	protected abstract Fragment getFragment();



	protected int provideNavigationIcon() {
		return -1;
	}

	protected int provideRootLayout() {
		return R.layout.root_layout;
	}


	/**
	 * CLEAR_TOP closes any activities above the target if it is already in the back stack;
	 * overridePendingTransition(0, 0) suppresses the transition.
	 */
	public void startActivityWithoutAnimation(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}


	protected void initMainContent() {
		fragment = getFragment();

		insertFragment(fragment);
	}

	/**
	 * Replaces whatever is in root_content. The commit is asynchronous, so the fragment isn't
	 * attached when this method returns.
	 */
	protected void insertFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();

			FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.root_content, fragment);

			transaction.commit();
		}
	}


	/**
	 * Joins the messages with CRLF between them and none at the end. For example, ["a","b"] gives
	 * "a\r\nb", and an empty list gives "".
	 */
	private String compileMessages(List<String> values) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < values.size(); i++) {
			sb.append(values.get(i));

			if (i < values.size() - 1) {
				sb.append("\r\n");
			}
		}

		return sb.toString();
	}

	public void showMessageDialog(List<String> messages) {
		String message = this.compileMessages(messages);

		this.showMessageDialog(message, NotificationType.Message);
	}

	public void showMessageDialog(String message, NotificationType type) {
		CroutonDialogProvider.showNotification(this, type, message);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Slides the toolbar up by its own height, or back down, over 200 ms. setFillAfter keeps the
	 * final offset. This is a view animation, so the toolbar's layout space stays reserved.
	 */
	public void showHideActionBar(boolean show) {
		if (this.actionBarShown != show) {
			this.actionBarShown = show;
			TranslateAnimation animation = null;
			if (show) {
				animation = new TranslateAnimation(
						0, 0, -this.supportActionBar.getHeight(), 0);
			} else {
				animation = new TranslateAnimation(
						0, 0, 0, -this.supportActionBar.getHeight());
			}
			animation.setFillAfter(true);
			animation.setDuration(200);
			this.supportActionBar.startAnimation(animation);
		}
	}

	public boolean isActionBarShown() {
		return actionBarShown;
	}

	private ModalNotificationDialogWrapper md;

	/**
	 * Works as a toggle: while a modal is showing, a call hides and drops it without showing the
	 * new message; otherwise it opens a new modal with a Close label.
	 */
	protected void showCroutonModalNotification(String message) {

		if (this.md != null && this.md.isVisible()) {
			this.md.hide();
			this.md = null;

		} else {
			this.md = CroutonDialogProvider.showModalNotification(this, NotificationType.Message, message,
					this.getString(R.string.close),"");

		}
	}

	/**
	 * By default the option text is empty and hidden; subclasses override both methods together.
	 */
	public String getOptionText() {
		return "";
	}

	public boolean isShowOptionText() {
		return false;
	}

	protected int provideOptionFirstBtn() {
		return -1;
	}

	protected int provideOptionSecondBtn() {
		return -1;
	}

	/**
	 * By default this routes through onBackPressed, so the back listener also applies to the
	 * toolbar's navigation button.
	 */
	protected void handleNavigationBtn() {
		this.onBackPressed();
	}

	protected void handleMenuOptionFirstBtn() {

	}

	protected void handleMenuOptionSecondBtn() {

	}

	protected void handleMenuOptionText() {

	}

	/**
	 * Without a listener, or when the listener returns false, the default back behavior runs.
	 */
	@Override
	public void onBackPressed() {
		if (this.onBackClickListener != null) {
			boolean catching = this.onBackClickListener.onBackClick();
			if (!catching) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	public void setOnBackClickListener(IOnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	public interface IOnBackClickListener {

		boolean onBackClick();

	}


	/**
	 * Hides the progress overlay when an API error arrives, if the current layout has one.
	 */
	@Subscribe
	public void onApiError(ApiErrorEvent event) {
		View v = findViewById(R.id.over_progress_container);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Does the same for network-layer errors.
	 */
	@Subscribe
	public void onRetrofitError(RetrofitErrorEvent event) {
		View v = findViewById(R.id.over_progress_container);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

}
