/*
 * Lists car models belonging to one brand, optionally narrowed by class and name, with results
 * sorted by name in descending order.
 */
package com.dalvoto.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dalvoto.model.CarModelInfo;

import java.sql.SQLException;
import java.util.List;

public class CarModelDao extends BaseDaoImpl<CarModelInfo, String> {
    public CarModelDao(ConnectionSource connectionSource, Class<CarModelInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }


    public List<CarModelInfo> loadModels(String name,String parentCategory,String brandId) throws SQLException {

            QueryBuilder<CarModelInfo, String> query = queryBuilder();


            // The brand_id match is always applied, whatever the other arguments are.
            Where<CarModelInfo, String> where=query.orderBy("name", false).where().eq("brand_id",brandId);
            // The class filter applies only when both brandId and a non-empty parentCategory are
            // given.
            if(brandId!=null&&parentCategory!=null&&!parentCategory.isEmpty()) {
                where = where.and().eq("clazz_id", parentCategory);
            }
            // The Where is built in place, so this result need not be kept; name is a raw LIKE
            // pattern.
            if(name!=null&&name.length()>0){
                where.and().like("name",name);
            }
            return query.query();


    }
}
