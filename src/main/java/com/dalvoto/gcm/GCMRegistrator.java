/*
 * Obtains and caches a Google Cloud Messaging registration ID for the device. registerInBackground
 * first asks getRegistrationId for a usable cached ID. Only when that comes back empty does it
 * call register with the sender ID taken from resources, and then storeRegistrationId saves the
 * new ID together with the app version code and the current time. getRegistrationId treats a
 * stored ID as missing when the version code differs or the saved time is more than REREG_CONST
 * milliseconds old, which forces a new registration on the next call.
 */
package com.dalvoto.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvoto.R;

public class GCMRegistrator {
	public static final String REGISTRATION_PROPERTY = "dalvoto:gcm:reg";
	public static final String REGISTRATION_TIMESTAMP = "dalvoto:gcm:timestamp";
	private static final String PROPERTY_APP_VERSION = "dalvoto:gcm:appVersion";

	/**
	 * Maximum age of a stored registration, in milliseconds, compared against
	 * System.currentTimeMillis() differences in getRegistrationId.
	 */
	public static final long REREG_CONST = 2592000000L;
	private static GCMRegistrator registrator;
	public static final String GCM = "GCM";
	/**
	 * Created lazily on the first registration attempt and then reused by the singleton.
	 */
	GoogleCloudMessaging gcm;
	
	private GCMRegistrator() {
		
	}
	public static GCMRegistrator getInstance() {
		synchronized(GCMRegistrator.class) {
			if ( registrator == null )
				registrator = new GCMRegistrator();
		}
		return registrator;
	}
	
	/**
	 * Returns 0 when a usable ID is already cached or registration succeeds, and 1 when anything
	 * inside the try throws. Nothing is stored on failure, so the next call tries again. register
	 * is a blocking network call.
	 */
	public int registerInBackground(final Context ctx) {
		int errorCode = 0;
		String SENDER_ID = ctx.getResources().getString(R.string.sender_id);
		String reg = getRegistrationId(ctx);
		if ( reg.isEmpty()) {
			try {
				if ( gcm == null ) {
					gcm = GoogleCloudMessaging.getInstance(ctx);	
				}
				String regid = gcm.register(SENDER_ID);
				Log.i(GCM, "Device registered");
				storeRegistrationId(ctx, regid);
			} catch (Exception ex) {
				Log.e(GCM, "Error :" + ex.getMessage());
				errorCode = 1;
			}
		}
		return errorCode;
	}
	
	private void storeRegistrationId(Context ctx, String regId) {
		final SharedPreferences prefs = getGCMPreferences(ctx);
		int appVersion = getAppVersion(ctx);
		Log.i(GCM, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REGISTRATION_PROPERTY, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putLong(REGISTRATION_TIMESTAMP, System.currentTimeMillis());
		editor.commit();
	}
	
	public String getRegistrationId(Context ctx) {
		SharedPreferences prefs = getGCMPreferences(ctx);
		String registrationId = prefs.getString(REGISTRATION_PROPERTY, "");
		if (registrationId.isEmpty()) {
			Log.i(GCM, "Registration not found.");
			registrationId = "";
		} else {
			// The Integer.MIN_VALUE default makes an entry saved without a version count as a
			// version change.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(ctx);
			if (registeredVersion != currentVersion) {
				Log.i(GCM, "App version changed.");
				registrationId = "";
			} else {
				long registeredTime = prefs.getLong(REGISTRATION_TIMESTAMP, 0);
				long curr = System.currentTimeMillis();
				// Example: saved at time T, checked at T + REREG_CONST + 1, so the gap exceeds the
				// limit and the ID is dropped. A missing timestamp defaults to 0, so the gap
				// equals the current clock value.
				if (curr - registeredTime > REREG_CONST) {
					Log.i(GCM, "It is possible obsoleted.");
					registrationId = "";
				}
			}
		}
		return registrationId;
	}	

	private SharedPreferences getGCMPreferences(Context ctx) {
		// The preference file shares its name with the ID key, and all three registration values
		// live in it.
		return ctx.getSharedPreferences(REGISTRATION_PROPERTY, Context.MODE_PRIVATE);
	}
	
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
