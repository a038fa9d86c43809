package com.dalvoto.local.db;

import android.database.sqlite.SQLiteDatabase;

import com.dalvoto.DalvoToApp;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.JobsLoadedEvent;
import com.dalvoto.local.db.dao.JobInfoDao;
import com.dalvoto.local.db.dao.JobNodeDao;
import com.dalvoto.local.db.dao.JobNodeJobTypeDao;
import com.dalvoto.local.db.dao.JobSystemDao;
import com.dalvoto.local.db.dao.JobTypeDao;
import com.dalvoto.local.db.dao.SystemJobBundleDao;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.JobNodeAndType;
import com.dalvoto.model.JobNodeInfo;
import com.dalvoto.model.JobSystemInfo;
import com.dalvoto.model.JobTypeInfo;
import com.dalvoto.model.SystemJobBundle;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Replaces the stored job catalog inside one transaction by walking the tree of job systems,
 * nodes, job types and jobs from the loaded list. Each level is given its parent before it is
 * written. Every job also gets lowercase search text and a bundle row that pairs it with its
 * system. onSuccess posts a JobsLoadedEvent carrying the initial request; onError does nothing, so
 * a failed import sends no event.
 */
public class StoreJobsTask implements DBOperationManager.IDBTask<Void> {

    private List<JobSystemInfo> datas;
    private RequestEvent initial;
    public StoreJobsTask(List<JobSystemInfo> datas, RequestEvent initial) {
        this.datas = datas;
        this.initial = initial;
    }

    @Override
    public Void runAsync(DBHelper databaseHelper) throws SQLException {
        JobSystemDao jobSystemDao = databaseHelper.getJobSystemDao();
        JobNodeDao jobNodeDao = databaseHelper.getJobNodeDao();
        JobTypeDao jobTypeDao = databaseHelper.getJobTypeDao();
        JobInfoDao jobInfoDao = databaseHelper.getJobInfoDao();
        SystemJobBundleDao systemJobBundleDao = databaseHelper.getSystemJobBundleDao();
        JobNodeJobTypeDao jobNodeJobTypeDao = databaseHelper.getJobNodeJobTypeDao();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Clearing happens inside the transaction, so a failed import restores the previous
            // contents of the job tables.
            databaseHelper.clearTablesJobs();
            // Positions start at 1 and follow list order: three systems get 1, 2 and 3, and the
            // node counter restarts at 1 inside each system, so the second node of any system has
            // position 2. Job types and jobs get no position.
            int sysPos = 1;
            Collection<JobSystemInfo> systems = datas;
            for (JobSystemInfo system : systems) {
                system.setPosition(sysPos);
                sysPos++;
                jobSystemDao.createOrUpdate(system);
                Collection<JobNodeInfo> nodes = system.getJobNodes();
                if (nodes != null) {
                    int nodePos = 1;
                    for (JobNodeInfo node : nodes) {
                        node.setPosition(nodePos);
                        nodePos++;
                        node.setParent(system);
                        jobNodeDao.createOrUpdate(node);
                        Collection<JobTypeInfo> kinds = node.getJobKinds();
                        if (kinds != null) {
                            for (JobTypeInfo kind : kinds) {
                                kind.setParent(node);
                                jobTypeDao.createOrUpdate(kind);
                                // The link id is the node name, an underscore and the type name;
                                // for example, node "A" with type "B" gives "A_B". Two pairs with
                                // the same names share one row, because createOrUpdate updates by
                                // id.
                                JobNodeAndType nodeType = new JobNodeAndType(node.getName() + "_" + kind.getName(), node, kind);
                                jobNodeJobTypeDao.createOrUpdate(nodeType);
                                Collection<JobInfo> jobz = kind.getInfos();
                                if (jobz != null) {
                                    for (JobInfo info : jobz) {
                                        // toLowerCase() uses the device's default locale. A job
                                        // with a null name throws here, which rolls back the whole
                                        // import.
                                        info.setNameForSearch(info.getName().toLowerCase());
                                        // Each job is linked to its type, node and system, so its
                                        // stored row refers to all three of its ancestors.
                                        info.setParent(kind);
                                        info.setNode(node);
                                        info.setjSystem(system);
                                        jobInfoDao.createOrUpdate(info);
                                        // A new SystemJobBundle is built for each job, pairing
                                        // that job with the system currently being walked.
                                        systemJobBundleDao.createWithCheck(new SystemJobBundle()
                                                .setJob(info)
                                                .setSystem(system)
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The transaction is marked for commit only after the whole tree has been written.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // a failed import is discarded; the transaction is rolled back and the failure passed
            // on, so onError is called instead of onSuccess
            throw e;
        } finally {
            db.endTransaction();
        }
        return null;
    }

    @Override
    public void onSuccess(Void data) {
        JobsLoadedEvent respond = new JobsLoadedEvent(initial);
        DalvoToApp.getEventBus().post(respond);
    }

    @Override
    public void onError(Exception exc) {

    }
}
