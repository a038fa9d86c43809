/*
 * Keeps an AddressInfo value in one ORMLite string column as JSON text, using the shared Gson from
 * GsonUtilities in both directions. ORMLite gets the single instance through getSingleton, calls
 * javaToSqlArg when writing, and when reading calls resultToSqlArg and hands its result to
 * sqlArgToJava.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.support.DatabaseResults;
import com.dalvoto.gson.GsonUtilities;
import com.dalvoto.model.AddressInfo;

import java.sql.SQLException;

/**
 * Responsible of loading and storing {@link AddressInfo} objects into de
 * database using GSON as persistence mechanism.
 */
public class AddressInfoPersister extends StringType {

	private static AddressInfoPersister instance;
	private Gson gson;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static AddressInfoPersister getSingleton() {
		if (instance == null) {
			instance = new AddressInfoPersister();
		}
		return instance;
	}

	protected AddressInfoPersister() {
		super(SqlType.STRING);
		gson = GsonUtilities.getGson();
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		AddressInfo entity = (AddressInfo) javaObject;
		// A null field stays SQL NULL instead of becoming the JSON text null.
		return entity == null ? null : gson.toJson(entity);
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
			int columnPos) {
		AddressInfo result;
		// A value already parsed by resultToSqlArg passes through unchanged, a String is parsed as
		// JSON, and null or any other type gives null.
		if (sqlArg == null)
			result = null;
		else if (sqlArg instanceof AddressInfo)
			result = (AddressInfo) sqlArg;
		else if (sqlArg instanceof String) {
			String stringInstance = (String) sqlArg;
			result = gson.fromJson(stringInstance, AddressInfo.class);
		} else
			result = null;
		return result;
	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) {
		return gson.fromJson(defaultStr, AddressInfo.class);
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType,
			DatabaseResults results, int columnPos) throws SQLException {

		String stringInstance = results.getString(columnPos);
		return gson.fromJson(stringInstance, AddressInfo.class);
	}
}
