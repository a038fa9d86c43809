/*
 * Exercises sign-in by posting request events and awaiting their response or error events against
 * the backend. Validation decides whether the client keeps a bad base URL or takes the backend's
 * own. The SMS-code flow stores a UserSession in UserDataManager only for the right code. signIn
 * then runs the initial sync, after which the catalogue queries answer from the synced data. Later
 * tests swap in a bad API key to get the server's error, and upload a small file as a photo.
 */
package com.dalvoto;

import com.dalvoto.api.ServiceCollector;
import com.dalvoto.api.events.error.ApiErrorEvent;
import com.dalvoto.api.events.request.ApiValidationEvent;
import com.dalvoto.api.events.request.GetCountOfJobs;
import com.dalvoto.api.events.request.GetCountriesEvent;
import com.dalvoto.api.events.request.OnBrandsSearchEvent;
import com.dalvoto.api.events.request.OnConfirmCodeEvent;
import com.dalvoto.api.events.request.OnGetOBDIssuesByCodesEvent;
import com.dalvoto.api.events.request.OnImageUploadEvent;
import com.dalvoto.api.events.request.OnSyncDictionariesEvent;
import com.dalvoto.api.events.request.OnUserAuthEvent;
import com.dalvoto.api.events.respond.BrandsFoundEvent;
import com.dalvoto.api.events.respond.CodeRequestedEvent;
import com.dalvoto.api.events.respond.ImageLoadedEvent;
import com.dalvoto.api.events.respond.OBDIssuesFilteredEvent;
import com.dalvoto.api.events.respond.OnApiValidatedEvent;
import com.dalvoto.api.events.respond.OnCountOfJobs;
import com.dalvoto.api.events.respond.OnCountriesLoaded;
import com.dalvoto.api.events.respond.UserAuthorizedEvent;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserRegistration;
import com.dalvoto.model.UserSession;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Start and sign-in through the app's services against the backend stand-in: API validation,
 * SMS code, session, initial sync.
 */
public class SignInTest extends AppTestSupport {
    /**
     * Phone number used by every test here that signs in.
     */
    private static final String PHONE = "+79001234567";

    @Test
    public void validationSetsTheBaseUrlOnlyWhenTheApiIsValid() {
        // Points the client at a path with no calls, so any request made before a successful
        // validation fails with the server's message.
        ServiceCollector.getInstance().setupBaseUrl(backend.baseUrl() + "/nowhere");
        backend.setValid(false);
        // An invalid answer leaves the bad base URL in place, as the failing countries call that
        // follows shows.
        assertFalse(post(new ApiValidationEvent(305), OnApiValidatedEvent.class).getResponse().isValid());
        assertTrue(post(new GetCountriesEvent(1), ApiErrorEvent.class).getErrors().get(0).getMessage()
                .startsWith("No such call: GET /nowhere/countries"));

        backend.setValid(true);
        // A valid answer supplies the backend's own URL, which replaces the bad one and lets the
        // countries call succeed.
        OnApiValidatedEvent validated = post(new ApiValidationEvent(305), OnApiValidatedEvent.class);
        assertEquals(backend.baseUrl(), validated.getResponse().getUrl());
        assertEquals("Russia", post(new GetCountriesEvent(1), OnCountriesLoaded.class).getResponse().get(0).getName());
    }

    @Test
    public void theSmsCodeSignsInAndAWrongCodeGivesTheServersMessage() {
        // Validates the API so that the calls below go to the backend's base URL.
        validateApi();
        // A registration with a null code asks the backend to issue one for this phone.
        CodeRequestedEvent requested = post(new OnUserAuthEvent(1L, new UserRegistration(PHONE, null, "1")),
                CodeRequestedEvent.class);
        assertEquals(PHONE, requested.getLogin());
        // sentCode reads the code the backend issued for this phone.
        String code = sentCode(PHONE);
        assertEquals(4, code.length());

        // Picks a code sure to differ from the real one: 1111 only when the real code is 0000,
        // otherwise 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        ApiErrorEvent error = post(new OnConfirmCodeEvent(12L, PHONE, new UserRegistration(PHONE, wrong, "1")),
                ApiErrorEvent.class);
        assertEquals("Wrong confirmation code", error.getErrors().get(0).getMessage());
        // A rejected code stores no session.
        assertNull(UserDataManager.getInstance().getUserSession());

        post(new OnConfirmCodeEvent(12L, PHONE, new UserRegistration(PHONE, code, "1")), UserAuthorizedEvent.class);
        UserSession session = UserDataManager.getInstance().getUserSession();
        assertEquals(PHONE, session.getUserPhone());
        // The stored session holds the phone and a 32-character API key.
        assertEquals(32, session.getApiKey().length());
    }

    @Test
    public void theInitialSyncFillsTheCataloguesAndPostsTheProfile() {
        // signIn runs validation, the code exchange and the initial sync, then returns the
        // profile.
        UserProfile profile = signIn(PHONE);
        assertNotNull(profile.getId());
        assertEquals(profile.getId(), UserDataManager.getInstance().getUserProfile().getId());
        assertEquals("4951234567", UserDataManager.getInstance().getSupportInfo().getPhone());

        // The counts come from the catalogues the sync filled: six brands for an empty query, 20
        // jobs, one issue for P0300.
        assertEquals(6, post(new OnBrandsSearchEvent(12, ""), BrandsFoundEvent.class).getBrands().size());
        assertEquals(20, post(new GetCountOfJobs(12), OnCountOfJobs.class).getCount());
        assertEquals(1, post(new OnGetOBDIssuesByCodesEvent(140, Arrays.asList("P0300")),
                OBDIssuesFilteredEvent.class).getComplexData().size());
    }

    @Test
    public void aCallWithABadKeyGivesTheServersMessage() {
        signIn(PHONE);
        // Replaces the valid key, so the next authorised call is refused.
        UserDataManager.getInstance().setUserSession(new UserSession(PHONE, "not-a-key"));
        ApiErrorEvent error = post(new OnSyncDictionariesEvent(15L), ApiErrorEvent.class);
        assertEquals("Not signed in: unknown key", error.getErrors().get(0).getMessage());
    }

    @Test
    public void aPhotoUploadReachesTheBackendAndGivesTheImagesUrl() throws Exception {
        signIn(PHONE);
        File photo = File.createTempFile("car", ".png");
        // Three bytes are enough, as only the returned URL is checked.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String url = post(new OnImageUploadEvent(12L, session(), photo.getPath()), ImageLoadedEvent.class).getInfo().getUrl();
        // The URL must lie under the backend's /photos/ path and keep the .png suffix; on failure
        // the URL itself is the message.
        assertTrue(url, url.startsWith(backend.baseUrl() + "/photos/") && url.endsWith(".png"));
    }
}
