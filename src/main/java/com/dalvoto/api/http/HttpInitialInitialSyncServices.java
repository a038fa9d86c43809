/*
 * Runs the dictionary and profile synchronisation that answers a sync request. onSync reads the
 * stored session and last-update dates, then starts a SyncExecutor thread. That thread launches
 * five LoadingWorker threads, holds them on a shared start latch until all exist, and waits on a
 * finish latch for all five. Each worker fetches one resource through the Retrofit service and
 * stores it, and only the profile worker's outcome decides the reply. Progress, success and
 * failure reach the Otto bus as BusEventsHandler messages, so posting happens on the handler's
 * thread and not on the worker threads.
 */
package com.dalvoto.api.http;

import android.os.Handler;
import android.os.Message;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.IInitialSyncService;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.error.RetrofitErrorEvent;
import com.dalvoto.api.events.progress.RequestStartsEvent;
import com.dalvoto.api.events.progress.RequestStopsEvent;
import com.dalvoto.api.events.request.OnSyncDictionariesEvent;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.http.retrofit.IRetrofitInitSyncService;
import com.dalvoto.api.http.retrofit.errorhandling.ApiException;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.local.db.StoreBrandsTask;
import com.dalvoto.local.db.StoreJobsTask;
import com.dalvoto.local.db.StoreObdCodezTask;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.JobSystemInfo;
import com.dalvoto.model.OBDIssue;
import com.dalvoto.model.SupportInfo;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserSession;
import com.dalvoto.model.api.ApiError;
import com.dalvoto.model.api.ListResponse;
import com.dalvoto.utils.DateUtils;
import com.dalvoto.utils.LocalStoringUtilities;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;

import retrofit.RetrofitError;

public class HttpInitialInitialSyncServices extends
        ApiDataService implements IInitialSyncService {

    /**
     * Message codes exchanged between SyncExecutor and BusEventsHandler. Each value selects one
     * branch of handleMessage.
     */
    private static final int REQUEST_STARTS = 1;
    private static final int REQUEST_ENDS = 2;
    private static final int REQUEST_OK = 3;
    private static final int REQUEST_ERROR = 4;

    private IRetrofitInitSyncService service;

    /**
     * service stays null until this runs. The workers call it, so a sync started before the
     * adapter is built fails inside the workers and ends on the error path.
     */
    @Override
    public void buildRestAdapter(String baseUrl) {
        super.buildRestAdapter(baseUrl);
        service = restAdapter.create(IRetrofitInitSyncService.class);
    }

    /**
     * If the cause is an ApiException, the error becomes an ApiErrorEvent holding a single
     * ApiError with the RetrofitError's message. Any other failure is posted whole as a
     * RetrofitErrorEvent. This is called from BusEventsHandler, on its thread.
     */
    public void handleRetrofitError(RetrofitError retrofitError, RequestEvent initial) {
        if (retrofitError.getCause() instanceof ApiException) {
            ApiError error = new ApiError();
            error.setMessage(retrofitError.getMessage());
            ApiErrorEvent errorEvent = new ApiErrorEvent(initial, Arrays.asList(error));
            eventBus.post(errorEvent);
        } else {
            eventBus.post(new RetrofitErrorEvent(initial, retrofitError));
        }
    }

    @Override
    @Subscribe
    public void onSync(OnSyncDictionariesEvent event) {
        UserDataManager uManager = UserDataManager.getInstance();
        UserSession userSession = uManager.getUserSession();
        // Without a stored session nothing happens: no thread starts, and no start, stop or result
        // event is posted.
        if (userSession != null) {
            String apiKey = userSession.getApiKey();
            Date brandsTime = uManager.getLastUpdateBrands();
            Date jobsTime = uManager.getLastUpdateJobs();
            Date codezTime = uManager.getLastUpdateOdbCodes();
            // The handler is created here, so it binds to the looper of the thread that delivered
            // the bus event. Every later post to the bus runs on that thread.
            BusEventsHandler handler = new BusEventsHandler(event);

            new SyncExecutor(handler, event, apiKey, brandsTime, jobsTime, codezTime).start();
        }
    }

    /**
     * Background thread that holds the key and dates read in onSync, so the loads use the values
     * as they stood when the sync was requested.
     */
    private class SyncExecutor extends Thread {

        private OnSyncDictionariesEvent event;
        private final String apiKey;
        private final Date brandsTime;
        private final Date jobsTime;
        private final Date codezTime;
        private final Handler mainHandler;

        private SyncExecutor(Handler mainHandler,OnSyncDictionariesEvent event, String apiKey, Date brandsTime, Date jobsTime, Date codezTime) {
            this.event = event;
            this.apiKey = apiKey;
            this.brandsTime = brandsTime;
            this.jobsTime = jobsTime;
            this.codezTime = codezTime;
            this.mainHandler = mainHandler;
        }

        @Override
        public void run() {
            // Sent first, so RequestStartsEvent is posted before any load begins. REQUEST_ENDS,
            // sent in the finally block, is its pair.
            mainHandler.sendEmptyMessage(REQUEST_STARTS);
            LoadingWorker<UserProfile> profileLoading = null;
            try {
                /*
                 * Loading multiple entities in parallel.
                 */

                CountDownLatch finishLatch = new CountDownLatch(5);
                // The finish latch starts at five, one count per worker. The start latch, at one,
                // holds every worker until all five are started, so the loads begin together.
                final CountDownLatch startLatch = new CountDownLatch(1);
                // Each dictionary worker sends the API key and its own last-update date, formatted
                // by DateUtils.
                LoadingWorker<ListResponse<BrandInfo>> brandsLoading =
                        new LoadingWorker<>(event, finishLatch, startLatch, new IMethodCall<ListResponse<BrandInfo>>() {
                            @Override
                            public ListResponse<BrandInfo> loadResults() {
                                return service.loadCarDictionary(apiKey, DateUtils.formatToServerDate(brandsTime));
                            }

                            @Override
                            public void handleResults(ListResponse<BrandInfo> data) {
                                // A list is stored only when it is non-empty, and only then does
                                // the last-update date move to now. An empty, null or failed
                                // response leaves the old date, which the next sync sends again.
                                if (data != null && data.getDatas() != null && data.getDatas().size() > 0) {
                                    StoreBrandsTask stbt = new StoreBrandsTask(data.getDatas(), null);
                                    DBOperationManager.executeInSameThread(stbt);
                                    UserDataManager.getInstance().setLastUpdateBrands(GregorianCalendar.getInstance().getTime());
                                }
                            }
                        });

                LoadingWorker<ListResponse<JobSystemInfo>> jobsLoading =
                        new LoadingWorker<>(event, finishLatch, startLatch, new IMethodCall<ListResponse<JobSystemInfo>>() {
                            @Override
                            public ListResponse<JobSystemInfo> loadResults() {
                                return service.loadJobsDictionary(apiKey, DateUtils.formatToServerDate(jobsTime));
                            }

                            @Override
                            public void handleResults(ListResponse<JobSystemInfo> data) {
                                if (data != null && data.getDatas() != null && data.getDatas().size() > 0) {
                                    StoreJobsTask stjt = new StoreJobsTask(data.getDatas(), null);
                                    DBOperationManager.executeInSameThread(stjt);
                                    UserDataManager.getInstance().setLastUpdateJobs(GregorianCalendar.getInstance().getTime());
                                }
                            }
                        });

                LoadingWorker<ListResponse<OBDIssue>> codezLoading =
                        new LoadingWorker<>(event, finishLatch, startLatch, new IMethodCall<ListResponse<OBDIssue>>() {
                            @Override
                            public ListResponse<OBDIssue> loadResults() {
                                return service.loadOdbIssues(apiKey, DateUtils.formatToServerDate(codezTime));
                            }

                            @Override
                            public void handleResults(ListResponse<OBDIssue> data) {
                                if (data != null && data.getDatas() != null && data.getDatas().size() > 0) {
                                    StoreObdCodezTask stot = new StoreObdCodezTask(data.getDatas(), null);
                                    DBOperationManager.executeInSameThread(stot);
                                    UserDataManager.getInstance().setLastUpdateOdbCodes(GregorianCalendar.getInstance().getTime());
                                }
                            }
                        });

                LoadingWorker<SupportInfo> supportLoading =
                        new LoadingWorker<>(event, finishLatch, startLatch, new IMethodCall<SupportInfo>() {

                            @Override
                            public SupportInfo loadResults() {
                                return service.loadSupportInfo(apiKey);
                            }

                            @Override
                            public void handleResults(SupportInfo data) {
                                // Passes data on unchanged under a fixed key, even when it is
                                // null.
                                LocalStoringUtilities.storeData("ttonic:supportInfo", data);
                            }
                        });

                // Assigned to the outer variable because its status and results decide the reply
                // after the wait. Its handleResults does nothing; the profile goes to the bus
                // instead of being stored.
                profileLoading =
                        new LoadingWorker<>(event, finishLatch, startLatch, new IMethodCall<UserProfile>() {
                            @Override
                            public UserProfile loadResults() {
                                return service.getMyProfile(apiKey);
                            }

                            @Override
                            public void handleResults(UserProfile data) {

                            }
                        });

                /* Starting loading workers */
                brandsLoading.start();
                jobsLoading.start();
                codezLoading.start();
                profileLoading.start();
                supportLoading.start();
                // Releases every worker at once; until now each was blocked in startLatch.await.
                startLatch.countDown();
                // Returns once all five workers have counted down, whether they succeeded or
                // failed.
                finishLatch.await();

                // Failures of the brand, job, code and support workers are not examined here; only
                // the profile worker's exception is rethrown.
                if (profileLoading.isOK()) {
                    //everything is OK send profile
                } else {
                    throw profileLoading.getExc();
                }
            } catch (Throwable e) {
                // Java dynamic proxies wrap undeclared checked exceptions in
                // UndeclaredThrowableException. Unwrapping it hands the real cause to the error
                // branch. An interrupt while waiting also lands here and is reported as an error.
                profileLoading.exc = (e instanceof UndeclaredThrowableException) ? e.getCause() : e;
                profileLoading.status = LoadingStatus.ERROR;
            } finally {
                // Sent before the result message, so RequestStopsEvent comes before the success or
                // error event in the handler's queue.
                mainHandler.sendEmptyMessage(REQUEST_ENDS);
            }

            /*
             * Sending messages about success or error to handler
             * which are send the Otto event.
             */
            if (profileLoading.status == LoadingStatus.OK) {
                // The profile travels as the message object and is cast back in handleMessage.
                Message msg = mainHandler.obtainMessage(REQUEST_OK, profileLoading.results);
                mainHandler.sendMessage(msg);
            } else {
                Message msg = mainHandler.obtainMessage(REQUEST_ERROR, profileLoading.exc);
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Turns SyncExecutor messages into bus events for the request it was created with. It runs on
     * its looper's thread, never on the sync threads.
     */
    public class BusEventsHandler extends Handler {

        private final RequestEvent event;

        public BusEventsHandler(RequestEvent event) {
            this.event = event;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_STARTS:
                    DalvoToApp.getEventBus().post(new RequestStartsEvent(System.currentTimeMillis(), event));
                    break;
                case REQUEST_ENDS:
                    DalvoToApp.getEventBus().post(new RequestStopsEvent(System.currentTimeMillis(), event));
                    break;
                case REQUEST_OK:
                    UserProfile profile = (UserProfile) msg.obj;
                    // The reply carries the loaded profile together with an empty map.
                    MyProfileLoadedEvent respond = new MyProfileLoadedEvent(event, profile, Collections.EMPTY_MAP);
                    DalvoToApp.getEventBus().post(respond);
                    break;
                case REQUEST_ERROR:
                    RetrofitError error = null;
                    Throwable exc = (Throwable) msg.obj;
                    // Anything that is not a RetrofitError is wrapped as an unexpected error with
                    // a localized message, so error handling only has one type to deal with; an
                    // ApiException stays the direct cause, so the server's message is kept.
                    if (!(exc instanceof RetrofitError)) {
                        Throwable cause = exc instanceof ApiException ? exc : new Throwable(exc);
                        error = RetrofitError.unexpectedError(
                                DalvoToApp.getContext().getResources().getString(R.string.error_unexpected_error), cause);
                    } else {
                        error = (RetrofitError) exc;
                    }

                    // When a wrapped ApiException is the cause, handleRetrofitError takes its
                    // ApiErrorEvent branch; every other case becomes a RetrofitErrorEvent.
                    handleRetrofitError(error, event);
                    break;
                default:
                    break;
            }
        }
    }

    /* All supported loading statuses are there */
    private enum LoadingStatus {
        OK, ERROR;
    }

    /*
     * Interface of the method call which must encapsulate some logic of
     * service invocation into single method.
     */
    private interface IMethodCall<T> {

        public T loadResults();

        public void handleResults(T data);

    }

    /**
     * One load running on its own thread. results, exc and status are written here and read by
     * SyncExecutor only after finishLatch.await. A latch countDown happens-before the return of
     * await, so those reads see the writes.
     */
    private class LoadingWorker<T> extends Thread {

        RequestEvent parent;
        private final IMethodCall<T> callable;
        T results;
        Throwable exc;
        LoadingStatus status;
        private CountDownLatch startLatch;
        private final CountDownLatch finishLatch;

        private LoadingWorker(RequestEvent parent, CountDownLatch finishLatch, CountDownLatch startLatch, IMethodCall<T> callable) {
            this.parent = parent;
            this.callable = callable;
            this.startLatch = startLatch;
            this.finishLatch = finishLatch;
        }

        /**
         * A null status means run has not finished, so the worker counts as not OK.
         */
        public boolean isOK() {
            return status != null && status == LoadingStatus.OK;
        }

        @Override
        public void run() {
            try {
                // Blocks until SyncExecutor has started all five workers. An interrupt here is
                // caught and recorded as the worker's error.
                startLatch.await();
                results = callable.loadResults();
                // handleResults runs only after a successful load. If it throws, the worker is
                // marked ERROR even though results is already set.
                callable.handleResults(results);
                status = LoadingStatus.OK;
            } catch (Throwable error) {
                this.exc = error;
                this.status = LoadingStatus.ERROR;
            } finally {
                // Counts down on every path, so a failed worker still releases SyncExecutor's
                // await.
                finishLatch.countDown();
            }
        }

        public T getResults() {
            return results;
        }

        public Throwable getExc() {
            return exc;
        }

        public LoadingStatus getStatus() {
            return status;
        }
    }

}
