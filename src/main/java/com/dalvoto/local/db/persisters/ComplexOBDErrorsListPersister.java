/*
 * Gives ListDataPersister OBDComplexInfo as its element type, so a list of them is stored as one
 * JSON array string.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.reflect.TypeToken;
import com.dalvoto.model.OBDComplexInfo;

import java.lang.reflect.Type;
import java.util.List;

public class ComplexOBDErrorsListPersister extends
		ListDataPersister<OBDComplexInfo> {

	private static ComplexOBDErrorsListPersister instance;

	public static ComplexOBDErrorsListPersister getSingleton() {
		if (instance == null) {
			instance = new ComplexOBDErrorsListPersister();
		}
		return instance;
	}

	@Override
	protected Type buildListType() {
		// The anonymous TypeToken subclass keeps the List<OBDComplexInfo> type argument that
		// erasure would otherwise drop, so Gson builds OBDComplexInfo elements.
		return new TypeToken<List<OBDComplexInfo>>() {
		}.getType();
	}

}
