/*
 * Gives ListDataPersister ImageInfo as its element type, so a list of images is saved as one JSON
 * array string; getSingleton returns one lazily created shared instance.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.reflect.TypeToken;
import com.dalvoto.model.ImageInfo;

import java.lang.reflect.Type;
import java.util.List;

public class ListImageInfoPersister extends ListDataPersister<ImageInfo> {

	private static ListImageInfoPersister instance;

	public static ListImageInfoPersister getSingleton() {
		if (instance == null) {
			instance = new ListImageInfoPersister();
		}
		return instance;
	}

	@Override
	protected Type buildListType() {
		return new TypeToken<List<ImageInfo>>() {
		}.getType();
	}

}
