/*
 * Lists job systems, filtered by a LIKE name pattern when one is given, otherwise returning all of
 * them.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.JobSystemInfo;

import java.sql.SQLException;
import java.util.List;

public class JobSystemDao extends BaseDaoImpl<JobSystemInfo, String> {
    public JobSystemDao(ConnectionSource connectionSource, Class<JobSystemInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<JobSystemInfo> loadForName(String name) throws SQLException {

        QueryBuilder<JobSystemInfo, String> query=queryBuilder();
        if(name!=null&&name.length()!=0) {
            query.where().like("name", name);
        }
        // Ascending position order applies to both the filtered and the unfiltered query.
        return query.orderBy("position",true).query();


    }
}
