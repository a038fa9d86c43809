/*
 * ORMLite DAO for OBDIssue rows keyed by a String id; StoreObdCodezTask saves issues through its
 * createOrUpdate.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.OBDIssue;

import java.sql.SQLException;

public class ODBIssueDao extends BaseDaoImpl<OBDIssue, String> {
    public ODBIssueDao(ConnectionSource connectionSource, Class<OBDIssue> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
