/*
 * Supplies JobInfo as the element type to ListDataPersister so a list of JobInfo is stored as one
 * JSON array string; getSingleton hands ORMLite one lazily created instance.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.reflect.TypeToken;
import com.dalvoto.model.JobInfo;

import java.lang.reflect.Type;
import java.util.List;

public class JobInfoShortListPersister extends ListDataPersister<JobInfo> {

	private static ListDataPersister instance;

	public static ListDataPersister getSingleton() {
		if (instance == null) {
			instance = new JobInfoShortListPersister();
		}
		return instance;
	}

	@Override
	protected Type buildListType() {
		return new TypeToken<List<JobInfo>>() {
		}.getType();
	}

}
