/*
 * Serves dictionary data such as countries, help pages, brands, car classes and models, job trees
 * and OBD issues, by answering request events taken from the Otto event bus and posting a matching
 * response event for each one. Server loads go through the Retrofit service created in
 * buildRestAdapter, and lookups go to the local SQLite database through DBOperationManager tasks.
 * Brand, job and OBD loads are incremental: each sends the time of its last sync, stores any
 * non-empty result through a store task, and then moves that time forward. Every network handler
 * needs buildRestAdapter to have run first, or service is still null when it is used.
 */
package com.dalvoto.api.http;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.dalvoto.api.ApiCallback;
import com.dalvoto.api.IDictionariesService;
import com.dalvoto.api.events.request.GetBrandByIdEvent;
import com.dalvoto.api.events.request.GetCarClassByIdEvent;
import com.dalvoto.api.events.request.GetCarModelEvent;
import com.dalvoto.api.events.request.GetCountOfJobs;
import com.dalvoto.api.events.request.GetCountriesEvent;
import com.dalvoto.api.events.request.GetHelpContent;
import com.dalvoto.api.events.request.OnBrandsSearchEvent;
import com.dalvoto.api.events.request.OnCarClassesSearchEvent;
import com.dalvoto.api.events.request.OnCarModelsSearchEvent;
import com.dalvoto.api.events.request.OnGetAllOBDIssuesEvent;
import com.dalvoto.api.events.request.OnGetOBDIssuesByCodesEvent;
import com.dalvoto.api.events.request.OnJobInfoSearchEvent;
import com.dalvoto.api.events.request.OnJobNodesSearchEvent;
import com.dalvoto.api.events.request.OnJobSystemSearchEvent;
import com.dalvoto.api.events.request.OnJobTypesSearchEvent;
import com.dalvoto.api.events.request.OnLoadBrandsEvent;
import com.dalvoto.api.events.request.OnLoadBrandsImageUrlsEvent;
import com.dalvoto.api.events.request.OnLoadJobsEvent;
import com.dalvoto.api.events.request.OnLoadODBIssuesEvent;
import com.dalvoto.api.events.request.OnLoadSupportInfoEvent;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.BrandsFoundEvent;
import com.dalvoto.api.events.respond.BrandsLoadedEvent;
import com.dalvoto.api.events.respond.BrandsUrlsLoadedEvent;
import com.dalvoto.api.events.respond.CarClassesFoundEvent;
import com.dalvoto.api.events.respond.CarModelsFoundEvent;
import com.dalvoto.api.events.respond.JobInfosFoundEvent;
import com.dalvoto.api.events.respond.JobNodesFoundEvent;
import com.dalvoto.api.events.respond.JobSystemFoundEvent;
import com.dalvoto.api.events.respond.JobTypesFoundEvent;
import com.dalvoto.api.events.respond.JobsLoadedEvent;
import com.dalvoto.api.events.respond.OBDIssuesFilteredEvent;
import com.dalvoto.api.events.respond.ODBIssuesFoundEvent;
import com.dalvoto.api.events.respond.ODBIssuesLoadedEvent;
import com.dalvoto.api.events.respond.OnBrandByIdEvent;
import com.dalvoto.api.events.respond.OnCarClassByIdEvent;
import com.dalvoto.api.events.respond.OnCarModelByIdEvent;
import com.dalvoto.api.events.respond.OnCountOfJobs;
import com.dalvoto.api.events.respond.OnCountriesLoaded;
import com.dalvoto.api.events.respond.OnHelpContent;
import com.dalvoto.api.http.retrofit.IRetrofitDictionariesService;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.local.db.DBHelper;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.local.db.StoreBrandsTask;
import com.dalvoto.local.db.StoreJobsTask;
import com.dalvoto.local.db.StoreObdCodezTask;
import com.dalvoto.local.db.dao.BrandClassDao;
import com.dalvoto.local.db.dao.BrandDao;
import com.dalvoto.local.db.dao.CarClassDao;
import com.dalvoto.local.db.dao.CarModelDao;
import com.dalvoto.local.db.dao.JobInfoDao;
import com.dalvoto.local.db.dao.JobNodeDao;
import com.dalvoto.local.db.dao.JobNodeJobTypeDao;
import com.dalvoto.local.db.dao.JobSystemDao;
import com.dalvoto.local.db.dao.JobTypeDao;
import com.dalvoto.local.db.dao.ODBIssueDao;
import com.dalvoto.model.BrandClass;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CarClassInfo;
import com.dalvoto.model.CarModelInfo;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.HelpPageContent;
import com.dalvoto.model.ImageInfo;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.JobNodeAndType;
import com.dalvoto.model.JobNodeInfo;
import com.dalvoto.model.JobSystemInfo;
import com.dalvoto.model.JobTypeInfo;
import com.dalvoto.model.OBDComplexInfo;
import com.dalvoto.model.OBDIssue;
import com.dalvoto.model.SupportInfo;
import com.dalvoto.model.UserSession;
import com.dalvoto.model.api.ListResponse;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.LocalStoringUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each handler takes one request event and answers on eventBus with a response event that carries
 * the original request. Database handlers build an IDBTask whose runAsync does the query and whose
 * onSuccess posts the result. Most onError bodies post nothing, so on a database failure the
 * subscriber gets no response at all.
 */
public class HttpDictionariesService extends ApiDataService implements IDictionariesService {

    /**
     * Created from the inherited restAdapter in buildRestAdapter and null until then; every server
     * call in this class goes through it.
     */
    private IRetrofitDictionariesService service;

    @Override
    public void buildRestAdapter(String baseUrl) {
        // The parent must build restAdapter first, because the next line reads it to create the
        // Retrofit interface.
        super.buildRestAdapter(baseUrl);
        service = restAdapter.create(IRetrofitDictionariesService.class);
    }


    @Override
    @Subscribe
    public void getCountriesList(final GetCountriesEvent event) {
        // Countries need no session or API key, unlike the other server calls here; the
        // ApiCallback is built with the request so handleDataSet receives it back as initial.
        service.getCountriesList(new ApiCallback<ListResponse<CountryInfo>>(event) {
            @Override
            public void handleDataSet(ListResponse<CountryInfo> dataSet, RequestEvent initial) {
                // The response pairs the returned list with the request that started it, so
                // subscribers can match answers to their own requests.
                OnCountriesLoaded response = new OnCountriesLoaded(dataSet.getDatas(), initial);
                eventBus.post(response);
            }
        });
    }

    @Override
    @Subscribe
    public void getHelpContent(final GetHelpContent event) {
        UserSession session = event.getSession();
        // With no session the request is dropped silently and no OnHelpContent is posted, so a
        // caller waiting for one waits forever.
        if (session != null) {
            String key = session.getApiKey();
            service.getHelpContent(key, new ApiCallback<ListResponse<HelpPageContent>>(event) {
                @Override
                public void handleDataSet(ListResponse<HelpPageContent> dataSet, final RequestEvent initial) {
                    OnHelpContent response = new OnHelpContent(dataSet.getDatas(), initial);
                    eventBus.post(response);
                }

            });
        }
    }

    @Override
    public void onLoadSupportInfo(OnLoadSupportInfoEvent event) {
        UserSession session = event.getSession();
        if (session != null) {
            String key = session.getApiKey();
            service.loadSupportInfo(key, new ApiCallback<SupportInfo>(event) {
                @Override
                public void handleDataSet(SupportInfo dataSet, RequestEvent initial) {
                    // A null body is ignored, so the support info stored earlier stays in place.
                    if (dataSet != null) {
                        // Kept through LocalStoringUtilities under a fixed key, so each new answer
                        // replaces the one before it.
                        LocalStoringUtilities.storeData("ttonic:supportInfo", dataSet);
                    }
                }
            });
        }
    }

    @Override
    @Subscribe
    public void onGetBrandById(final GetBrandByIdEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<BrandInfo>() {
            @Override
            public BrandInfo runAsync(DBHelper helper) throws SQLException {
                BrandDao brandDao = helper.getBrandDao();
                // queryForId returns null when no brand has this id, and that null is still posted
                // inside OnBrandByIdEvent, so subscribers must check for it.
                return brandDao.queryForId(event.getId());
            }

            @Override
            public void onError(Exception exc) {

            }

            @Override
            public void onSuccess(BrandInfo result) {
                OnBrandByIdEvent ev = new OnBrandByIdEvent(event, result);
                eventBus.post(ev);
            }
        });
    }

    @Override
    @Subscribe
    public void onGetCarClassById(final GetCarClassByIdEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<CarClassInfo>() {
            @Override
            public CarClassInfo runAsync(DBHelper helper) throws SQLException {
                CarClassDao classDao = helper.getCarClassDao();
                // As with brands, a missing id yields a null class inside the posted event rather
                // than an error.
                return classDao.queryForId(event.getId());
            }

            @Override
            public void onSuccess(CarClassInfo result) {
                OnCarClassByIdEvent ev = new OnCarClassByIdEvent(event, result);
                eventBus.post(ev);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    @Override
    @Subscribe
    public void onGetCarModelById(final GetCarModelEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<CarModelInfo>() {
            @Override
            public CarModelInfo runAsync(DBHelper helper) throws SQLException {
                CarModelDao modelDao = helper.getCarModelDao();
                // A missing id gives a null model, which still reaches subscribers through
                // OnCarModelByIdEvent.
                return modelDao.queryForId(event.getId());
            }

            @Override
            public void onSuccess(CarModelInfo result) {
                OnCarModelByIdEvent ev = new OnCarModelByIdEvent(event, result);
                eventBus.post(ev);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    /**
     * Makes placeholders (question marks) for sql query
     *
     * @param len required placeholders count
     * @return placeholders string type ?,?,?
     */
    private String makePlaceholders(int len) {
        // Used to build SQL IN lists, so the count must equal the number of bind arguments passed
        // to rawQuery. For len 3 the result is "?,?,?", and the builder capacity 3*2-1 = 5 is
        // exactly that length. Zero or a negative len gives an empty string.
        String s;
        if (len < 1) {
            s = "";
        } else {
            // Each placeholder after the first adds two characters (",?"), so len*2-1 is the exact
            // final length and the builder never has to grow.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            s = sb.toString();
        }
        return s;
    }

    @Override
    @Subscribe
    public void onFilterOBDIssue(final OnGetOBDIssuesByCodesEvent event) {
        // The lookup runs on DBOperationManager's worker, and only the finished list is handed to
        // onSuccess.
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<OBDComplexInfo>>() {
            @Override
            public List<OBDComplexInfo> runAsync(DBHelper helper) throws SQLException {
                Cursor c = null;
                try {
                    List<String> params = event.getCodes();
                    // No codes means no query is run; an empty IN () would be invalid SQL, and
                    // without a WHERE clause the query would return every issue.
                    if (params == null || params.size() == 0)
                        return Collections.emptyList();
                    List<OBDComplexInfo> list = new ArrayList<>();
                    // Raw SQL is used instead of a DAO because the join returns columns from both
                    // tables, and OBDComplexInfo reads them straight from the cursor.
                    SQLiteDatabase db = helper.getReadableDatabase();
                    String query = buildOBDIssuesComplexQuery(params);
                    // Codes are passed as bind arguments, one for each placeholder, so they are
                    // never pasted into the SQL text. For example, codes [P0300, P0171] bind to
                    // "IN (?,?)".
                    c = db.rawQuery(query, params.toArray(new String[params.size()]));
                    // moveToFirst returns false on an empty result; checking it first keeps the
                    // do/while below from reading a row that does not exist.
                    if (!c.moveToFirst()) {
                        return Collections.emptyList();
                    }
                    do {
                        // One OBDComplexInfo is built from the current cursor row, so the cursor
                        // must sit on a valid row here.
                        OBDComplexInfo data = new OBDComplexInfo(c);
                        list.add(data);
                    } while (c.moveToNext());
                    return list;
                } catch (Throwable t) {
                    // Any failure, including a runtime error, becomes an empty list. onError is
                    // therefore not reached for query errors, and subscribers cannot tell "no
                    // matches" from "query failed".
                    return Collections.emptyList();
                } finally {
                    // The cursor is closed on every path: empty result, rows read or a failure.
                    if (c != null) c.close();
                }
            }

            @Override
            public void onSuccess(List<OBDComplexInfo> result) {
                // Every outcome of runAsync above, whether rows, no codes or a caught failure,
                // ends up here as an OBDIssuesFilteredEvent.
                OBDIssuesFilteredEvent respond = new OBDIssuesFilteredEvent(event, result);
                eventBus.post(respond);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    @NonNull
    private String buildOBDIssuesComplexQuery(List<String> params) {
        StringBuilder sb = new StringBuilder();
        // The placeholder count is taken from the same list whose values are later bound, which
        // keeps the two in step.
        String placeholders = makePlaceholders(params.size());
        // SELECT * over the join returns an id column from each table and a name column from jobs.
        // The aliases jobs_id, jobs_name and obd_issues_id give each of these a distinct column
        // name the row reader can use. The INNER JOIN drops issues whose job has no matching row
        // in jobs.
        sb.append("SELECT *,jobs.id as jobs_id,jobs.name as jobs_name,obd_issues.id as obd_issues_id FROM obd_issues " +
                "INNER JOIN jobs ON obd_issues.job = jobs.id");
        // With no placeholders the WHERE clause is left out and the query matches every joined
        // row; onFilterOBDIssue returns before calling this with an empty list.
        if (placeholders.length() > 0) {
            sb.append(" WHERE obd_issues.odb_code IN (");
            sb.append(placeholders);
            sb.append(")");
        }
        return sb.toString();
    }


    @Override
    @Subscribe
    public void onLoadBrandsUrlsForCar(final OnLoadBrandsImageUrlsEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<Map<String, String>>() {
            @Override
            public Map<String, String> runAsync(DBHelper helper) throws SQLException {
                List<String> requestArgs = event.getBrandsIds();
                // The map is built on the worker thread and posted only after it is complete.
                return fillBrandsUrls(helper, requestArgs);
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                BrandsUrlsLoadedEvent brl = new BrandsUrlsLoadedEvent(event, result);
                eventBus.post(brl);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    @NonNull
    private Map<String, String> fillBrandsUrls(DBHelper helper, List<String> requestArgs) throws SQLException {
        BrandDao brandDao = helper.getBrandDao();
        QueryBuilder<BrandInfo, String> qb = brandDao.queryBuilder();
        // Only brands whose id appears in requestArgs come back; ids with no stored brand are
        // simply absent from the result.
        List<BrandInfo> result = qb.where().in("id", requestArgs).query();
        Map<String, String> results = new HashMap<>();
        // The null check guards the loop; an empty result gives an empty map rather than null, in
        // line with @NonNull.
        if (result != null)
            for (BrandInfo r : result) {
                ImageInfo image = r.getBrandImage();
                // Brands without an image get no entry, so a missing key means either an unknown
                // brand or a brand with no image.
                if (image != null) {
                    // Keyed by brand id. If a brand's image has a null URL, that null is still
                    // stored under the brand's id.
                    results.put(r.getId(), image.getUrl());
                }
            }
        return results;
    }

    @Override
    @Subscribe
    public void onLoadBrands(OnLoadBrandsEvent event) {
        UserSession session = event.getSession();
        if (session != null) {
            String key = session.getApiKey();
            session.getUserPhone();
            // The last sync time is sent so the server can limit its reply to newer brand data;
            // its format comes from DateUtils.formatToServerDate.
            service.loadCarDictionary(key,
                    DateUtils.formatToServerDate(UserDataManager.getInstance().getLastUpdateBrands()),
                    new ApiCallback<ListResponse<BrandInfo>>(event) {
                        @Override
                        public void handleDataSet(ListResponse<BrandInfo> dataSet, RequestEvent initial) {
                            List<BrandInfo> datas = dataSet.getDatas();
                            // Both branches move the sync time forward. With data, the store task
                            // is responsible for storing the brands, and BrandsLoadedEvent is
                            // posted here only when there is nothing to store.
                            if (datas != null && datas.size() != 0) {
                                storeBrands(datas, initial);
                                // The time is recorded as soon as the store task is handed off,
                                // not when it finishes, so a store that fails still counts as
                                // synced and the next request asks only for newer data.
                                UserDataManager.getInstance().setLastUpdateBrands(GregorianCalendar.getInstance().getTime());
                            } else {
                                BrandsLoadedEvent respond = new BrandsLoadedEvent(initial);
                                eventBus.post(respond);
                                // An empty or null list counts as a completed sync, so the next
                                // request asks only for changes made after now.
                                UserDataManager.getInstance().setLastUpdateBrands(GregorianCalendar.getInstance().getTime());
                            }
                        }
                    });
        }
    }

    @Override
    @Subscribe
    public void onJobsCount(final GetCountOfJobs event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<Long>() {
            @Override
            public Long runAsync(DBHelper helper) throws SQLException {
                JobInfoDao dao = helper.getJobInfoDao();
                // countOf gives the number of rows in the job info table; the long is boxed to
                // match the task's Long type.
                return dao.countOf();
            }

            @Override
            public void onSuccess(Long result) {
                OnCountOfJobs rEvent = new OnCountOfJobs(result, event);
                eventBus.post(rEvent);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    private void storeIssues(final ListResponse<OBDIssue> dataSet, final RequestEvent initial) {
        // A null response stores nothing and starts no task, so no completion is signalled from
        // here.
        if (dataSet != null) {
            List<OBDIssue> datas = dataSet.getDatas();
            // Only the inner list is passed on; StoreObdCodezTask gets the request so it can work
            // with it once storing is done.
            DBOperationManager.IDBTask<Void> task = new StoreObdCodezTask(datas, initial);
            DBOperationManager.execute(task);
        }
    }

    @Override
    @Subscribe
    public void onBrandsSearch(final OnBrandsSearchEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<BrandInfo>>() {
            @Override
            public List<BrandInfo> runAsync(final DBHelper helper) throws SQLException {
                BrandDao brandDao = helper.getBrandDao();
                // Matching by name is done inside BrandDao.loadFromName; this handler only passes
                // the search string through and posts the result.
                return brandDao.loadFromName(event.getSearchString());
            }

            @Override
            public void onSuccess(List<BrandInfo> result) {
                BrandsFoundEvent rEvent = new BrandsFoundEvent(event, result);
                eventBus.post(rEvent);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    @Override
    @Subscribe
    public void onCarClassesSearch(final OnCarClassesSearchEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<CarClassInfo>>() {
            @Override
            public List<CarClassInfo> runAsync(DBHelper helper) throws SQLException {
                CarClassDao classDao = helper.getCarClassDao();
                BrandClassDao brandClassDao = helper.getBrandClassDao();
                // A subquery on the brand-to-class link table picks the clazz_id of every link
                // whose brand_id matches the request.
                QueryBuilder<BrandClass, String> m2mBrandClazzQB = brandClassDao.queryBuilder();
                m2mBrandClazzQB.selectColumns("clazz_id");
                m2mBrandClazzQB.where().eq("brand_id", event.getBrandId());
                QueryBuilder<CarClassInfo, String> classesQB = classDao.queryBuilder();
                // Classes are then kept only when their id appears in that subquery. For example,
                // links (b1,c1), (b1,c2) and (b2,c3) with brand b1 yield classes c1 and c2.
                classesQB.where().in("id", m2mBrandClazzQB);
                return classesQB.query();
            }

            @Override
            public void onSuccess(List<CarClassInfo> result) {
                CarClassesFoundEvent rEvent = new CarClassesFoundEvent(event, result);
                eventBus.post(rEvent);
            }

            @Override
            public void onError(Exception exc) {
                // Here failures are printed and nothing is posted, so subscribers get no
                // CarClassesFoundEvent.
                exc.printStackTrace();
            }
        });
    }

    @Override
    @Subscribe
    public void onCarModelsSearchEvent(final OnCarModelsSearchEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<CarModelInfo>>() {
            @Override
            public List<CarModelInfo> runAsync(DBHelper helper) throws SQLException {
                CarModelDao modelDao = helper.getCarModelDao();
                // The search string, class id and brand id all go to CarModelDao.loadModels, which
                // decides how each one narrows the models.
                return modelDao.loadModels(event.getSearchString(), event.getCarClassId(), event.getBrandId());
            }

            @Override
            public void onSuccess(List<CarModelInfo> result) {
                CarModelsFoundEvent rEvent = new CarModelsFoundEvent(event, result);
                eventBus.post(rEvent);
            }

            @Override
            public void onError(Exception exc) {
                exc.printStackTrace();
            }
        });
    }

    @Override
    @Subscribe
    public void onJobSystemSearch(final OnJobSystemSearchEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<JobSystemInfo>>() {
            @Override
            public List<JobSystemInfo> runAsync(DBHelper helper) throws SQLException {
                JobSystemDao dao = helper.getJobSystemDao();
                // Name matching is left to JobSystemDao.loadForName.
                return dao.loadForName(event.getSearchString());
            }

            @Override
            public void onSuccess(List<JobSystemInfo> result) {
                JobSystemFoundEvent rEvent = new JobSystemFoundEvent(event, result);
                eventBus.post(rEvent);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    @Override
    @Subscribe
    public void onJobNodesSearch(final OnJobNodesSearchEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<JobNodeInfo>>() {
            @Override
            public List<JobNodeInfo> runAsync(DBHelper helper) throws SQLException {
                JobNodeDao dao = helper.getJobNodeDao();
                // Nodes are narrowed by both the search string and the parent job system id, in
                // JobNodeDao.loadForArgs.
                return dao.loadForArgs(event.getSearchString(), event.getJobSystemId());
            }

            @Override
            public void onSuccess(List<JobNodeInfo> result) {
                JobNodesFoundEvent rEvent = new JobNodesFoundEvent(event, result);
                eventBus.post(rEvent);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    @Override
    @Subscribe
    public void onJobTypesSearch(final OnJobTypesSearchEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<JobTypeInfo>>() {
            @Override
            public List<JobTypeInfo> runAsync(DBHelper helper) throws SQLException {
                JobTypeDao dao = helper.getJobTypeDao();
                JobNodeJobTypeDao typesDao = helper.getJobNodeJobTypeDao();
                // The link table between job nodes and job types is read first, taking the
                // job_type_id of every link for the requested node.
                QueryBuilder<JobNodeAndType, String> m2mJobNodeJobTypeQB = typesDao.queryBuilder();
                m2mJobNodeJobTypeQB.selectColumns("job_type_id");
                m2mJobNodeJobTypeQB.where().eq("job_node_id", event.getJobNodeId());
                QueryBuilder<JobTypeInfo, String> typesQB = dao.queryBuilder();
                // Job types are matched on their name column against those job_type_id values, so
                // the link table must store each type by its name for a type to be found.
                typesQB.where().in("name", m2mJobNodeJobTypeQB);
                return typesQB.query();
            }

            @Override
            public void onSuccess(List<JobTypeInfo> result) {
                JobTypesFoundEvent rEvent = new JobTypesFoundEvent(event, result);
                eventBus.post(rEvent);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    @Override
    @Subscribe
    public void onJobInfoSearch(final OnJobInfoSearchEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<JobInfo>>() {
            @Override
            public List<JobInfo> runAsync(DBHelper helper) throws SQLException {
                JobInfoDao dao = helper.getJobInfoDao();
                // Search text, parent id and type are passed to JobInfoDao.loadForArgs unchanged;
                // failures are only logged below.
                return dao.loadForArgs(event.getSearchString(), event.getParentId(), event.getType());
            }

            @Override
            public void onSuccess(List<JobInfo> result) {
                JobInfosFoundEvent rEvent = new JobInfosFoundEvent(event, result);
                eventBus.post(rEvent);
            }

            @Override
            public void onError(Exception e) {
                Log.e("JOB SEARCH TASK", e.toString());
            }
        });
    }

    @Override
    @Subscribe
    public void onGetODBissues(final OnGetAllOBDIssuesEvent event) {
        DBOperationManager.execute(new DBOperationManager.IDBTask<List<OBDIssue>>() {
            @Override
            public List<OBDIssue> runAsync(DBHelper helper) throws SQLException {
                ODBIssueDao dao = helper.getOdbDao();
                // Returns every stored issue with no filter; use onFilterOBDIssue to narrow the
                // list by code.
                return dao.queryForAll();
            }

            @Override
            public void onSuccess(List<OBDIssue> result) {
                ODBIssuesFoundEvent respond = new ODBIssuesFoundEvent(event, result);
                eventBus.post(respond);
            }

            @Override
            public void onError(Exception exc) {

            }
        });
    }

    /**
     * The task gets the request event so that it can work with it once storing is done; this runs
     * on DBOperationManager's worker and returns at once.
     */
    public void storeJobs(final List<JobSystemInfo> datas, final RequestEvent initial) {
        DBOperationManager.execute(new StoreJobsTask(datas, initial));
    }

    private void storeBrands(final List<BrandInfo> datas, final RequestEvent initial) {
        // Same pattern as storeJobs, kept private because only onLoadBrands uses it.
        DBOperationManager.execute(new StoreBrandsTask(datas, initial));
    }


    @Override
    @Subscribe
    public void onLoadJobs(final OnLoadJobsEvent event) {
        UserSession session = event.getSession();
        if (session != null) {
            String key = session.getApiKey();
            session.getUserPhone();
            // The job tree is synced the same way as brands, sending the time of the last job
            // sync.
            service.loadJobsDictionary(key,
                    DateUtils.formatToServerDate(UserDataManager.getInstance().getLastUpdateJobs()),
                    new ApiCallback<ListResponse<JobSystemInfo>>(event) {
                        @Override
                        public void handleDataSet(ListResponse<JobSystemInfo> dataSet, RequestEvent initial) {
                            List<JobSystemInfo> datas = dataSet.getDatas();
                            // A non-empty reply is handed to StoreJobsTask. An empty or null list
                            // posts JobsLoadedEvent directly, so the requester still hears that
                            // loading finished.
                            if (datas != null && datas.size() != 0) {
                                storeJobs(datas, initial);
                                // The timestamp is set at hand-off, so it moves forward even if
                                // StoreJobsTask later fails.
                                UserDataManager.getInstance().setLastUpdateJobs(GregorianCalendar.getInstance().getTime());
                            } else {
                                JobsLoadedEvent respond = new JobsLoadedEvent(initial);
                                eventBus.post(respond);
                                UserDataManager.getInstance().setLastUpdateJobs(GregorianCalendar.getInstance().getTime());
                            }
                        }
                    });
        }
    }


    @Override
    @Subscribe
    public void onLoadODBIssues(final OnLoadODBIssuesEvent event) {
        UserSession session = event.getSession();
        if (session != null) {
            String key = session.getApiKey();
            // OBD issues follow the same sync pattern, with their own last-update time kept in
            // UserDataManager.
            service.loadOdbIssues(key,
                    DateUtils.formatToServerDate(UserDataManager.getInstance().getLastUpdateOdbCodes()),
                    new ApiCallback<ListResponse<OBDIssue>>(event) {
                        @Override
                        public void handleDataSet(ListResponse<OBDIssue> dataSet, RequestEvent initial) {
                            List<OBDIssue> datas = dataSet.getDatas();
                            if (datas != null && datas.size() != 0) {
                                // The whole response is passed, not just the list; storeIssues
                                // then unwraps it and starts StoreObdCodezTask.
                                storeIssues(dataSet, initial);
                                UserDataManager.getInstance().setLastUpdateOdbCodes(GregorianCalendar.getInstance().getTime());
                            } else {
                                // With nothing new to store, the loaded event is posted here
                                // because no store task will run.
                                ODBIssuesLoadedEvent respond = new ODBIssuesLoadedEvent(initial);
                                eventBus.post(respond);
                                UserDataManager.getInstance().setLastUpdateOdbCodes(GregorianCalendar.getInstance().getTime());
                            }
                        }
                    });
        }
    }


}
