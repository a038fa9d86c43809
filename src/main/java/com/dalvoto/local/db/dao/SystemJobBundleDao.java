package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.SystemJobBundle;

import java.sql.SQLException;

/**
 * Data access for SystemJobBundle rows keyed by a String id.
 */
public class SystemJobBundleDao extends BaseDaoImpl<SystemJobBundle, String> {
    public SystemJobBundleDao(ConnectionSource connectionSource, Class<SystemJobBundle> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }


    // inserts the job/system pair only if it isn't stored yet
    public void createWithCheck(final SystemJobBundle entity) throws SQLException {
        // The NOT EXISTS check sits in the same statement as the insert, so a pair already stored
        // is skipped without a separate lookup. The job id and system name fill the placeholders
        // twice.
        String sql="INSERT INTO system_job_bundle (job,system) SELECT ?,? WHERE NOT EXISTS(SELECT 1 FROM system_job_bundle WHERE job=? AND system=?)";
        // executeRaw runs the insert as a statement, with no cursor to close. The entity needs a
        // non-null job and system, or this throws.
        executeRaw(sql,entity.getJob().getId(),entity.getSystem().getName(),entity.getJob().getId(),entity.getSystem().getName());

    }
}
