/*
 * Supplies RepairParts as the element type to ListDataPersister so a list of parts is kept as one
 * JSON array string; getSingleton returns one lazily created instance.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.reflect.TypeToken;
import com.dalvoto.model.RepairParts;

import java.lang.reflect.Type;
import java.util.List;

public class RepairPartsListPersister extends ListDataPersister<RepairParts> {

	private static RepairPartsListPersister instance;

	public static RepairPartsListPersister getSingleton() {
		if (instance == null) {
			instance = new RepairPartsListPersister();
		}
		return instance;
	}

	@Override
	protected Type buildListType() {
		return new TypeToken<List<RepairParts>>() {
		}.getType();
	}

}
