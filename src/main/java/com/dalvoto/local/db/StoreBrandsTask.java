package com.dalvoto.local.db;

import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.BrandsLoadedEvent;
import com.dalvoto.local.db.dao.BrandClassDao;
import com.dalvoto.local.db.dao.BrandDao;
import com.dalvoto.local.db.dao.CarClassDao;
import com.dalvoto.local.db.dao.CarModelDao;
import com.dalvoto.model.BrandClass;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.CarModelInfo;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Replaces the stored brand catalog with a freshly loaded list of brands in one database
 * transaction. runAsync clears the brand tables and then walks each brand's classes and each
 * class's models, writing every object plus a brand-class link row. onSuccess posts a
 * BrandsLoadedEvent carrying the request that started the load, and onError only prints the stack
 * trace.
 */
public class StoreBrandsTask implements DBOperationManager.IDBTask<Void> {

    private List<BrandInfo> datas;
    private RequestEvent initial;

    public StoreBrandsTask(List<BrandInfo> data, RequestEvent initial) {
        this.datas = data;
        this.initial = initial;
    }

    @Override
    public Void runAsync(DBHelper databaseHelper) throws SQLException {
        // The DAOs are fetched from the helper's cache before the transaction starts.
        BrandDao brandDao = databaseHelper.getBrandDao();
        CarClassDao classesDao = databaseHelper.getCarClassDao();
        CarModelDao modelsDao = databaseHelper.getCarModelDao();
        BrandClassDao brandClassDao = databaseHelper.getBrandClassDao();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The clear runs inside the transaction, so if the import fails the old brand data is
            // kept.
            databaseHelper.clearTablesBrands();
            for (BrandInfo brand : datas) {
                // createOrUpdate writes by id, so a class listed under two brands is stored once,
                // with the second write updating it, while each brand still gets its own link row.
                brandDao.createOrUpdate(brand);
                Collection<CarClassInfo> classes = brand.getClasses();
                if (classes != null) {
                    for (CarClassInfo clz : classes) {
                        classesDao.createOrUpdate(clz);
                        // The link id joins brand id and class id with a colon, so each pair has
                        // its own row.
                        BrandClass brClz = new BrandClass(brand.getId() + ":" + clz.getId(), brand, clz);
                        brandClassDao.createOrUpdate(brClz);
                        Collection<CarModelInfo> modelz = clz.getCarModels();
                        if (modelz != null) {
                            for (CarModelInfo model : modelz) {
                                // The parent brand and class are set on each model before it is
                                // written, so the stored row points at them.
                                model.setClazz(clz);
                                model.setBrand(brand);
                                modelsDao.createOrUpdate(model);
                            }
                        }
                    }
                }
            }
            // This line is reached only when every write has succeeded. Any exception skips it, so
            // endTransaction rolls everything back and the exception then reaches onError.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return null;
    }

    @Override
    public void onSuccess(Void data) {
        BrandsLoadedEvent respond = new BrandsLoadedEvent(initial);
        DalvoToApp.getEventBus().post(respond);
    }

    @Override
    public void onError(Exception exc) {
        exc.printStackTrace();
    }
}
