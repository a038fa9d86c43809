/*
 * Searches jobs by a free-text query, optionally limited to a parent node or to a system. Matching
 * is on the name_for_search column with a lowercased, trimmed contains-pattern. System limits use
 * a subquery on system_job_bundle, read through the shared database helper that DBOperationManager
 * provides.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.api.events.request.JobQueryParentType;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.SystemJobBundle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JobInfoDao extends BaseDaoImpl<JobInfo, String>{
    public JobInfoDao(ConnectionSource connectionSource, Class<JobInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }


    public List<JobInfo> loadForArgs(String query, String parentId, JobQueryParentType parentType) throws SQLException {

        // When the helper is unavailable, an empty list comes back without touching the
        // database.
        if(DBOperationManager.isHelperUnavailable()){
            return new ArrayList<>();
        }else {
            // Example: " Oil " becomes "%oil%". A null query throws here, so callers must pass at
            // least an empty string.
            String likePattern = "%" + query.toLowerCase().trim() + "%";


            QueryBuilder<JobInfo, String> qb = queryBuilder();
            Where<JobInfo, String> where = qb.where();
            if (parentId!=null){
                // parentType is only read when parentId is set; a ParentIsEmpty type adds no
                // clause here.
                switch (parentType) {
                    case ParentIsNode:
                        where = where.eq("node", parentId);
                        break;
                    case ParentIsSystem:
                        // jobs linked to the given system through system_job_bundle
                        QueryBuilder<SystemJobBundle, String> bundleQB = DBOperationManager.getDatabaseHelper().getSystemJobBundleDao().queryBuilder();
                        // The subquery yields the job ids bundled with the system, and the outer
                        // id IN clause keeps those jobs.
                        bundleQB.selectColumns("job");
                        bundleQB.where().eq("system", parentId);
                        where.in("id", bundleQB);
                        break;
                }
            }
            // "%%" is 2 characters long, so the name clause is added only when the trimmed query
            // is not empty.
            if (likePattern.length() > 2) {
                // With ParentIsEmpty no earlier clause exists, so no and() is needed.
                if (parentType == JobQueryParentType.ParentIsEmpty) {
                    where = where.like("name_for_search", likePattern);
                } else {
                    where = where.and().like("name_for_search", likePattern);
                }
            }
            // A blank query with no parent adds no clause at all, so every job is listed.
            return likePattern.length() > 2 || parentId != null ? where.query() : queryForAll();

        }
    }
}
