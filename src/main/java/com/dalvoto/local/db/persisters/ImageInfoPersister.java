/*
 * Persists an ImageInfo value as JSON text in one ORMLite string column, converting through the
 * shared Gson from GsonUtilities. Writes go through javaToSqlArg; reads go through resultToSqlArg,
 * whose parsed object then reaches sqlArgToJava.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.support.DatabaseResults;
import com.dalvoto.gson.GsonUtilities;
import com.dalvoto.model.ImageInfo;

import java.sql.SQLException;

/**
 * Class responsible of parsing and converting {@link ImageInfo} objects from
 * and to databases. This object stored using GSON.
 * 
 */
public class ImageInfoPersister extends StringType {

	private static ImageInfoPersister instance;
	private final Gson gson;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ImageInfoPersister getSingleton() {
		if (instance == null) {
			instance = new ImageInfoPersister();
		}

		return instance;
	}

	protected ImageInfoPersister() {
		super(SqlType.STRING);
		gson = GsonUtilities.getGson();

	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		ImageInfo entity;
		String result = "";
		// A value that is not an ImageInfo is written as an empty string rather than raising the
		// cast error.
		try {
			entity = (ImageInfo) javaObject;
		} catch (ClassCastException e) {
			return result;
		}
		// A null image is stored as SQL NULL, not as the JSON literal null.
		result = entity == null ? null : gson.toJson(entity);
		return result;
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
			int columnPos) {
		ImageInfo result;
		// An ImageInfo already parsed by resultToSqlArg passes through, a String is parsed as
		// JSON, and null or any other type gives null.
		if (sqlArg == null)
			result = null;
		else if (sqlArg instanceof ImageInfo)
			result = (ImageInfo) sqlArg;
		else if (sqlArg instanceof String) {
			String stringInstance = (String) sqlArg;
			result = gson.fromJson(stringInstance, ImageInfo.class);
		} else
			result = null;

		return result;
	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) {
		return gson.fromJson(defaultStr, ImageInfo.class);
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType,
			DatabaseResults results, int columnPos) throws SQLException {
		String stringInstance = results.getString(columnPos);
		return gson.fromJson(stringInstance, ImageInfo.class);
	}

}
