/*
 * ORMLite DAO for BrandClass rows keyed by a String id; it only exposes BaseDaoImpl's generic
 * create, query, update and delete operations.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.BrandClass;

import java.sql.SQLException;

public class BrandClassDao extends BaseDaoImpl<BrandClass, String> {
    public BrandClassDao(ConnectionSource connectionSource, Class<BrandClass> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
