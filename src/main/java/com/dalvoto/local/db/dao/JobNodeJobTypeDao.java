/*
 * ORMLite DAO for JobNodeAndType rows keyed by a String id; it adds nothing to BaseDaoImpl's
 * generic create, query, update and delete operations.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.JobNodeAndType;

import java.sql.SQLException;

public class JobNodeJobTypeDao extends BaseDaoImpl<JobNodeAndType, String> {
    public JobNodeJobTypeDao(ConnectionSource connectionSource, Class<JobNodeAndType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
