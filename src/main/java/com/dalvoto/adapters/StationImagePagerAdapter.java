/*
 * Pager adapter with one page per station image URL. The URL list sets the page count, and each
 * page is inflated showing the stub drawable. Each page is its inflated view, which is why
 * isViewFromObject compares by identity and destroyItem casts the object back to a View.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvoto.R;

import java.util.ArrayList;
import java.util.List;

public class StationImagePagerAdapter extends PagerAdapter {
	
	/**
	 * A copy owned by the adapter; the constructor copies the given list and treats null as empty.
	 */
	private List<String> urls = new ArrayList<String>();
	private Context context;
	private LayoutInflater inflater;
	
	public StationImagePagerAdapter(Context context, LayoutInflater inflater, List<String> urls) {
		if (urls != null) {
			this.urls.addAll(urls);
		}
		this.context = context;
		this.inflater = inflater;
	}
	
	/**
	 * items must be non-null. Notifying lets the pager pick up the new page count.
	 */
	public void addItems(List<String> items) {
		this.urls.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.station_image, null, false);
        
        ((ImageView) v.findViewById(R.id.image)).setImageResource(R.drawable.ic_service_station_stub);
        
        // The same view is returned as the page's key object, which isViewFromObject later matches
        // by identity.
        container.addView(v, 0);
        return v;
    }
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView((View) object);
	}
	
	@Override
	public int getCount() {
		return urls.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
