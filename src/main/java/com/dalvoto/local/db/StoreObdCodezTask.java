/*
 * Replaces every stored OBD issue with the given list, then tells listeners on the app event bus
 * that the issues are loaded. runAsync does the database work inside one SQLite transaction.
 * onSuccess posts an ODBIssuesLoadedEvent that carries the original request.
 */
package com.dalvoto.local.db;

import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.ODBIssuesLoadedEvent;
import com.dalvoto.local.db.dao.ODBIssueDao;
import com.dalvoto.model.OBDIssue;

import java.sql.SQLException;
import java.util.List;

public class StoreObdCodezTask implements DBOperationManager.IDBTask<Void>{
    /**
     * Issues to store, each saved as one row.
     */
    private List<OBDIssue> datas;
    /**
     * Request passed on unchanged into ODBIssuesLoadedEvent.
     */
    private RequestEvent initial;

    public StoreObdCodezTask(List<OBDIssue> datas, RequestEvent initial) {

        this.datas = datas;
        this.initial=initial;
    }

    @Override
    public Void runAsync(DBHelper helper) throws SQLException {
        ODBIssueDao dao=helper.getOdbDao();
        SQLiteDatabase db=helper.getWritableDatabase();
        // The clear and all inserts commit together or not at all.
        db.beginTransaction();
        try {
            // Clearing the table first makes the stored issues match the given list exactly;
            // clearTablesOdb runs inside the transaction, so a failing insert keeps the old issues.
            helper.clearTablesOdb();
            for (OBDIssue dt: datas) {
                // createOrUpdate updates a row whose id already exists, so list entries sharing an
                // id leave one row holding the last entry's values.
                dao.createOrUpdate(dt);
            }
            // Without this mark, endTransaction rolls back the clear and the inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return null;
    }

    @Override
    public void onSuccess(Void result) {
        ODBIssuesLoadedEvent respond = new ODBIssuesLoadedEvent(initial);
        DalvoToApp.getEventBus().post(respond);
    }

    @Override
    public void onError(Exception exc) {

    }
}
