package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.JobTypeInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for JobTypeInfo rows keyed by a String id.
 */
public class JobTypeDao extends BaseDaoImpl<JobTypeInfo, String> {
    public JobTypeDao(ConnectionSource connectionSource, Class<JobTypeInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
    public List<JobTypeInfo> loadForArgs(String name, String node_id) throws SQLException {

        QueryBuilder<JobTypeInfo, String> query=queryBuilder();
        // Types are always limited to the given node via its parent column; a null node_id gives
        // the types without a parent node.
        Where<JobTypeInfo, String> where = node_id == null ? query.where().isNull("parent") : query.where().eq("parent",node_id);
        // A non-empty name narrows the results further with like(), which adds no wildcards of its
        // own.
        if (name!=null&&name.length()!=0){
            where = where.and().like("name",name);
        }
        return where.query();


    }
}
