/*
 * Base list adapter that holds the items and passes each row's item to the subclass's
 * four-argument getView. Changing the list through setObjects, addObjects or clearObjects notifies
 * the attached views.
 */
package com.dalvoto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListAdapter<T> extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<T> objects;
	
	public AbstractListAdapter(final Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.objects = new ArrayList<T>();
	}
	
	public void setObjects(final List<T> objects) {
		// Keeps the caller's list itself rather than a copy, and turns null into an empty list.
		this.objects = objects == null ? new ArrayList<T>() : objects;
		notifyDataSetChanged();
	}
	
	public boolean addObjects(final List<T> objects) {
		boolean result = false;
		// Items are appended only when at least one of them is absent, and then all of them are
		// appended. Holding [a, b], adding [b, c] gives [a, b, b, c] and returns true; adding [a]
		// returns false.
		if (!this.objects.containsAll(objects)) {
			this.objects.addAll(objects);
			result = true;
			notifyDataSetChanged();
		}
		return result;
	}
	
	public void clearObjects() {
		objects.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return objects != null ? objects.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list changes.
		return position;
	}
	
	@Override
	public T getItem(int position) {
		return objects.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final T bean = getItem(position);
		return getView(position, convertView, parent, bean);
	}
	
	public abstract View getView(int position, View convertView, ViewGroup parent, final T bean);
	
	public Context getContext() {
		return context;
	}
	
	public LayoutInflater getInflater() {
		return inflater;
	}
	
	public List<T> getObjects() {
		return objects;
	}
}
