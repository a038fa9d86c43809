/*
 * Lists BrandInfo rows by name through ORMLite; with a null or empty name the query has no clause
 * and returns every brand.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.BrandInfo;

import java.sql.SQLException;
import java.util.List;

public class BrandDao extends BaseDaoImpl<BrandInfo, String> {
    public BrandDao(ConnectionSource connectionSource, Class<BrandInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }


    public List<BrandInfo> loadFromName(String name) throws SQLException {

            QueryBuilder<BrandInfo, String> query = queryBuilder();
            if (name != null && name.length() != 0) {
                // The name goes in as the LIKE pattern unchanged, so partial matches need
                // wildcards from the caller; only filtered results are sorted, by name descending.
                query.orderBy("name", false).where().like("name", name);
            }
            return query.query();

    }
}
