/*
 * Base for columns that hold a whole list as one JSON string: each subclass names the element type
 * through buildListType, and every conversion here passes that Type to Gson so elements come back
 * as the right class rather than generic maps.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.support.DatabaseResults;
import com.dalvoto.gson.GsonUtilities;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public abstract class ListDataPersister<T> extends StringType {

	private final Gson gson;
	private Type listType;

	/**
	 * buildListType runs while this constructor executes, before subclass fields are set, so
	 * overrides must build the Type without instance state.
	 */
	protected ListDataPersister() {
		super(SqlType.STRING);
		buildListType();
		gson = GsonUtilities.getGson();
		this.listType = buildListType();

	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		List<T> entity = (List<T>) javaObject;
		return entity == null ? null : gson.toJson(entity);
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
			int columnPos) {
		List<T> result;
		// Any List passes through without its elements being checked; a String is parsed with
		// listType, and null or other types give null.
		if (sqlArg == null)
			result = null;
		else if (sqlArg instanceof List)
			result = (List<T>) sqlArg;
		else if (sqlArg instanceof String) {
			String stringInstance = (String) sqlArg;
			result = gson.fromJson(stringInstance, listType);
		} else
			result = null;
		return result;
	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) {
		return gson.fromJson(defaultStr, listType);
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType,
			DatabaseResults results, int columnPos) throws SQLException {

		String stringInstance = results.getString(columnPos);
		return gson.fromJson(stringInstance, listType);
	}

	protected abstract Type buildListType();
}
