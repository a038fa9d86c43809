/*
 * Stores a List<String> as a single JSON array string by supplying String as the element type to
 * ListDataPersister; getSingleton hands ORMLite one shared instance.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ListStringPersister extends ListDataPersister<String> {

	private static ListStringPersister instance;

	public static ListStringPersister getSingleton() {
		if (instance == null) {
			instance = new ListStringPersister();
		}
		return instance;
	}

	@Override
	protected Type buildListType() {
		return new TypeToken<List<String>>() {
		}.getType();
	}

}
