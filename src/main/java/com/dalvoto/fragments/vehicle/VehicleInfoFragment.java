/*
 * Shows the user's cars in a swipeable pager, one timeline page per car, with a floating action
 * menu for creating an order, opening ObdActivity or dialing support. When its view is created it
 * posts the device's push token, builds the pager from the profile's car list, selects the car
 * stored in UserDataManager and asks over the event bus for brand image URLs. Replies arrive as
 * Otto events: loaded brand URLs refresh the visible page, and a loaded timeline refreshes the
 * adapter, the title and the stored current car. On resume it asks for a new timeline when
 * UserDataManager's flag or the push extra is set; without a known location it sends one more
 * request on the next location change.
 */
package com.dalvoto.fragments.vehicle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.activities.AbstractActionBarActivity;
import com.dalvoto.activities.AddCarActivity;
import com.dalvoto.activities.CreateOrderActivity;
import com.dalvoto.activities.ObdActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.adapters.VehiclePagerAdapter;
import com.dalvoto.api.events.request.OnLoadBrandsImageUrlsEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.SendPushToken;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.customview.ViewPagerPaginationLayout;
import com.dalvoto.customview.floating.FloatingActionMenu;
import com.dalvoto.customview.floating.FloatingActionMenuContainer;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.fragments.add_car.AddCarFragment;
import com.dalvoto.gcm.GCMRegistrator;
import com.dalvoto.local.OnBrandsUrlsLoadedEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.locations.LocationChangedEvent;
import com.dalvoto.locations.LocationTrackingManager;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.MobileDeviceInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.SupportInfo;
import com.dalvoto.model.TimeLineItem;
import com.dalvoto.model.UserCar;
import com.dalvoto.model.UserProfile;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class VehicleInfoFragment extends AbstractAppFragment implements View.OnClickListener {

	/**
	 * Request id sent with the brand image URL request posted at the end of initData.
	 */
	public static final int LOAD_BRANDS_URLS = 12113;
	/**
	 * Extra key on the activity's intent; its presence makes onResume reload the timeline, and
	 * onLoadOrder removes it once a timeline arrives.
	 */
	public static final String NEED_UPDATE_BY_PUSH = "nubp";
	private ViewPagerPaginationLayout pagerLayout;
	private VehiclePagerAdapter pagerAdapter;
	private View rootView;

	private FloatingActionMenu floatMenu;
	private FloatingActionMenuContainer menuContainer;
	private UserProfile profile;
	private TextView headerTextView;
	/**
	 * Created in onCreate, so it posts to the looper of the thread that ran onCreate; used only to
	 * hide the progress overlay after a delay.
	 */
	private Handler handler;
	private LocationTrackingManager tracker;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a TimelineActivity; any other host makes this cast throw
		// ClassCastException.
		tracker = ((TimelineActivity) getActivity()).getTrackingManager();
		handler = new Handler();
	}

	@Subscribe
	public void onBrandsImagesUpdates(OnBrandsUrlsLoadedEvent ev) {
		if (pagerLayout != null) {

			ViewPager pager = pagerLayout.getPager();
			if (pager != null) {
				int item = pager.getCurrentItem();
				// The index is compared with the adapter's page count.
				if (item >= 0 && item < pagerAdapter.getCount()) {
					// The cast assumes every page the adapter returns is a TimeLineFragment.
					Fragment fragment = pagerAdapter.getFragment(item);
					if (fragment != null) {
						((TimeLineFragment) fragment).updateBrandImage();
					}
				}
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.timeline_fr, container, false);
		pagerLayout = (ViewPagerPaginationLayout) rootView
				.findViewById(R.id.pager);
		// The pagination container is looked up in the activity, not in this fragment's view, so
		// the activity's layout must contain it.
		pagerLayout
				.setPaginationView((ViewGroup) getActivity().findViewById(
						R.id.pagination_container));

		menuContainer = (FloatingActionMenuContainer) rootView.findViewById(R.id.menu_container);
		floatMenu = (FloatingActionMenu) rootView.findViewById(R.id.menu);
		floatMenu.findViewById(R.id.create_order_btn).setOnClickListener(this);
		floatMenu.findViewById(R.id.menu_obd_diagnostic).setOnClickListener(this);
		floatMenu.findViewById(R.id.menu_call_support).setOnClickListener(this);
		menuContainer.setActionMenu(floatMenu);

		profile = UserDataManager.getInstance().getUserProfile();
		headerTextView = getActionBarActivity().getHeaderTextView();
		// While the floating menu is open, back closes it with animation and returns true to
		// consume the press; otherwise returning false lets the activity handle back.
		getActionBarActivity().setOnBackClickListener(
			new AbstractActionBarActivity.IOnBackClickListener() {
				@Override
				public boolean onBackClick() {
					if(floatMenu.isOpened()) {
						floatMenu.close(true);
						return true;
					}
					return false;
				}
			});
		// Sends the ANDROID_ID and the GCM registration id, with request id 12 and the current
		// session, as a SendPushToken event on each view creation.
		MobileDeviceInfo info = new MobileDeviceInfo();
		String deviceId = Settings.Secure.getString(
			getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

		info.setDeviceNumber(deviceId);
		info.setPushToken(GCMRegistrator.getInstance().getRegistrationId(
			getActivity()));
		SendPushToken ev = new SendPushToken(12, info, UserDataManager.getInstance().getUserSession());
		eventBus.post(ev);

		// Runs last because initData uses pagerLayout and profile, which are set above.
		initData();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// All three menu actions are ignored while no page is selected (index -1), including the
		// two that do not use a car.
		if (pagerLayout.getCurrentItemIndex() == -1) {
			return;
		}
		switch (v.getId()) {
			case R.id.create_order_btn:
				OrderInfo orderInfo = new OrderInfo();
				// A fresh OrderInfo becomes the current order, and the selected page's car id goes
				// under "v_i_k" to CreateOrderActivity.
				UserDataManager.getInstance().setCurrentOrderInfo(orderInfo);
				TimeLineFragment fr = (TimeLineFragment) pagerAdapter
						.getItem(pagerLayout.getCurrentItemIndex());
				Intent intent = new Intent(getActivity(),
						CreateOrderActivity.class);
				intent.putExtra("v_i_k", fr
					.getUserCar().getId());
				startActivity(intent);
				break;
			case R.id.menu_call_support:
				SupportInfo sInfo = UserDataManager.getInstance().getSupportInfo();
				// Nothing happens when there is no support info or no phone; ACTION_DIAL only
				// opens a dialer with the number, shown through a chooser.
				if (sInfo != null) {
					String phone = sInfo.getPhone();
					if (phone != null) {
						Intent i = new Intent(Intent.ACTION_DIAL);
						i.setData(Uri.parse("tel:" + phone));
						startActivity(Intent.createChooser(i,
											   DalvoToApp.getContext().getResources().getString(R.string.phone_chooser)));
					}
				}
				break;
			case R.id.menu_obd_diagnostic:
				Intent obdIntent = new Intent(getActivity(), ObdActivity.class);
				startActivity(obdIntent);
				break;
		}

	}

	/**
	 * Opens AddCarActivity for the car on the current page, passing its id under USER_CAR_ID_KEY;
	 * does nothing while no page is selected.
	 */
	public void startEdit() {
		if (pagerLayout.getCurrentItemIndex() == -1) {
			return;
		}
		Intent intent = new Intent(getActivity(), AddCarActivity.class);
		String id = pagerAdapter.getUserCars()
			.get(pagerLayout.getCurrentItemIndex()).car.getId();
		intent.putExtra(AddCarFragment.USER_CAR_ID_KEY, id);
		startActivity(intent);
	}

	@Subscribe
	public void onLoadOrder(TimeLineLoadedEvent ev) {
		// Clearing the flag and the push extra keeps onResume from reloading the same timeline
		// again.
		UserDataManager.getInstance().setNeedUpdateTimeLineFlag(false);
		getActivity().getIntent().removeExtra(NEED_UPDATE_BY_PUSH);

		final List<TimeLineItem> orders = ev.getResult();
		// Only results not served from the cache update the last-checked date.
		if (!ev.isLoadedFromCache()) {
			UserDataManager.getInstance().setLastCheckedTimelineDate(
				GregorianCalendar.getInstance().getTime());
		}

		profile = UserDataManager.getInstance()
			.getUserProfile();
		List<UserCar> cars;
		if (profile == null) {
			cars = new ArrayList<>();
		} else {
			cars = profile.getCarsList();
		}
		if (cars != null) {
			// The adapter is replaced only when its page count differs from the car count; for
			// example, 3 cars against 2 pages gives a new adapter set on the pager, while 3
			// against 3 keeps the adapter and updates its lists. A null car list leaves the
			// adapter unchanged.
			if (pagerAdapter.getCount() != cars.size()) {
				pagerAdapter = new VehiclePagerAdapter(getActivity(),
										getActivity().getSupportFragmentManager(), cars);
				pagerLayout.setAdapter(pagerAdapter);
			}

			pagerAdapter.setUserCars(cars);
			pagerAdapter.setOrders(orders);
		}

		UserCar currentUserCar = UserDataManager.getInstance()
								 .getCurrentUserCar();
		// When the index is in range, the car comes from the adapter item, falling back to the car
		// list at the same index; otherwise the stored current car is kept.
		int pos = pagerLayout.getCurrentItemIndex();

		List<VehiclePagerAdapter.FragmentItem> items = pagerAdapter.getUserCars();
		if (items != null && pos >= 0 && pos < items.size()) {
			currentUserCar = items.get(pos).car;
			if (currentUserCar == null) {
			   	if (cars != null && cars.size() > pos)
					currentUserCar = cars.get(pos);
			}
		 }
		if (currentUserCar != null &&
			  currentUserCar.getRegNumber() != null &&
			  !currentUserCar.getRegNumber().isEmpty()) {
			getActionBarActivity().setTitle(currentUserCar.getRegNumber());
		} else {
			getActionBarActivity().setTitle(getString(R.string.app_name));
		}
		// May store null when neither the adapter nor the stored value has a car.
		UserDataManager.getInstance().setCurrentUserCar(currentUserCar);
		pagerAdapter.notifyDataSetChanged();
		// Hides the progress overlay 300 ms after the data is applied; the overlay is looked up
		// again because the activity may not contain it (or be gone) by then.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View progress = getActivity() == null ? null : getActionBarActivity().findViewById(R.id.over_progress_container);
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
			}
		}, 300);
	}

	/**
	 * Always builds a new adapter from the profile's car list, a profile that is null giving an
	 * empty list, then wires page selection and requests brand image URLs.
	 */
	private void initData() {
		int i = 0;

		if (profile == null) {
			profile = UserDataManager.getInstance().getUserProfile();
		}
		List<UserCar> carsList;
		if (profile == null) {
			carsList = new ArrayList<>();
		} else {
			carsList = profile.getCarsList();
		}

		pagerAdapter = new VehiclePagerAdapter(getActivity(),
			getActivity().getSupportFragmentManager(), carsList);
		pagerLayout.setAdapter(pagerAdapter);
		UserCar currentUserCar = null;
		if (pagerAdapter.getCount() > 0) {
			// use the stored car, otherwise the car at the pager index
			currentUserCar = UserDataManager.getInstance().getCurrentUserCar();

			// With no stored car, the car at the pager's current index is used, falling back to
			// the profile's list when that item's car is null.
			if (currentUserCar == null) {
			   	int pos = pagerLayout.getCurrentItemIndex();
				currentUserCar = pagerAdapter.getUserCars().get(pos).car;
				if (currentUserCar == null) {
					if (carsList != null && carsList.size() > pos)
						currentUserCar = carsList.get(pos);
				}
			 }

			UserDataManager.getInstance().setCurrentUserCar(currentUserCar);
			// Finds the current car's position by id, moves the pager there and sets the title to
			// its reg number or the app name; without a match the pager and the title stay
			// unchanged.
			for (UserCar car : carsList) {
				if (car.getId().equals(
						currentUserCar.getId())) {
					pagerLayout.getPager().setCurrentItem(i);
					if (car.getRegNumber() == null || car.getRegNumber().isEmpty()) {
						getActionBarActivity().setTitle(
							getString(R.string.app_name));
					} else {
						getActionBarActivity().setTitle(car.getRegNumber());
					}
					break;
				}
				++i;
			}
		}
		// Each page selection stores the selected car as current, updates the title and refreshes
		// that page's brand image.
		pagerLayout.getPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// The car is read at the pager layout's index, while the fragment further down
				// uses the position the pager passed in.
				int pos = pagerLayout.getCurrentItemIndex();
				UserCar uCar = pagerAdapter
					.getUserCars().get(pos).car;
				if (uCar == null) {
					if (profile == null) {
						profile = UserDataManager.getInstance().getUserProfile();
					}
					List<UserCar> list;
					if (profile == null) {
						list = null;
					} else {
						list = profile.getCarsList();
					}

					if (list != null && list.size() > pos) {
						uCar = list.get(pos);
					}
				}

				UserDataManager.getInstance()
					.setCurrentUserCar(uCar);

				if (uCar.getRegNumber() == null || uCar.getRegNumber().isEmpty()) {
					getActionBarActivity().setTitle(
						getString(R.string.app_name));
				} else {
					getActionBarActivity().setTitle(uCar.getRegNumber());
				}
				Fragment fr = pagerAdapter.getFragment(position);
				if (fr != null) {
					((TimeLineFragment) fr).updateBrandImage();
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// One brand id per car in list order, duplicates kept; the reply arrives as
		// OnBrandsUrlsLoadedEvent, handled by onBrandsImagesUpdates.
		final List<String> brandsIds = buildBrandsIds();

		final OnLoadBrandsImageUrlsEvent loadUrls = new OnLoadBrandsImageUrlsEvent(
			LOAD_BRANDS_URLS, brandsIds);
		eventBus.post(loadUrls);

		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns an empty list for a null profile, a null car list or an empty one.
	 */
	private List<String> buildBrandsIds() {
		List<String> brandsIds = new ArrayList<>();
		if (profile == null || profile.getCarsList() == null
				|| profile.getCarsList().size() == 0) {
			return brandsIds;
		}
		for (UserCar car : profile.getCarsList()) {
			brandsIds.add(car.getBrandId());
		}
		return brandsIds;
	}

	@Override
	public void onResume() {
		boolean needUpdate = UserDataManager.getInstance()
			.isNeedUpdateTimeLine();
		Intent intent = getActivity().getIntent();
		boolean hasPushExtra = intent.hasExtra(NEED_UPDATE_BY_PUSH);

		// The request is still posted when the location is null; updateOrdersAgain then makes the
		// next location change send a second request with a real location.
		if (needUpdate || hasPushExtra) {
			LocationPoint location = ((TimelineActivity) getActivity())
				.getTrackingManager().getLocation();
			if (location == null) {
				updateOrdersAgain = true;
			}
			requestUpdate(location);
		}


		super.onResume();
		FloatingActionMenu menu =
			(FloatingActionMenu) rootView.findViewById(R.id.menu);
		// Closes the floating menu without animation on every resume.
		menu.close(false);
	}

	private void requestUpdate(LocationPoint location) {
		// Shows the progress overlay that onLoadOrder hides 300 ms after a timeline arrives; the
		// activity's layout must contain it.
		getActionBarActivity().findViewById(R.id.over_progress_container)
			.setVisibility(View.VISIBLE);
		OnLoadTimeLineEvent ev = new OnLoadTimeLineEvent(12,
			UserDataManager.getInstance().getUserSession(), location);
		eventBus.post(ev);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * One-shot flag: set when a timeline was requested without a location and cleared by the first
	 * location change, which posts the follow-up request.
	 */
	private boolean updateOrdersAgain = false;

	@Subscribe
	public void onLocChanged(LocationChangedEvent event) {
		if (updateOrdersAgain) {
			updateOrdersAgain = false;
			OnLoadTimeLineEvent ev = new OnLoadTimeLineEvent(12,
				UserDataManager.getInstance().getUserSession(), new LocationPoint(
					event.getLocation()));
			eventBus.post(ev);
		}
	}

}
