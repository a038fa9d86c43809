/*
 * Manages the app's SQLite schema through ORMLite. It creates thirteen entity tables, rebuilds all
 * of them on a version change, empties them in groups, and hands out one cached DAO per entity.
 * The static block picks the database file name and version before any instance is built, and the
 * constructor passes them to the open helper. onCreate registers the custom data persisters before
 * it creates any table, and onUpgrade and dropDataBase drop every table and then call onCreate to
 * rebuild. The DAO getters and close() share the cached DAO fields: getters fill them lazily, and
 * close() empties them so that later calls build fresh ones.
 */
package com.dalvoto.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalvoto.BuildConfig;
import com.dalvoto.local.db.dao.BrandClassDao;
import com.dalvoto.local.db.dao.BrandDao;
import com.dalvoto.local.db.dao.CarClassDao;
import com.dalvoto.local.db.dao.CarModelDao;
import com.dalvoto.local.db.dao.JobInfoDao;
import com.dalvoto.local.db.dao.JobNodeDao;
import com.dalvoto.local.db.dao.JobNodeJobTypeDao;
import com.dalvoto.local.db.dao.JobSystemDao;
import com.dalvoto.local.db.dao.JobTypeDao;
import com.dalvoto.local.db.dao.OBDSavedResulstDao;
import com.dalvoto.local.db.dao.ODBIssueDao;
import com.dalvoto.local.db.dao.OrdersDao;
import com.dalvoto.local.db.dao.SystemJobBundleDao;
import com.dalvoto.local.db.persisters.AddressInfoPersister;
import com.dalvoto.local.db.persisters.ImageInfoPersister;
import com.dalvoto.local.db.persisters.JobInfoShortListPersister;
import com.dalvoto.local.db.persisters.ListImageInfoPersister;
import com.dalvoto.local.db.persisters.ProposalInfoPersister;
import com.dalvoto.local.db.persisters.RepairPartsListPersister;
import com.dalvoto.model.BrandClass;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.CarModelInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.JobNodeAndType;
import com.dalvoto.model.JobNodeInfo;
import com.dalvoto.model.JobSystemInfo;
import com.dalvoto.model.JobTypeInfo;
import com.dalvoto.model.OBDIssue;
import com.dalvoto.model.OBDSavedResults;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.SystemJobBundle;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private final static String TAG = "TrronicDatabase";
    /**
     * Set only by the static block below, and not final because the value depends on a build-time
     * flag.
     */
    private static String DATABASE_NAME;
    private static int DATABASE_VERSION;
    /**
     * Cached DAOs, one per entity table. Each stays null until its getter first runs and is reset
     * to null by close(); the fields without an initializer have the same null default.
     */
    private BrandDao brandDao = null;
    private CarClassDao carClassDao = null;
    private CarModelDao carModelDao = null;
    private BrandClassDao brandClassDao = null;
    private JobSystemDao jobSystemDao = null;
    private JobNodeDao jobNodeDao;
    private JobTypeDao jobTypeDao = null;
    private JobInfoDao jobInfoDao = null;
    private JobNodeJobTypeDao jobNodeJobTypeDao;
    private SystemJobBundleDao systemJobBundleDao;
    private ODBIssueDao odbDao;
    private OrdersDao ordersDao;
    private OBDSavedResulstDao savedResultsDao;

    static {
        // Support builds use a different file name from regular builds, so their rows never share
        // one file. Both use version 1, so onUpgrade runs only after one of these numbers is
        // raised above the version stored on a device.
        if (BuildConfig.IS_SUPPORT) {
            DATABASE_NAME = "dalvotoSupportDB.db";
            DATABASE_VERSION = 1;
        } else {
            DATABASE_NAME = "dalvotoDB.db";
            DATABASE_VERSION = 1;
        }
    }

    public DBHelper(Context appcontext) {
        // The null cursor factory keeps SQLite's default cursors. The name and version come from
        // the static block, which has always run before any constructor runs.
        super(appcontext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The open helper calls this when the database file has no schema yet. onUpgrade and
     * dropDataBase also call it directly after dropping every table.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The persisters are registered first so that createTable can map model fields of the
            // custom types these persisters handle.
            DataPersisterManager.registerDataPersisters(
                    ImageInfoPersister.getSingleton(),
                    ListImageInfoPersister.getSingleton(),
                    AddressInfoPersister.getSingleton(),
                    RepairPartsListPersister.getSingleton(),
                    JobInfoShortListPersister.getSingleton(),
                    ProposalInfoPersister.getSingleton());
            // Each table is built from its model class's annotations. The same thirteen classes
            // appear in onUpgrade, dropDataBase and clearTablesOnCountryChange, so a new entity
            // has to be added in all four places.
            TableUtils.createTable(connectionSource, BrandInfo.class);
            TableUtils.createTable(connectionSource, CarClassInfo.class);
            TableUtils.createTable(connectionSource, CarModelInfo.class);
            TableUtils.createTable(connectionSource, BrandClass.class);
            TableUtils.createTable(connectionSource, JobSystemInfo.class);
            TableUtils.createTable(connectionSource, JobNodeInfo.class);
            TableUtils.createTable(connectionSource, JobTypeInfo.class);
            TableUtils.createTable(connectionSource, JobInfo.class);
            TableUtils.createTable(connectionSource, JobNodeAndType.class);
            TableUtils.createTable(connectionSource, SystemJobBundle.class);
            TableUtils.createTable(connectionSource, OBDIssue.class);
            TableUtils.createTable(connectionSource, OrderInfo.class);
            TableUtils.createTable(connectionSource, OBDSavedResults.class);
        } catch (Exception e) {
            // Any failure, not only SQLException, is logged and rethrown unchecked, so opening the
            // database fails rather than carrying on with missing tables.
            android.util.Log.e(TAG, "error creating DB " + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Empties the brand catalog: brands, car classes, car models and the brand-to-class link rows.
     * Rows are deleted but the tables stay. A SQLException is rethrown unchecked, which lets a
     * caller inside a transaction, as StoreBrandsTask is, abort it.
     */
    public void clearTablesBrands() {
        try {
            TableUtils.clearTable(getConnectionSource(), BrandInfo.class);
            TableUtils.clearTable(getConnectionSource(), CarClassInfo.class);
            TableUtils.clearTable(getConnectionSource(), CarModelInfo.class);
            TableUtils.clearTable(getConnectionSource(), BrandClass.class);
        } catch (java.sql.SQLException e) {
            android.util.Log.e(TAG, "error cleaning tables for brands " + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Empties the six job-catalog tables, from systems down to the system-job bundle rows, and
     * keeps the schema. StoreJobsTask calls this inside its own transaction before it reimports.
     */
    public void clearTablesJobs() {
        try {
            TableUtils.clearTable(getConnectionSource(), JobSystemInfo.class);
            TableUtils.clearTable(getConnectionSource(), JobNodeInfo.class);
            TableUtils.clearTable(getConnectionSource(), JobTypeInfo.class);
            TableUtils.clearTable(getConnectionSource(), JobInfo.class);
            TableUtils.clearTable(getConnectionSource(), JobNodeAndType.class);
            TableUtils.clearTable(getConnectionSource(), SystemJobBundle.class);
        } catch (java.sql.SQLException e) {
            android.util.Log.e(TAG, "error cleaning tables for jobs " + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears only the OBD issue table; saved OBD results are kept.
     */
    public void clearTablesOdb() {
        try {
            TableUtils.clearTable(getConnectionSource(), OBDIssue.class);
        } catch (java.sql.SQLException e) {
            android.util.Log.e(TAG, "error cleaning tables for odb " + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears all thirteen tables, orders and saved OBD results included, without dropping them.
     * Unlike onUpgrade, it keeps the schema, so no persister registration or table creation
     * follows.
     */
    public void clearTablesOnCountryChange() {
        try {
            TableUtils.clearTable(connectionSource, BrandInfo.class);
            TableUtils.clearTable(connectionSource, CarClassInfo.class);
            TableUtils.clearTable(connectionSource, CarModelInfo.class);
            TableUtils.clearTable(connectionSource, BrandClass.class);
            TableUtils.clearTable(connectionSource, JobSystemInfo.class);
            TableUtils.clearTable(connectionSource, JobNodeInfo.class);
            TableUtils.clearTable(connectionSource, JobTypeInfo.class);
            TableUtils.clearTable(connectionSource, JobInfo.class);
            TableUtils.clearTable(connectionSource, JobNodeAndType.class);
            TableUtils.clearTable(connectionSource, SystemJobBundle.class);
            TableUtils.clearTable(connectionSource, OBDIssue.class);
            TableUtils.clearTable(connectionSource, OrderInfo.class);
            TableUtils.clearTable(connectionSource, OBDSavedResults.class);
        } catch (SQLException e) {
            android.util.Log.e(TAG, "database clear error on country change");
            throw new RuntimeException(e);
        }
    }

    /**
     * Rebuilds rather than migrates: every row in every table is lost on any version change,
     * whatever oldVer and newVer are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // Passing true ignores errors, so a table that does not exist in the old schema does
            // not stop the drops that follow.
            TableUtils.dropTable(connectionSource, BrandInfo.class, true);
            TableUtils.dropTable(connectionSource, CarClassInfo.class, true);
            TableUtils.dropTable(connectionSource, CarModelInfo.class, true);
            TableUtils.dropTable(connectionSource, BrandClass.class, true);
            TableUtils.dropTable(connectionSource, JobSystemInfo.class, true);
            TableUtils.dropTable(connectionSource, JobNodeInfo.class, true);
            TableUtils.dropTable(connectionSource, JobTypeInfo.class, true);
            TableUtils.dropTable(connectionSource, JobInfo.class, true);
            TableUtils.dropTable(connectionSource, JobNodeAndType.class, true);
            TableUtils.dropTable(connectionSource, SystemJobBundle.class, true);
            TableUtils.dropTable(connectionSource, OBDIssue.class, true);
            TableUtils.dropTable(connectionSource, OrderInfo.class, true);
            TableUtils.dropTable(connectionSource, OBDSavedResults.class, true);

            // The rebuild reuses onCreate, which registers the persisters again before creating
            // the tables.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            android.util.Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
            throw new RuntimeException(e);
        }

    }

    /**
     * The first call builds the DAO on the helper's current connection source, and later calls
     * return the same instance until close() clears it. The getters below follow the same pattern
     * for their own entities.
     */
    public BrandDao getBrandDao() throws SQLException {
        if (brandDao == null) {
            brandDao = new BrandDao(getConnectionSource(), BrandInfo.class);
        }
        return brandDao;
    }

    public CarClassDao getCarClassDao() throws SQLException {
        if (carClassDao == null) {
            carClassDao = new CarClassDao(getConnectionSource(), CarClassInfo.class);
        }
        return carClassDao;
    }

    public CarModelDao getCarModelDao() throws SQLException {
        if (carModelDao == null) {
            carModelDao = new CarModelDao(getConnectionSource(), CarModelInfo.class);
        }
        return carModelDao;
    }

    public SystemJobBundleDao getSystemJobBundleDao() throws SQLException {
        if (systemJobBundleDao == null) {
            systemJobBundleDao = new SystemJobBundleDao(getConnectionSource(), SystemJobBundle.class);
        }
        return systemJobBundleDao;
    }

    public BrandClassDao getBrandClassDao() throws SQLException {
        if (brandClassDao == null) {
            brandClassDao = new BrandClassDao(getConnectionSource(), BrandClass.class);
        }
        return brandClassDao;
    }

    public JobSystemDao getJobSystemDao() throws SQLException {
        if (jobSystemDao == null) {
            jobSystemDao = new JobSystemDao(getConnectionSource(), JobSystemInfo.class);
        }
        return jobSystemDao;
    }

    public JobNodeDao getJobNodeDao() throws SQLException {
        if (jobNodeDao == null) {
            jobNodeDao = new JobNodeDao(getConnectionSource(), JobNodeInfo.class);
        }
        return jobNodeDao;
    }

    public JobTypeDao getJobTypeDao() throws SQLException {
        if (jobTypeDao == null) {
            jobTypeDao = new JobTypeDao(getConnectionSource(), JobTypeInfo.class);
        }
        return jobTypeDao;
    }

    public JobInfoDao getJobInfoDao() throws SQLException {
        if (jobInfoDao == null) {
            jobInfoDao = new JobInfoDao(getConnectionSource(), JobInfo.class);
        }
        return jobInfoDao;
    }


    /**
     * This DAO handles the JobNodeAndType link rows that StoreJobsTask writes with a name-based
     * id.
     */
    public JobNodeJobTypeDao getJobNodeJobTypeDao() throws SQLException {
        if (jobNodeJobTypeDao == null) {
            jobNodeJobTypeDao = new JobNodeJobTypeDao(getConnectionSource(), JobNodeAndType.class);
        }
        return jobNodeJobTypeDao;
    }

    /**
     * Handles OBDIssue rows, which are in the only table that clearTablesOdb empties.
     */
    public ODBIssueDao getOdbDao() throws SQLException {
        if (odbDao == null) {
            odbDao = new ODBIssueDao(getConnectionSource(), OBDIssue.class);
        }
        return odbDao;
    }

    /**
     * Orders are cleared only by the country-change clear and the full rebuilds, so they survive
     * brand, job and OBD reloads.
     */
    public OrdersDao getOrdersDao() throws SQLException {
        if (ordersDao == null) {
            ordersDao = new OrdersDao(getConnectionSource(), OrderInfo.class);
        }
        return ordersDao;
    }

    /**
     * OBDSavedResults rows are removed only by onUpgrade, dropDataBase and
     * clearTablesOnCountryChange.
     */
    public OBDSavedResulstDao getSavedObdDao() throws SQLException {
        if (savedResultsDao == null) {
            savedResultsDao = new OBDSavedResulstDao(getConnectionSource(), OBDSavedResults.class);
        }
        return savedResultsDao;
    }


    /**
     * Despite the name, this empties a single table by dropping and recreating it; a failure is
     * logged and not thrown, so the caller cannot tell whether the table exists afterwards.
     */
    public void dropTable(Class c, ConnectionSource connectionSource) {
        try {
            TableUtils.dropTable(connectionSource, c, true);
            // createTable runs only if the drop did not throw; with ignoreErrors set to true, a
            // missing table does not stop it.
            TableUtils.createTable(connectionSource, c);
        } catch (Exception e) {
            android.util.Log.e(TAG, "error recreating table " + c.getSimpleName() + " " + e.toString());
        }

    }

    /**
     * Performs the same drop-and-rebuild as onUpgrade, but on demand. The caller supplies the
     * database and the connection source, and a SQLException is logged and then rethrown
     * unchecked.
     */
    public void dropDataBase(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.dropTable(connectionSource, BrandInfo.class, true);
            TableUtils.dropTable(connectionSource, CarClassInfo.class, true);
            TableUtils.dropTable(connectionSource, CarModelInfo.class, true);
            TableUtils.dropTable(connectionSource, BrandClass.class, true);
            TableUtils.dropTable(connectionSource, JobSystemInfo.class, true);
            TableUtils.dropTable(connectionSource, JobNodeInfo.class, true);
            TableUtils.dropTable(connectionSource, JobTypeInfo.class, true);
            TableUtils.dropTable(connectionSource, JobInfo.class, true);
            TableUtils.dropTable(connectionSource, JobNodeAndType.class, true);
            TableUtils.dropTable(connectionSource, SystemJobBundle.class, true);
            TableUtils.dropTable(connectionSource, OBDIssue.class, true);
            TableUtils.dropTable(connectionSource, OrderInfo.class, true);
            TableUtils.dropTable(connectionSource, OBDSavedResults.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            android.util.Log.e(TAG, "error drop db " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    /**
     * The parent closes first, and then every cached DAO is dropped, because each was built on the
     * connection source that has just been closed. The next getter call makes a new DAO.
     */
    @Override
    public void close() {
        super.close();
        brandDao = null;
        carModelDao = null;
        carClassDao = null;
        brandClassDao = null;
        jobSystemDao = null;
        jobNodeDao = null;
        jobTypeDao = null;
        jobInfoDao = null;
        jobNodeJobTypeDao = null;
        systemJobBundleDao = null;
        odbDao = null;
        ordersDao = null;
        savedResultsDao = null;
    }

}
