/*
 * Stores an OBDComplexInfo value in one ORMLite string column as JSON text, with the shared Gson
 * from GsonUtilities doing both conversions. On a write ORMLite calls javaToSqlArg; on a read it
 * calls resultToSqlArg and passes the parsed object on to sqlArgToJava.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.support.DatabaseResults;
import com.dalvoto.gson.GsonUtilities;
import com.dalvoto.model.OBDComplexInfo;

import java.sql.SQLException;

/**
 * Responsible of loading and storing {@link OBDComplexInfo} objects into de
 * database using GSON as persistence mechanism.
 */
public class ComplexOBDErrorsPersister extends StringType {

	private static ComplexOBDErrorsPersister instance;
	private Gson gson;

	/**
	 * Creates the instance lazily on the first call; later calls return the same object.
	 */
	public static ComplexOBDErrorsPersister getSingleton() {
		if (instance == null) {
			instance = new ComplexOBDErrorsPersister();
		}
		return instance;
	}

	protected ComplexOBDErrorsPersister() {
		super(SqlType.STRING);
		gson = GsonUtilities.getGson();
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		OBDComplexInfo entity = (OBDComplexInfo) javaObject;
		// Null is stored as SQL NULL rather than the JSON literal null.
		return entity == null ? null : gson.toJson(entity);
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
			int columnPos) {
		OBDComplexInfo result;
		// An OBDComplexInfo coming from resultToSqlArg is returned as is, a String is parsed as
		// JSON, and null or any other type yields null.
		if (sqlArg == null)
			result = null;
		else if (sqlArg instanceof OBDComplexInfo)
			result = (OBDComplexInfo) sqlArg;
		else if (sqlArg instanceof String) {
			String stringInstance = (String) sqlArg;
			result = gson.fromJson(stringInstance, OBDComplexInfo.class);
		} else
			result = null;

		return result;
	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) {
		// The field's default value must itself be JSON text describing an OBDComplexInfo.
		return gson.fromJson(defaultStr, OBDComplexInfo.class);
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType,
			DatabaseResults results, int columnPos) throws SQLException {
		String stringInstance = results.getString(columnPos);
		return gson.fromJson(stringInstance, OBDComplexInfo.class);
	}
}
