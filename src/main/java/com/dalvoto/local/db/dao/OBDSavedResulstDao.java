/*
 * ORMLite DAO for OBDSavedResults rows keyed by a String id, adding nothing to BaseDaoImpl's
 * generic create, query, update and delete operations.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.OBDSavedResults;

import java.sql.SQLException;

public class OBDSavedResulstDao extends BaseDaoImpl<OBDSavedResults, String> {
    public OBDSavedResulstDao(ConnectionSource connectionSource, Class<OBDSavedResults> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
