/*
 * Serves user-account requests from the Otto event bus against a Retrofit users service:
 * registration, code confirmation, push token, profile read and update, country change and photo
 * upload. Each handler checks the event and session, calls the server with the session's API key,
 * and on success posts a response event built from the request event handed back to the callback.
 * Photo upload instead runs an OkHttp request on its own thread and relays the outcome through an
 * Android Handler. buildRestAdapter must run first, since it stores the base URL and creates the
 * service these handlers use.
 */
package com.dalvoto.api.http;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.DalvoToApp;
import com.dalvoto.api.ApiCallback;
import com.dalvoto.api.IUserDataService;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.request.LogoutEvent;
import com.dalvoto.api.events.request.OnChangeCountryEvent;
import com.dalvoto.api.events.request.OnConfirmCodeEvent;
import com.dalvoto.api.events.request.OnImageUploadEvent;
import com.dalvoto.api.events.request.OnMyProfileRequestEvent;
import com.dalvoto.api.events.request.OnUpdateUserProfileEvent;
import com.dalvoto.api.events.request.OnUserAuthEvent;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.request.SendPushToken;
import com.dalvoto.api.events.respond.CodeRequestedEvent;
import com.dalvoto.api.events.respond.ImageLoadedEvent;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.events.respond.OnCountryChangedEvent;
import com.dalvoto.api.events.respond.UserAuthorizedEvent;
import com.dalvoto.api.events.respond.UserProfileUpdatedEvent;
import com.dalvoto.api.http.retrofit.IRetrofitUsersService;
import com.dalvoto.api.http.retrofit.errorhandling.DalvotoErrorHandler;
import com.dalvoto.gson.GsonUtilities;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.local.db.DBHelper;
import com.dalvoto.local.db.dao.BrandDao;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.FileUploadRequest;
import com.dalvoto.model.ImageInfo;
import com.dalvoto.model.MobileDeviceInfo;
import com.dalvoto.model.UserConfirmation;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserRegistration;
import com.dalvoto.model.UserSession;
import com.dalvoto.model.api.ApiError;
import com.dalvoto.model.api.EmptyResponse;
import com.dalvoto.utils.CopyStreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.mime.TypedFile;

public class HttpUserDataService extends ApiDataService implements IUserDataService {

    private IRetrofitUsersService service;
    private String baseUrl;
    /**
     * Message codes the upload thread sends to its Handler: STATUS_OK carries the parsed
     * ImageInfo, STATUS_ERROR carries an error text.
     */
    private static final int STATUS_OK = 1;
    private static final int STATUS_ERROR = -1;

    /**
     * A file's extension is appended to this prefix to form its MIME type, with
     * DEFAULT_MIME_SUFFIX used when the path has none.
     */
    public static final String MIME_PREFIX = "image/";
    public static final String DEFAULT_MIME_SUFFIX = "jpeg";
    /**
     * Header names set on the OkHttp upload request, which does not go through restAdapter.
     */
    public final static String AUTHORIZATION_HEADER = "Authorization";
    public static final String API_KEY_HEADER = "apiKey";


    @Override
    public void buildRestAdapter(String baseURL) {
        super.buildRestAdapter(baseURL);
        // The base URL is kept because the OkHttp upload builds its own request URL from it.
        baseUrl = baseURL;
        service = restAdapter.create(IRetrofitUsersService.class);
    }

    @Override
    @Subscribe
    public void logout(LogoutEvent ev) {
        // Clears the cached user state held by the UserDataManager singleton, so the next login
        // starts without order, car, profile, session or OBD data; the last OBD check time resets
        // to 0 rather than null.
        UserDataManager udm = UserDataManager.getInstance();
        udm.setCurrentOrderInfo(null);
        udm.setCurrentUserCar(null);
        udm.setLastCheckedOBDtime(0);
        udm.setLastCheckedTimelineDate(null);
        udm.setUserProfile(null);
        udm.setUserSession(null);
        udm.setObdErrors(null);

        MobileDeviceInfo mobileDeviceInfo = new MobileDeviceInfo();
    }

    @Override
    @Subscribe
    public void onUserAuth(OnUserAuthEvent event) {
        if (event != null) {
            final UserRegistration profile = event.getProfile();
            // The phone is captured before the call so the CodeRequestedEvent can report which
            // number the code was sent to; the server's empty response carries nothing of its own.
            final String userPhone = profile.getPhone();
            service.registerUser(profile, new ApiCallback<EmptyResponse>(event) {
                @Override
                public void handleDataSet(EmptyResponse emptyResponse, RequestEvent initial) {
                    CodeRequestedEvent event = new CodeRequestedEvent(initial, userPhone);
                    eventBus.post(event);
                }
            });
        }
    }

    @Override
    @Subscribe
    public void onConfirmCode(OnConfirmCodeEvent event) {
        if (event != null) {
            UserRegistration confirmationCode = event.getConfirmationCode();
            service.confirmCode(confirmationCode, new ApiCallback<UserConfirmation>(event) {
                @Override
                public void handleDataSet(UserConfirmation userConfirmation, RequestEvent initial) {
                    // The cast relies on the callback handing back the same OnConfirmCodeEvent it
                    // was built with; the new session joins the login from that event with the API
                    // key returned by the server.
                    UserSession uSession = new UserSession(((OnConfirmCodeEvent) initial).getLogin(),
                            userConfirmation.getApiKey());

                    UserAuthorizedEvent authorizedEvent = new UserAuthorizedEvent(initial, uSession);

                    eventBus.post(authorizedEvent);
                }
            });
        }
    }

    @Override
    @Subscribe
    public void pushToken(SendPushToken event) {
        if (event != null) {
            UserSession session = event.getSession();
            // Without a session the token is not sent; a successful send posts no event either.
            if (session != null) {
                service.pushToken(session.getApiKey(), event.getInfo(), new ApiCallback<EmptyResponse>(event) {
                    @Override
                    public void handleDataSet(EmptyResponse emptyResponse, RequestEvent initial) {
                        //TODO может как то обработать
                    }
                });
            }
        }
    }

    @Override
    @Subscribe
    public void onMyProfileRequestEvent(OnMyProfileRequestEvent event) {
        if (event != null) {
            UserSession session = event.getSession();
            if (session != null) {
                String apiKey = session.getApiKey();
                String userPhone = session.getUserPhone();
                service.getMyProfile(apiKey, new ApiCallback<UserProfile>(event) {
                    @Override
                    public void handleDataSet(UserProfile data, RequestEvent initial) {
                        // The loaded profile is posted together with an empty, immutable map as
                        // the third argument.
                        MyProfileLoadedEvent respond = new MyProfileLoadedEvent(initial, data, Collections.emptyMap());
                        eventBus.post(respond);
                    }
                });
            }
        }
    }

    @NonNull
    private Map<String, String> fillBrandsUrls(DBHelper helper, List<String> requestArgs) throws SQLException {
        BrandDao brandDao = helper.getBrandDao();
        QueryBuilder<BrandInfo, String> qb = brandDao.queryBuilder();
        List<BrandInfo> result = qb.where().in("id", requestArgs).query();
        Map<String, String> results = new HashMap<>();
        if (result != null) {
            ImageInfo image;
            for (BrandInfo r : result) {
                image = r.getBrandImage();
                if (image != null) {
                    results.put(r.getId(), image.getUrl());
                }
            }
        }
        return results;
    }

    @Override
    @Subscribe
    public void updateUserProfile(OnUpdateUserProfileEvent event) {
        if (event != null) {
            UserSession session = event.getSession();
            // Unlike the profile request, this also rejects an empty API key; a null profile
            // likewise skips the call without posting any event.
            if (session != null && session.getApiKey() != null && session.getApiKey().length() != 0) {
                String apiKey = session.getApiKey();
                String userPhone = session.getUserPhone();


                final UserProfile profile = event.getProfile();
                if (profile != null) {
                    service.updateMyProfile(apiKey, profile, new ApiCallback<EmptyResponse>(event) {
                        @Override
                        public void handleDataSet(EmptyResponse emptyResponse, RequestEvent initial) {
                            // The server replies with an empty body, so the response event echoes
                            // the profile object that was sent.
                            UserProfileUpdatedEvent respond = new UserProfileUpdatedEvent(initial, profile);
                            eventBus.post(respond);
                        }
                    });


                }
            }
        }
    }

    @Override
    @Subscribe
    public void uploadImage(OnImageUploadEvent event) {
        if (event != null) {
            UserSession session = event.getSession();
            if (session != null && session.getApiKey() != null && session.getApiKey().length() != 0) {
                // The upload goes through OkHttp directly rather than the Retrofit service.
                uploadUsingOkHttp(event, session);
            }
        }

    }

    private void uploadUsingOkHttp(final OnImageUploadEvent event, final UserSession session) {
        // Delivers the upload result from the worker thread back to the event bus
        Handler mainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The no-argument Handler binds to the looper of the thread that calls
                // uploadUsingOkHttp, so this method and its bus posts run there, not on the upload
                // thread.
                switch (msg.what) {
                    case STATUS_ERROR:
                        ApiError err = new ApiError();
                        // The text in msg.obj is either the message parsed from the server's error
                        // body or a localized default string.
                        err.setMessage(msg.obj.toString());
                        ApiErrorEvent res = new ApiErrorEvent(event, Arrays.asList(err));
                        eventBus.post(res);
                        break;
                    case STATUS_OK:
                        eventBus.post(new ImageLoadedEvent(event, (ImageInfo) msg.obj));
                        break;
                    default:
                        super.sendMessage(msg);
                        break;
                }
            }
        };

        // OkHttp's execute blocks, so the request runs on a new thread; every outcome goes back
        // through mainHandler instead of posting to the bus from here.
        new Thread() {
            public void run() {
                try {
                    String login = session.getUserPhone();
                    String auth = buildAuthCredentials(login);

                    Request.Builder builder = new Request.Builder();
                    String serverUrl = baseUrl;
                    // The path is appended to the stored base URL as is, so a base ending in /api
                    // becomes /api/photos/upload.
                    serverUrl += "/photos/upload";

                    // The whole file is sent as the raw request body, typed by its extension
                    // through buildMimeType.
                    RequestBody body = RequestBody.create(MediaType.parse(buildMimeType(event.getPath())), new File(event.getPath()));
                    OkHttpClient client = new OkHttpClient();

                    Request request = builder
                            .url(serverUrl)
                            .addHeader(API_KEY_HEADER, session.getApiKey())
                            .addHeader(AUTHORIZATION_HEADER, auth)
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    // The body is read before the status check so that a failed response's text
                    // can be parsed into an error message.
                    String respString = response.body().string();
                    if (!response.isSuccessful()) {
                        String s = DalvotoErrorHandler.parseErrorMsg(respString);
                        Message msg = mainHandler.obtainMessage(STATUS_ERROR, s);
                        mainHandler.sendMessage(msg);
                    } else {
                        // A successful response is parsed as JSON into an ImageInfo; malformed
                        // JSON lands in the JsonSyntaxException branch below.
                        ImageInfo result = GsonUtilities.getGson().fromJson(respString, ImageInfo.class);
                        Message msg = mainHandler.obtainMessage(STATUS_OK, result);
                        mainHandler.sendMessage(msg);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Network and file errors report the generic localized error label.
                    Message msg = mainHandler.obtainMessage(STATUS_ERROR, DalvoToApp.getContext().getResources().getString(R.string.error_default_label));
                    mainHandler.sendMessage(msg);

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // A body that is not valid ImageInfo JSON reports the conversion error label
                    // instead.
                    Message msg = mainHandler.obtainMessage(STATUS_ERROR, DalvoToApp.getContext().getResources().getString(R.string.error_conversion_error));
                    mainHandler.sendMessage(msg);

                }

            }
        }.start();
    }


    private void uploadUsingRetrofit(final OnImageUploadEvent event, UserSession session) {
        String apiKey = session.getApiKey();
        String userPhone = session.getUserPhone();

        // This variant sends the file as a Retrofit TypedFile part; a null part is reported as a
        // file-not-found ApiErrorEvent.
        TypedFile request = prepareFilePart(event);
        if (request == null) {
            ApiError error = new ApiError();
            error.setMessage(DalvoToApp.getContext().getResources().getString(R.string.error_file_not_found_label));
            ApiErrorEvent errorEvent = new ApiErrorEvent(event, Arrays.asList(error));
            eventBus.post(errorEvent);

        } else {
            service.uploadPhoto(apiKey, request, new ApiCallback<ImageInfo>(event) {
                @Override
                public void handleDataSet(ImageInfo imageInfo, RequestEvent initial) {
                }
            });
        }
    }

    private TypedFile prepareFilePart(OnImageUploadEvent event) {
        // Builds the file part from the event's path, typed by the same extension rule as the
        // OkHttp upload.
        return new TypedFile(buildMimeType(event.getPath()), new File(event.getPath()));
    }

    @NonNull
    private FileUploadRequest prepareFile(OnImageUploadEvent event) {
        ByteArrayOutputStream bBos;
        FileInputStream fIs;
        File out = new File(event.getPath());
        try {

            bBos = new ByteArrayOutputStream();
            fIs = new FileInputStream(out);
            CopyStreamUtils.copy(fIs, bBos);
            byte[] output = bBos.toByteArray();
            bBos.close();

            return new FileUploadRequest(buildMimeType(event.getPath()), Base64.encodeToString(output, Base64.NO_WRAP));
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private String buildMimeType(String path) {
        int ind = path.lastIndexOf(".");
        String suffix = DEFAULT_MIME_SUFFIX;
        if (ind >= 0) {
            String ext = path.substring(ind + 1, path.length());
            if (ext.length() > 0) {
                suffix = ext;
            }
        }
        return MIME_PREFIX + suffix;
    }

    @Override
    @Subscribe
    public void onChangeCountryEvent(OnChangeCountryEvent request) {
        UserSession session = request.getSession();
        // Requires a session with a non-null API key; otherwise the request is dropped without any
        // event.
        if (session != null && session.getApiKey() != null) {
            final CountryInfo info = request.getCountryInfo();

            service.setCountry(session.getApiKey(), info, new ApiCallback<EmptyResponse>(request) {
                @Override
                public void handleDataSet(EmptyResponse emptyResponse, RequestEvent initial) {
                    // The response carries the CountryInfo that was sent, captured before the call
                    // because the server returns an empty body.
                    OnCountryChangedEvent respond = new OnCountryChangedEvent(initial, info);
                    eventBus.post(respond);
                }
            });

        }

    }
}
