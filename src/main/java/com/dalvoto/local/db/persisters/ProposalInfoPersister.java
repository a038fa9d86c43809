/*
 * Keeps a ProposalInfo value in one ORMLite string column as JSON text, converting with the shared
 * Gson from GsonUtilities. ORMLite writes through javaToSqlArg and reads through resultToSqlArg,
 * then passes that result to sqlArgToJava.
 */
package com.dalvoto.local.db.persisters;

import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.support.DatabaseResults;
import com.dalvoto.gson.GsonUtilities;
import com.dalvoto.model.ProposalInfo;

import java.sql.SQLException;

/**
 * Responsible of loading and storing {@link ProposalInfo} objects into de
 * database using GSON as persistence mechanism.
 */
public class ProposalInfoPersister extends StringType {

	private static ProposalInfoPersister instance;
	private Gson gson;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static ProposalInfoPersister getSingleton() {
		if (instance == null) {
			instance = new ProposalInfoPersister();
		}
		return instance;
	}

	protected ProposalInfoPersister() {
		super(SqlType.STRING);
		gson = GsonUtilities.getGson();
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		ProposalInfo entity = (ProposalInfo) javaObject;
		// Null stays SQL NULL instead of being written as the JSON literal null.
		return entity == null ? null : gson.toJson(entity);
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg,
			int columnPos) {
		ProposalInfo result;
		// A ProposalInfo from resultToSqlArg passes through, a String is parsed as JSON, and null
		// or any other type yields null.
		if (sqlArg == null)
			result = null;
		else if (sqlArg instanceof ProposalInfo)
			result = (ProposalInfo) sqlArg;
		else if (sqlArg instanceof String) {
			String stringInstance = (String) sqlArg;
			result = gson.fromJson(stringInstance, ProposalInfo.class);
		} else
			result = null;

		return result;
	}

	@Override
	public Object parseDefaultString(FieldType fieldType, String defaultStr) {
		return gson.fromJson(defaultStr, ProposalInfo.class);
	}

	@Override
	public Object resultToSqlArg(FieldType fieldType,
			DatabaseResults results, int columnPos) throws SQLException {
		// A NULL column reads back as null, since Gson returns null for a null string.
		String stringInstance = results.getString(columnPos);
		return gson.fromJson(stringInstance, ProposalInfo.class);
	}
}
