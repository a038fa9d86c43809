/*
 * Empty event that BrandInfoRegistry.putBrands posts after merging brand URLs.
 */
package com.dalvoto.local;

public class OnBrandsUrlsLoadedEvent {
	
	public OnBrandsUrlsLoadedEvent() {}

}
