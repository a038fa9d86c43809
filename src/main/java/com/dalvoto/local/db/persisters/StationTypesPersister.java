/*
 * Gives ListDataPersister StationType as its element type, so a list of station types is stored as
 * one JSON array string; getSingleton returns one lazily created shared instance.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.reflect.TypeToken;
import com.dalvoto.model.StationType;

import java.lang.reflect.Type;
import java.util.List;

public class StationTypesPersister extends ListDataPersister<StationType> {

	private static StationTypesPersister instance;

	public static StationTypesPersister getSingleton() {
		if (instance == null) {
			instance = new StationTypesPersister();
		}
		return instance;
	}

	@Override
	protected Type buildListType() {
		return new TypeToken<List<StationType>>() {
		}.getType();
	}

}
