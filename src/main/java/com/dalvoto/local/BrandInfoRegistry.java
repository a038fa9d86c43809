/*
 * Keeps an in-memory map from brand ID to brand image URL, filled from event-bus events and read
 * through getBrandUrl. Single-brand events add one entry. Bulk events and putBrands merge a whole
 * map, and later values overwrite earlier ones for the same ID. Contents last only as long as the
 * object.
 */
package com.dalvoto.local;

import android.util.Log;

import com.squareup.otto.Subscribe;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.respond.BrandsUrlsLoadedEvent;
import com.dalvoto.api.events.respond.OnBrandByIdEvent;

import java.util.HashMap;
import java.util.Map;

public class BrandInfoRegistry {
	public static final int UPDATE_BRAND_URL = 0x04e8;
	private Map<String, String> brands = new HashMap<String, String>();

	public BrandInfoRegistry() {
		brands = new HashMap<String, String>();
	}
	
	@Subscribe
	public void onBrandInfo(OnBrandByIdEvent ev) {
		if ( ev == null || ev.getBrand() == null ) {
			return;
		}
		// A brand without an image is stored with a null URL.
		String brandUrl = ev.getBrand().getBrandImage() == null ? null : ev.getBrand().getBrandImage().getUrl();
		brands.put(ev.getBrand().getId(), brandUrl);
		Log.e("BRANDS_CACHE", brands.size()+"");
	}
	
	@Subscribe
	public void onBrandsLoadedEvent(BrandsUrlsLoadedEvent event) {
		Map<String, String> brandsUrls = event.getBrandsUrls();
		putBrands(brandsUrls);
		Log.e("BRANDS_CACHE", brands.size()+"");
	}

	public void putBrands(Map<String, String> brandsUrls) {
		if (brandsUrls != null) {
			brands.putAll(brandsUrls);
		}
		// Posted after every call, even when the map is null, so subscribers are told to refresh
		// either way.
		DalvoToApp.getEventBus().post(new OnBrandsUrlsLoadedEvent()); 
	}
	
	public String getBrandUrl(String brandId) {
		Log.e("BRANDS_CACHE", "REQUEST");
		// Returns null both for unknown IDs and for brands stored without an image.
		return brands.get(brandId);
		
	}
}
