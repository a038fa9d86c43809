/*
 * ORMLite DAO for CarClassInfo rows keyed by a String id, offering only BaseDaoImpl's generic
 * create, query, update and delete operations.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.CarClassInfo;

import java.sql.SQLException;

public class CarClassDao extends BaseDaoImpl<CarClassInfo, String> {
    public CarClassDao(ConnectionSource connectionSource, Class<CarClassInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

}
