/*
 * ORMLite DAO for OrderInfo rows keyed by a String id, offering only BaseDaoImpl's generic create,
 * query, update and delete operations.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.OrderInfo;

import java.sql.SQLException;

public class OrdersDao   extends BaseDaoImpl<OrderInfo, String> {
    public OrdersDao(ConnectionSource connectionSource, Class<OrderInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
