/*
 * Lists the job nodes directly under a given parent code, optionally narrowed further by name.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.JobNodeInfo;

import java.sql.SQLException;
import java.util.List;

public class JobNodeDao extends BaseDaoImpl<JobNodeInfo, String> {
    public JobNodeDao(ConnectionSource connectionSource, Class<JobNodeInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<JobNodeInfo> loadForArgs(String name, String parentCode) throws SQLException {

        QueryBuilder<JobNodeInfo, String> query=queryBuilder();
        // The parent match is always applied, so only children of parentCode are returned.
        Where<JobNodeInfo,String> where=query.where().eq("parent",parentCode);
        // name is a raw LIKE pattern, added to the same Where in place.
        if(name!=null&&name.length()!=0) {
            where.and().like("name", name);


        }
        return where.query();


    }
}
