/*
 * Singleton holding the user's persisted data, each item under its own key through
 * LocalStoringUtilities: session, profile, car, order, country, update timestamps, OBD error codes
 * and flags. initInstance must be called with the event bus before any bus-driven behaviour works.
 * It registers this object and its BrandInfoRegistry, so that login, profile and brand events
 * update the stored data. setCurrentUserCar and onBrandsLoadedEvent post back onto the same bus.
 * Order and car are also cached in fields that are loaded from storage on the first get, while the
 * other getters read storage every time.
 */
package com.dalvoto.local;

import android.os.Handler;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.dalvoto.activities.bgmanagement.OnCarChangedEvent;
import com.dalvoto.api.events.request.OnLoadBrandsImageUrlsEvent;
import com.dalvoto.api.events.respond.BrandsLoadedEvent;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.events.respond.UserAuthorizedEvent;
import com.dalvoto.api.events.respond.UserProfileUpdatedEvent;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.SupportInfo;
import com.dalvoto.model.UserCar;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserSession;
import com.dalvoto.utils.LocalStoringUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDataManager {

	public static final String USER_PROFILE = "dalvoto:user_profile";
	public static final String USER_SESSION = "dalvoto:user_session";
	public static final String USER_LAST_CONFIRM_TIME = "dalvoto:last_confirm_time";
	public static final String USER_COUNT_CONFIRMS_IN_DAY = "dalvoto:count_confirms";
	public static final String LAST_UPDATE_BRANDS = "dalvoto:last_update_brands";
	public static final String LAST_UPDATE_JOBS = "dalvoto:last_update_jobs";
	public static final String LAST_UPDATE_ODB_CODES = "dalvoto:last_update_odb_codes";
	public static final String USER_LAST_TIMELINE_CHECK = "dalvoto:user_last_time_line_check";
	public static final String USER_OBD_ERRORS = "dalvoto:user_obd_errors";
	public static final String USER_LAST_OBD_CHECK = "dalvoto:user_last_obd_check";
	public static final String NEED_UPDATE_TIMELINE = "dalvoto:need_update_timeline";
	public static final String USER_CAR = "dalvoto:user_car";
	public static final String SUPPORT_INFO = "ttonic:supportInfo";
	public static final String USER_ORDER = "dalvoto:user_order";
	private static final String SELECTED_COUNTRY = "dalvoto:selected_country";

	public static final int MAX_CONFIRM_RESEND_COUNT = 9;
	/**
	 * new Handler() binds to the Looper of the thread that first calls getInstance, and
	 * postCarChanged runs on that thread.
	 */
	private final Handler mainHandler = new Handler();
	
	private static UserDataManager instance;
	private BrandInfoRegistry brandsImageRegistry = new BrandInfoRegistry();
	private OrderInfo currentOrderInfo;
	private UserCar currentUserCar;
	
	/**
	 * Reads currentUserCar when it runs, not when it was scheduled, so the event carries the
	 * latest car.
	 */
	private Runnable postCarChanged = new Runnable() {
		@Override
		public void run() {
			eBus.post(new OnCarChangedEvent(currentUserCar));
		}
	};
	
	private Bus eBus;
	
	/**
	 * Writes through to both the field and storage, so getCurrentOrderInfo returns the field
	 * without re-reading storage.
	 */
	public void setCurrentOrderInfo(OrderInfo order) {
		this.currentOrderInfo = order;
		LocalStoringUtilities.storeData(USER_ORDER, order);
	}
	
	public SupportInfo getSupportInfo() {
		return LocalStoringUtilities.getData(SUPPORT_INFO, SupportInfo.class);
	}
	public void setNeedUpdateTimeLineFlag(boolean val) {
		LocalStoringUtilities.storeBool(NEED_UPDATE_TIMELINE, val);
	}
	public boolean isNeedUpdateTimeLine() {
		return LocalStoringUtilities.getBool(NEED_UPDATE_TIMELINE);
	}
	
	public void setCurrentUserCar(UserCar car) {
		currentUserCar = car;
		LocalStoringUtilities.storeData(USER_CAR, currentUserCar);
		
		// Cancelling the pending post before re-posting collapses rapid changes into one event.
		// Example: cars set at 0 ms and 300 ms give a single OnCarChangedEvent at 800 ms, carrying
		// the second car.
		mainHandler.removeCallbacks(postCarChanged);
		mainHandler.postDelayed(postCarChanged, 500L);
		
	
	}
	
	public OrderInfo getCurrentOrderInfo() {
		// If nothing is stored, the field stays null and storage is read again on every call.
		if ( currentOrderInfo == null ) {
			currentOrderInfo = LocalStoringUtilities.getData(USER_ORDER, OrderInfo.class);
		}
		return currentOrderInfo;
	}
	
	public UserCar getCurrentUserCar() {
		if ( currentUserCar == null ) {
			currentUserCar = LocalStoringUtilities.getData(USER_CAR, UserCar.class);		
		}
		return currentUserCar;
	}
	
	/**
	 * Must run before setCurrentUserCar's delayed post or onBrandsLoadedEvent fires, because both
	 * use eBus.
	 */
	public void initInstance(Bus e) {
		this.eBus = e;
		this.eBus.register(this);
		this.eBus.register(brandsImageRegistry);
	}
	

	private UserDataManager() {
	}

	public static UserDataManager getInstance() {
		synchronized (UserDataManager.class) {
			if (instance == null) {
				instance = new UserDataManager();
			}
		}
		return instance;
	}

	/**
	 * Returns the same profile it was given, after storing it.
	 */
	public UserProfile updateUserProfile(UserProfile profile) {		
		setUserProfile(profile);
		return profile;
	}
	
	
	public void setUserProfile( UserProfile profile ) {
		LocalStoringUtilities.storeData(USER_PROFILE, profile);
	}
	
	public UserProfile getUserProfile() {
		return LocalStoringUtilities.getData(USER_PROFILE, UserProfile.class);
	}
	
	public void setUserLastConfirmTime(Date d) {
		LocalStoringUtilities.storeLong(USER_LAST_CONFIRM_TIME, d.getTime());
		
	}
	
	public Date getUserLastConfirmTime() {
		long time = LocalStoringUtilities.getLong(USER_LAST_CONFIRM_TIME);
		// With nothing stored, this returns the current time, unlike the getLastUpdate getters,
		// which return the epoch.
		return time == 0L ? GregorianCalendar.getInstance().getTime() : new Date(time);
	}
	
	public void setUserCountConfirmsInDay(long n) {
		LocalStoringUtilities.storeLong(USER_COUNT_CONFIRMS_IN_DAY, n);
	}
	
	public long getUserCountConfirmsInDay() {
		return LocalStoringUtilities.getLong(USER_COUNT_CONFIRMS_IN_DAY);
	}
	
	public void setLastUpdateJobs(Date d) {
		// Passing null removes the key, so the matching getter then falls back to its default.
		if ( d == null ) {
			LocalStoringUtilities.removeData(LAST_UPDATE_JOBS);
		} else {
			LocalStoringUtilities.storeLong(LAST_UPDATE_JOBS, d.getTime());		
		}
	}
	
	public void setLastUpdateBrands(Date d) {
		if ( d == null ) {
			LocalStoringUtilities.removeData(LAST_UPDATE_BRANDS);			
		} else {
			LocalStoringUtilities.storeLong(LAST_UPDATE_BRANDS, d.getTime());			
		}
	}
	
	public void setLastUpdateOdbCodes(Date d) {
		if ( d == null ) {
			LocalStoringUtilities.removeData(LAST_UPDATE_ODB_CODES);						
		} else {
			LocalStoringUtilities.storeLong(LAST_UPDATE_ODB_CODES, d.getTime());						
		}
	}
	
	
	public Date getLastUpdateBrands() {
		long time = LocalStoringUtilities.getLong(LAST_UPDATE_BRANDS);
		// The epoch default makes never-updated brands look older than any real update time.
		return time == 0L ? new Date(0) : new Date(time);
	}
	
	public Date getLastUpdateJobs() {
		long time = LocalStoringUtilities.getLong(LAST_UPDATE_JOBS);		
		return time == 0L ? new Date(0) : new Date(time);
	}
	
	public Date getLastUpdateOdbCodes() {
		long time = LocalStoringUtilities.getLong(LAST_UPDATE_ODB_CODES);		
		return time == 0L ? new Date(0) : new Date(time);
	}

	public void setLastCheckedTimelineDate(Date d) {
		if ( d == null ) {
			LocalStoringUtilities.removeData(USER_LAST_TIMELINE_CHECK);			
		} else {
			LocalStoringUtilities.storeLong(USER_LAST_TIMELINE_CHECK, d.getTime());
		}
	}
	
	public Date getLastCheckedTimeLineDate() {
		long time = LocalStoringUtilities.getLong(USER_LAST_TIMELINE_CHECK);
		// Returns null when nothing is stored, and a stored 0 also reads back as null.
		return time == 0L ? null : new Date(time);
	}
	

	public void setUserSession(UserSession session) {
		LocalStoringUtilities.storeData(USER_SESSION, session);
	}
	
	public UserSession getUserSession() {
		return LocalStoringUtilities.getData(USER_SESSION, UserSession.class);
	}

// OBD	
	public void setObdErrors(List<String> errors) {
		// The set drops duplicates. Example: ["P0300", "P0300", "P0420"] is stored as two entries.
		Set<String> set = errors == null ? null : new LinkedHashSet<String>(errors);
    	LocalStoringUtilities.storeStringSet(USER_OBD_ERRORS, set);
	}
	
	public ArrayList<String> getObdErrors() {
    	Set<String> resSet = LocalStoringUtilities.getStringSet(USER_OBD_ERRORS);
    	return new ArrayList<String>(resSet);
	}
	
	public void setLastCheckedOBDtime(long timeInMs) {
    	LocalStoringUtilities.storeLong(USER_LAST_OBD_CHECK, timeInMs);
    }

    public long getLastCheckedOBDtime() {
    	return LocalStoringUtilities.getLong(USER_LAST_OBD_CHECK);
    }
	
	///////////////////// EVENT BUS
	@Subscribe public void onUserLoggedIn(UserAuthorizedEvent e) {
		// Each login event overwrites the stored session with the one it carries.
		UserSession session = e.getSession();
		setUserSession(session);
	}
	
	/**
	 * Besides storing the profile, this merges any brand URLs into the registry, which then posts
	 * OnBrandsUrlsLoadedEvent.
	 */
	@Subscribe public void onProfileLoaded(MyProfileLoadedEvent e) {
		UserProfile newProfile = e.getProfile();
		this.updateUserProfile(newProfile);
		Map<String, String> brands = e.getBrandsUrls();
		if ( brands != null ) {
			brandsImageRegistry.putBrands(brands);
		}
	}
	
	@Subscribe public void onProfileUpdated(UserProfileUpdatedEvent e) {
		UserProfile profile = e.getProfile();
		updateUserProfile(profile);
	}
	
	/**
	 * Requests image URLs for the stored profile's car brand IDs, and does nothing when no profile
	 * is stored.
	 */
	@Subscribe public void onBrandsLoadedEvent(BrandsLoadedEvent e) {
		UserProfile profile = getUserProfile();
		if ( profile != null ) {
			OnLoadBrandsImageUrlsEvent loadUrls = new OnLoadBrandsImageUrlsEvent(12113L, profile.getCarBrandIds());
			eBus.post(loadUrls);
		}
	}
	
	public void setCountry(CountryInfo country) {
		LocalStoringUtilities.storeData(SELECTED_COUNTRY, country);
	}
	
	public CountryInfo getCountry() {
		return LocalStoringUtilities.getData(SELECTED_COUNTRY, CountryInfo.class);
	}
	
	/**
	 * Compares the stored country's short name with "ru", ignoring case.
	 */
	public boolean isRussia() {
		CountryInfo countryInfo = getCountry();
		return countryInfo.getShortName().equalsIgnoreCase("ru");
	}
	
}
