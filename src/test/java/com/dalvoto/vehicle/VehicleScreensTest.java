/*
 * Runs the vehicle screens under Robolectric after signing a user in on the backend: the timeline
 * with a page per car, its options and menu, adding and editing a car through the brand and model
 * pickers, the search-list counters, the drawer, and the profile with logout. Data goes in through
 * event-bus requests sent with post(...), which waits for their response; a screen is then opened
 * with open(...) and polled with idleUntil until its load shows. Screens reached by a tap are
 * checked through the intent they started, taken with next(...), and opened only when the test
 * goes on in them. The helpers at the bottom read timeline pages, cards and form controls by view
 * id.
 */
package com.dalvoto.vehicle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvoto.AppTestSupport;
import com.dalvoto.R;
import com.dalvoto.activities.AddCarActivity;
import com.dalvoto.activities.BrandActivity;
import com.dalvoto.activities.CountryMenuSelectActivity;
import com.dalvoto.activities.CreateOrderActivity;
import com.dalvoto.activities.FAQActivity;
import com.dalvoto.activities.ModelActivity;
import com.dalvoto.activities.ObdActivity;
import com.dalvoto.activities.ProfileActivity;
import com.dalvoto.activities.RegistrationActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.activities.ViewOrderActivity;
import com.dalvoto.adapters.VehiclePagerAdapter;
import com.dalvoto.api.events.request.GetCountriesEvent;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnBrandsSearchEvent;
import com.dalvoto.api.events.request.OnCarModelsSearchEvent;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.OnMyProfileRequestEvent;
import com.dalvoto.api.events.request.OnObdResultsStoringEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;
import com.dalvoto.api.events.request.OnUpdateUserProfileEvent;
import com.dalvoto.api.events.request.SendPushToken;
import com.dalvoto.api.events.respond.BrandsFoundEvent;
import com.dalvoto.api.events.respond.CarModelsFoundEvent;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.events.respond.OnCountriesLoaded;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.api.events.respond.ProposalsLoadedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.api.events.respond.UserProfileUpdatedEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.CroutonDialogWrapper;
import com.dalvoto.customview.timeline.TimeLineWrapper;
import com.dalvoto.fragments.vehicle.TimeLineFragment;
import com.dalvoto.DalvoToApp;
import com.dalvoto.hosts.BackendHost;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.AcceptedProposal;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CarModelInfo;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.DriveType;
import com.dalvoto.model.JobInfo;
import com.dalvoto.model.MobileDeviceInfo;
import com.dalvoto.model.OBDComplexInfo;
import com.dalvoto.model.OBDSavedResults;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.StationType;
import com.dalvoto.model.TransmissionType;
import com.dalvoto.model.UserCar;
import com.dalvoto.model.UserProfile;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle screens as a signed-in user works them, against the backend stand-in: the timeline
 * (J6), adding and editing a car (J7), the drawer (J8), the profile and logout (J9).
 */
public class VehicleScreensTest extends AppTestSupport {
    /**
     * Every test signs in with this number, and the push-token check looks tokens up by it.
     */
    private static final String PHONE = "+79004445566";
    /**
     * The message the car form shows when it refuses to save.
     */
    private static final String INVALID = "Choose the brand and the model, and check the registration number";

    // ===== J6 timeline =====

    @Test
    public void theTimelineShowsAPagePerCarWithItsCardsNewestFirstAndRefreshes() throws Exception {
        // The first car gets two orders and an OBD result from a day earlier; the second car gets
        // one order.
        UserCar kia = car("b2", "Kia", "c1", "m22", "Rio");
        kia.setRegNumber("K777KK99");
        UserProfile profile = signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"), kia);
        String toyota = profile.getCarsList().get(0).getId();
        order(toyota, "101");
        order(toyota, "201");
        order(profile.getCarsList().get(1).getId(), "102");
        OBDSavedResults obd = new OBDSavedResults();
        obd.setVehicleId(toyota);
        // 86 400 000 ms is one day.
        obd.setCreatedDate(new Date(System.currentTimeMillis() - 86400000L));
        obd.setErrorsInfo(new ArrayList<OBDComplexInfo>());
        DalvoToApp.getEventBus().post(new OnObdResultsStoringEvent(1, obd));

        TimelineActivity timeline = timeline();
        // With two cars, there are two pagination dots.
        ViewGroup dots = (ViewGroup) timeline.findViewById(R.id.pagination_container);
        assertEquals(2, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals("A123BC777", title(timeline));
        // the service lists the OBD result first; the cards sort it after the newer orders
        assertEquals(Arrays.asList("Replace front brake pads: Waiting for offers", "Replace engine oil: Waiting for offers",
                "No errors found", "FAB_EMPTY"), cards(timeline, 0));

        // Turning the page also switches the current car kept in UserDataManager.
        pager(timeline).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("K777KK99", title(timeline));
        assertEquals("K777KK99", UserDataManager.getInstance().getCurrentUserCar().getRegNumber());
        assertEquals(Arrays.asList("Replace oil filter: Waiting for offers", "FAB_EMPTY"), cards(timeline, 1));

        // a station answers the older Toyota order: pulled down, the page shows it on top
        Thread.sleep(1100);
        // After the sleep above, the offer reaches the backend more than a second after the orders
        // were made; the refresh then puts the answered order at the top.
        pager(timeline).setCurrentItem(0);
        // cardOrder(timeline, 0, 1) is the second card of the first page: the older order, whose
        // first job is 101.
        backend.sendProposal(cardOrder(timeline, 0, 1).getId(), new BackendHost.Offer("s1").job("101", 1500));
        // The page fragment's root view is the SwipeRefreshLayout. Its listener is private, so
        // reflection fetches mListener and calls onRefresh as a pull would, with the spinner set
        // first; the wait ends when the page turns it off.
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) page(timeline, 0).getView();
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idleUntil("the refreshed page", new Callable<Boolean>() {
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
        assertEquals(Arrays.asList("Replace engine oil: 1 offer", "Replace front brake pads: Waiting for offers",
                "No errors found", "FAB_EMPTY"), cards(timeline, 0));

        // Handing the adapter one car and notifying it drops the second page.
        VehiclePagerAdapter pages = (VehiclePagerAdapter) pager(timeline).getAdapter();
        pages.setUserCars(profile.getCarsList().subList(0, 1));
        pages.notifyDataSetChanged();
        assertEquals("a car fewer, a page fewer", 1, pages.getCount());

        // left as soon as a load is shown, before the overlay hides
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        // The reload flag above makes the timeline load as it opens.
        leaveOnArrival(TimelineActivity.class, null, TimeLineLoadedEvent.class);
    }

    /**
     * With a single car, the pagination dots are hidden.
     */
    @Test
    public void theOptionsTheFabAndACardOpenTheirScreens() {
        String car = signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry")).getCarsList().get(0).getId();
        order(car, "101");
        TimelineActivity timeline = timeline();
        assertEquals(View.GONE, timeline.findViewById(R.id.pagination_container).getVisibility());

        // Each option tap opens the options list again, and next(...) takes the intent the tap
        // just started. Item 0 passes the car's id for editing; item 1 passes no extras, for a new
        // car.
        timeline.findViewById(R.id.option_btn_first).performClick();
        ListView options = (ListView) timeline.findViewById(R.id.option_sections_list_view);
        assertEquals("Edit", options.getAdapter().getItem(0));
        options.performItemClick(null, 0, 0);
        assertEquals(car, next(timeline, AddCarActivity.class).getStringExtra("u_c_i_k"));
        timeline.findViewById(R.id.option_btn_first).performClick();
        assertEquals("Add vehicle", options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        assertNull(next(timeline, AddCarActivity.class).getExtras());

        // The create-order intent carries the current car; it and the OBD screen are opened to
        // check that they start with these intents.
        timeline.findViewById(R.id.create_order_btn).performClick();
        Intent create = next(timeline, CreateOrderActivity.class);
        assertEquals(car, create.getStringExtra("v_i_k"));
        open(create, CreateOrderActivity.class);
        timeline.findViewById(R.id.menu_obd_diagnostic).performClick();
        open(next(timeline, ObdActivity.class), ObdActivity.class);
        // The support action starts an intent whose EXTRA_INTENT is the dial intent, as a chooser
        // carries it.
        timeline.findViewById(R.id.menu_call_support).performClick();
        Intent dial = shadowOf(timeline).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4951234567", dial.getDataString());

        // Tapping the first card opens that order with its id, code and car.
        OrderInfo order = cardOrder(timeline, 0, 0);
        card(timeline, 0, 0).performClick();
        Intent view = next(timeline, ViewOrderActivity.class);
        assertEquals(order.getId(), view.getStringExtra("o_i_k"));
        assertEquals(order.getCode(), view.getStringExtra("o_code_k"));
        assertEquals(car, view.getStringExtra("v_i_k"));
    }

    /**
     * The order is created and accepted entirely through bus requests, with proposals loaded for a
     * null location; the card then shows n/a for the station distance.
     */
    @Test
    public void anAcceptedOrdersDistanceIsNotAvailableWithoutALocation() {
        UserProfile profile = signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        order(profile.getCarsList().get(0).getId(), "101");
        String orderId = ((OrderInfo) post(new OnLoadTimeLineEvent(12L, session(), null), TimeLineLoadedEvent.class)
                .getResult().get(0).getModel()).getId();
        backend.sendProposal(orderId, new BackendHost.Offer("s1").job("101", 1000).visit("2030-06-03T09:00:00"));
        String proposal = post(new OnLoadProposalsForOrderEvent(12, session(), orderId, null), ProposalsLoadedEvent.class)
                .getProposals().get(0).getId();
        post(new OnAcceptProposalEvent(12L, session(), new AcceptedProposal(proposal, "2030-06-03T11:00:00")),
                ProposalAcceptedEvent.class);

        assertEquals("n/a", text(card(timeline(), 0, 0), R.id.station_dist));
    }

    // ===== J7 add and edit a car =====

    @Test
    public void aCarAddedThroughTheBrandAndModelListsIsSavedAndShownOnTheTimeline() {
        // The brand is picked with no search from a list counting 6 brands; the model list is
        // titled with the brand and counts 4.
        signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry"));
        AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        BrandActivity brands = pickBrand(form, "", "Kia");
        assertEquals("Found 6 brands", text(brands.findViewById(R.id.count_view)));
        ModelActivity models = pickModel(form, "Rio");
        assertEquals("Kia", title(models));
        assertEquals("Found 4 models", text(models.findViewById(R.id.count_view)));
        assertEquals("Rio", text(form.findViewById(R.id.add_car_model_text)));
        ((Spinner) form.findViewById(R.id.year)).setSelection(yearIndex(form, "2020"));
        // more_btn reveals the extra fields: transmission, drive and plate.
        form.findViewById(R.id.more_btn).performClick();
        // Spinner positions are the type's id plus one.
        select(form, R.id.transmission, TransmissionType.Manual.getId() + 1);
        select(form, R.id.drive, DriveType.AWD.getId() + 1);
        ((EditText) form.findViewById(R.id.gos_number)).setText("o555oo77");

        // With the events cleared, events.get(0) is the first request posted by the two saves.
        events.clear();
        form.findViewById(R.id.fab_btn).performClick(); // saved twice, the car goes once
        Intent next = save(form);
        // The first profile update carries the signed-in car and the new one.
        assertEquals(2, ((OnUpdateUserProfileEvent) events.get(0)).getProfile().getCarsList().size());
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(form.isFinishing());
        // Read back from the server, the second car has the picked ids and names, class c1, the
        // chosen year and types, and the plate in capitals, spaced by the mask.
        UserCar added = post(new OnMyProfileRequestEvent(12L, session()), MyProfileLoadedEvent.class)
                .getProfile().getCarsList().get(1);
        assertEquals(Arrays.asList("b2", "Kia", "m22", "Rio", "c1", 2020, TransmissionType.Manual, DriveType.AWD, "O 555 OO 77"),
                Arrays.<Object>asList(added.getBrandId(), added.getBrandName(), added.getModelId(), added.getModelName(),
                        added.getClassId(), added.getYear(), added.getGearType(), added.getDriveType(), added.getRegNumber()));
        // The new timeline has one page per car.
        TimelineActivity timeline = open(next, TimelineActivity.class);
        assertEquals(2, pager(timeline).getAdapter().getCount());
        assertEquals("Kia Rio", text(page(timeline, 1).getView(), R.id.auto_name));
    }

    /**
     * Opened with a car id, the form loads the stored brand and model asynchronously, so the test
     * waits for the model text; the title is the car's plate and the button reads Save vehicle.
     */
    @Test
    public void editingPreselectsTheStoredValuesAndSavesTheSameCar() {
        String car = signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry")).getCarsList().get(0).getId();
        final AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class,
                new Intent().putExtra("u_c_i_k", car)).setup().get();
        idleUntil("the stored brand and model", new Callable<Boolean>() {
            public Boolean call() {
                return text(form.findViewById(R.id.add_car_model_text)).equals("Camry");
            }
        });
        assertEquals("Toyota", text(form.findViewById(R.id.add_car_brand_text)));
        assertEquals("A123BC777", title(form));
        assertEquals("Save vehicle", text(form.findViewById(R.id.fab_label)));
        assertEquals("2016", ((Spinner) form.findViewById(R.id.year)).getSelectedItem());
        form.findViewById(R.id.more_btn).performClick();
        assertEquals(TransmissionType.Automatic.getId() + 1, ((Spinner) form.findViewById(R.id.transmission)).getSelectedItemPosition());
        assertEquals(DriveType.Front.getId() + 1, ((Spinner) form.findViewById(R.id.drive)).getSelectedItemPosition());
        assertEquals("A123BC777", text(form.findViewById(R.id.gos_number)));

        ((Spinner) form.findViewById(R.id.year)).setSelection(yearIndex(form, "2018"));
        // Only the year changes, and the save updates the existing car: the profile still holds
        // one car, with the same id and class.
        save(form);
        List<UserCar> cars = post(new OnMyProfileRequestEvent(12L, session()), MyProfileLoadedEvent.class)
                .getProfile().getCarsList();
        assertEquals(1, cars.size());
        assertEquals(car, cars.get(0).getId());
        assertEquals(2018, cars.get(0).getYear());
        assertEquals("c3", cars.get(0).getClassId());
    }

    @Test
    public void brandAndModelAreRequiredAndOnlyAnotherBrandResetsTheModel() {
        // Choosing a model before a brand and saving an empty form are both refused with a
        // message. Picking another brand, found by searching "k", clears the model; picking the
        // same brand again keeps it.
        signIn(PHONE);
        AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        assertEquals("Choose the brand first", tap(form, R.id.add_car_model_text));
        assertEquals(INVALID, tap(form, R.id.fab_btn));

        pickBrand(form, "", "Toyota");
        pickModel(form, "Camry");
        pickBrand(form, "k", "Kia");
        assertEquals("", text(form.findViewById(R.id.add_car_model_text)));
        assertEquals(INVALID, tap(form, R.id.fab_btn));
        pickModel(form, "Rio");
        pickBrand(form, "", "Kia");
        assertEquals("Rio", text(form.findViewById(R.id.add_car_model_text)));
        assertEquals("saved", tap(form, R.id.fab_btn));
    }

    @Test
    public void theYearListRunsToTheLastCarYearAndThePlateFollowsTheCountrysRules() {
        String car = signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry")).getCarsList().get(0).getId();
        AddCarActivity form = editForm(car);
        Spinner year = (Spinner) form.findViewById(R.id.year);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The years run from this year down to 1980, both ends included, so there are thisYear −
        // 1980 + 1 of them; for 1982 that would be 3.
        assertEquals(thisYear - 1980 + 1, year.getAdapter().getCount());
        assertEquals(String.valueOf(thisYear), year.getAdapter().getItem(0));
        assertEquals("1980", year.getAdapter().getItem(year.getAdapter().getCount() - 1));

        // Russia: letters and digits fall into the mask "U ### UU ###"; at least 8 of them
        EditText plate = (EditText) form.findViewById(R.id.gos_number);
        // Through "U ### UU ###": a fills the letter; 1 goes to the digits; b is dropped, since a
        // digit is due; 2 and 3 fill the digits; c and c the letters; 7 starts the last group.
        // That keeps seven characters, too few to save.
        plate.setText("a1b23cc7");
        assertEquals("A 123 CC 7", text(plate));
        assertEquals(INVALID, tap(form, R.id.fab_btn));
        // Eight characters fill the mask up to two final digits, and the form saves.
        plate.setText("a123cc77");
        assertEquals("A 123 CC 77", text(plate));
        assertEquals("saved", tap(form, R.id.fab_btn));

        // elsewhere: no mask, letters and digits only
        for (CountryInfo country : post(new GetCountriesEvent(1), OnCountriesLoaded.class).getResponse()) {
            if ("kz".equals(country.getShortName())) {
                UserDataManager.getInstance().setCountry(country);
            }
        }
        form = editForm(car);
        plate = (EditText) form.findViewById(R.id.gos_number);
        // Outside Russia the plate's input class is plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, plate.getInputType() & InputType.TYPE_MASK_CLASS);
        // The hyphen stays as typed but the form refuses it; the spaced plate saves.
        plate.setText("ab-12");
        assertEquals("ab-12", text(plate));
        assertEquals(INVALID, tap(form, R.id.fab_btn));
        plate.setText("777 ABC 02");
        assertEquals("saved", tap(form, R.id.fab_btn));
    }

    @Test
    public void theCountersNameTheWholeCount() {
        // Eleven brands and eleven models are posted directly as search results, and each counter
        // shows the full count, 11.
        List<BrandInfo> brands = new ArrayList<>();
        List<CarModelInfo> models = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            brands.add(new BrandInfo());
            brands.get(i).setName("B" + i);
            models.add(new CarModelInfo());
            models.get(i).setName("M" + i);
        }
        // counter(...) first waits for the list's own first result, so the text asserted
        // afterwards comes from the posted result.
        BrandActivity brandList = Robolectric.buildActivity(BrandActivity.class).setup().get();
        TextView counter = counter(brandList);
        DalvoToApp.getEventBus().post(new BrandsFoundEvent(new OnBrandsSearchEvent(12, ""), brands));
        assertEquals("Found 11 brands", text(counter));
        ModelActivity modelList = Robolectric.buildActivity(ModelActivity.class, new Intent().putExtra("Brand", "b1")).setup().get();
        counter = counter(modelList);
        DalvoToApp.getEventBus().post(new CarModelsFoundEvent(new OnCarModelsSearchEvent(12, "b1", "", ""), models));
        assertEquals("Found 11 models", text(counter));

        // typed quickly, a search list searches once, for the whole text
        assertEquals(1, searches(brandList, R.id.brand_fr_edit, OnBrandsSearchEvent.class));
        assertEquals(1, searches(modelList, R.id.model_fr_edit, OnCarModelsSearchEvent.class));
    }

    /** Types "Kia" a letter at a time, within the list's search delay, and counts the searches it posts. */
    private int searches(Activity list, int field, Class<?> search) {
        // Clearing the events leaves only the searches posted by this typing to count.
        events.clear();
        // The three texts are set with no idle between them, so they all fall within the search
        // delay.
        for (String typed : new String[]{"K", "Ki", "Kia"}) {
            ((EditText) list.findViewById(field)).setText(typed);
        }
        // A second of main-looper time lets any delayed search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int count = 0;
        for (Object event : events) {
            count += search.isInstance(event) ? 1 : 0;
        }
        return count;
    }

    /** A search list's counter, once its first search is shown. */
    private TextView counter(Activity list) {
        final TextView counter = (TextView) list.findViewById(R.id.count_view);
        idleUntil("the first count", new Callable<Boolean>() {
            public Boolean call() {
                return text(counter).startsWith("Found");
            }
        });
        return counter;
    }

    // ===== J8 drawer, J9 profile and logout =====

    @Test
    public void theDrawerOpensItsScreensAndItsHeaderNamesTheUser() {
        // The signed-in user has a first and last name on the server; the header shows the first
        // name in the name view and the last name in the email view.
        signInIvanPetrov();
        TimelineActivity timeline = timeline();
        assertEquals("Ivan", text(timeline.findViewById(R.id.account_header_drawer_name)));
        assertEquals("Petrov", text(timeline.findViewById(R.id.account_header_drawer_email)));
        ListView items = drawerItems(timeline.findViewById(R.id.slider_layout));
        List<Class<? extends Activity>> screens = Arrays.asList(ProfileActivity.class, TimelineActivity.class,
                FAQActivity.class, CountryMenuSelectActivity.class);
        // Each round opens the drawer with the navigation button, lets the slide finish, taps item
        // i + 1 (the screens start at position 1 in this list) and opens the screen the tap
        // started.
        for (int i = 0; i < screens.size(); i++) {
            timeline.findViewById(R.id.navigation_btn_area).performClick();
            settle(timeline);
            items.performItemClick(null, i + 1, i + 1);
            settle(timeline);
            open(next(timeline, screens.get(i)), screens.get(i));
        }
    }

    @Test
    public void theProfileShowsTheUserAndLogoutSignsOutOnServerAndDevice() {
        // A push token is registered for this device's ANDROID_ID and the test waits until the
        // backend has it; an order is made so that the lookup after logout can be checked.
        String car = signInIvanPetrov();
        MobileDeviceInfo device = new MobileDeviceInfo();
        device.setDeviceNumber(Settings.Secure.getString(DalvoToApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        device.setPushToken("gcm-token");
        DalvoToApp.getEventBus().post(new SendPushToken(12, device, session()));
        awaitPushToken(true);
        order(car, "101");
        String orderId = ((OrderInfo) post(new OnLoadTimeLineEvent(12L, session(), null), TimeLineLoadedEvent.class)
                .getResult().get(0).getModel()).getId();

        // The profile shows the full name, phone, country, and one line per car with its plate.
        ProfileActivity profile = open(new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), ProfileActivity.class);
        assertEquals("Ivan Petrov", text(profile.findViewById(R.id.profile_fr_name)));
        assertEquals(PHONE, text(profile.findViewById(R.id.profile_fr_phone)));
        assertEquals("Russia", text(profile.findViewById(R.id.profile_fr_country)));
        assertEquals("Toyota Camry, 2016\nA123BC777", text(((ViewGroup) profile.findViewById(R.id.profile_fr_cars)).getChildAt(0)));

        // The second option button logs out: it starts registration with CLEAR_TASK and finishes
        // the profile. Then the token is dropped, the session and the local profile and car are
        // cleared, and looking up the order gives no info.
        profile.findViewById(R.id.option_btn_second).performClick();
        Intent signIn = next(profile, RegistrationActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(profile.isFinishing());
        awaitPushToken(false);
        assertNull(session());
        assertNull(UserDataManager.getInstance().getUserProfile());
        assertNull(UserDataManager.getInstance().getCurrentUserCar());
        assertNull(post(new GetOrderInfoById(12, orderId), OnOrderByIdEvent.class).getInfo());
    }

    // ===== helpers =====

    /** Signs in with a Toyota; the server has the user's name. Gives the car's id. */
    private String signInIvanPetrov() {
        // Gson maps first_name and last_name onto the profile; the cars from sign-in are copied in
        // so that the update keeps the car, whose id is then read back from the server's profile.
        UserProfile named = new Gson().fromJson("{\"first_name\":\"Ivan\",\"last_name\":\"Petrov\"}", UserProfile.class);
        named.setCarsList(signIn(PHONE, car("b1", "Toyota", "c3", "m14", "Camry")).getCarsList());
        post(new OnUpdateUserProfileEvent(12L, session(), named), UserProfileUpdatedEvent.class);
        return post(new OnMyProfileRequestEvent(12L, session()), MyProfileLoadedEvent.class).getProfile().getCarsList().get(0).getId();
    }

    private void awaitPushToken(final boolean registered) {
        // With registered true this waits for at least one token for PHONE; with false it waits
        // until there are none.
        idleUntil("the push token " + (registered ? "registered" : "dropped"), new Callable<Boolean>() {
            public Boolean call() {
                return backend.pushTokens(PHONE).isEmpty() != registered;
            }
        });
    }

    /**
     * An order for the car with one job and the official station type, created through the bus,
     * waiting for its response.
     */
    private void order(String car, String job) {
        OrderInfo order = new OrderInfo();
        order.setVehicleId(car);
        JobInfo j = new JobInfo();
        j.setId(job);
        order.setJobs(Collections.singletonList(j));
        order.setStationTypes(new ArrayList<>(Collections.singletonList(StationType.Official)));
        post(new OnOrderCreationEvent(12L, session(), order), OrderCreatedEvent.class);
    }

    /** The timeline as the splash opens it (reload flag set), once its first load is shown. */
    private TimelineActivity timeline() {
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        // CLEAR_TOP is set on the intent as the splash opens the timeline.
        final TimelineActivity timeline = open(new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), TimelineActivity.class);
        // The load counts as shown once the flag is cleared and each page either has no orders or
        // more than one adapter entry, so a page with orders waits until its cards are in.
        idleUntil("the timeline", new Callable<Boolean>() {
            public Boolean call() {
                boolean shown = !UserDataManager.getInstance().isNeedUpdateTimeLine();
                for (int i = 0; i < pager(timeline).getAdapter().getCount(); i++) {
                    shown &= page(timeline, i).getOrdersList().isEmpty() || list(timeline, i).getAdapter().getCount() > 1;
                }
                return shown;
            }
        });
        return timeline;
    }

    private static ViewPager pager(Activity timeline) {
        return (ViewPager) timeline.findViewById(R.id.viewPager);
    }

    private static TimeLineFragment page(Activity timeline, int page) {
        // Each page's fragment is reached through the adapter's car list, one car per page.
        return ((VehiclePagerAdapter) pager(timeline).getAdapter()).getUserCars().get(page).fragment;
    }

    private static ListView list(Activity timeline, int page) {
        return (ListView) page(timeline, page).getView().findViewById(R.id.time_line_list_view);
    }

    private static View card(Activity timeline, int page, int i) {
        ListView list = list(timeline, page);
        // The header count is added, so card index 0 is the first card below the headers; a null
        // convertView makes getView build a fresh view.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static OrderInfo cardOrder(Activity timeline, int page, int i) {
        ListView list = list(timeline, page);
        // The adapter item is a TimeLineWrapper, and the order is its info item.
        return (OrderInfo) ((TimeLineWrapper) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getInfoItem();
    }

    /** A page's cards, top down: an order's first job and offers, an OBD card's summary, or the card type. */
    private static List<String> cards(Activity timeline, int page) {
        List<String> cards = new ArrayList<>();
        ListView list = list(timeline, page);
        // Header views are left out of the count, so i runs over cards only.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
            View card = card(timeline, page, i);
            TimeLineWrapper item = (TimeLineWrapper) list.getAdapter().getItem(i + list.getHeaderViewsCount());
            // A card with an offers view gives its job name after the last ": " plus the offers
            // text, so "A: B: Replace engine oil" becomes "Replace engine oil: …"; a card with a
            // message view gives the message; any other card gives its type name, such as
            // FAB_EMPTY.
            cards.add(card.findViewById(R.id.offers) != null
                    ? text(card, R.id.name).replaceAll(".*: ", "") + ": " + text(card, R.id.offers)
                    : card.findViewById(R.id.message) != null ? text(card, R.id.message) : item.getTimeLineType().name());
        }
        return cards;
    }

    private static String title(Activity activity) {
        return text(activity.findViewById(R.id.toolbar_header));
    }

    private static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // setClass binds the intent to the type, and setup runs the activity through creation to
        // resumed.
        return Robolectric.buildActivity(type, intent.setClass(DalvoToApp.getContext(), type)).setup().get();
    }

    /** The activity the given one started last, which must be of the given type. */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call gives
        // the next start, or null when there is none.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static ListView drawerItems(View view) {
        // Children are searched depth first, before the view itself, and the first ListView found
        // is returned; null means there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = drawerItems(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** Runs the drawer's slide to its end, as the frames on a device do. */
    private static void settle(Activity activity) {
        // The drawer is the slider's parent. Fifty steps of 20 ms make one second of looper time,
        // with computeScroll called each step to advance the drawer's settling.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.slider_layout).getParent();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private AddCarActivity editForm(String car) {
        // The form waits until the stored model shows, then opens the extra fields that the tests
        // go on to use.
        final AddCarActivity form = Robolectric.buildActivity(AddCarActivity.class, new Intent().putExtra("u_c_i_k", car)).setup().get();
        idleUntil("the stored model", new Callable<Boolean>() {
            public Boolean call() {
                return !text(form.findViewById(R.id.add_car_model_text)).isEmpty();
            }
        });
        form.findViewById(R.id.more_btn).performClick();
        return form;
    }

    private BrandActivity pickBrand(AddCarActivity form, String search, String name) {
        // The form must show the picked brand once the result is handed back.
        BrandActivity brands = pick(form, R.id.add_car_brand_text, BrandActivity.class, R.id.brand_fr_list, R.id.brand_fr_edit, search, name);
        assertEquals(name, text(form.findViewById(R.id.add_car_brand_text)));
        return brands;
    }

    private ModelActivity pickModel(AddCarActivity form, String name) {
        return pick(form, R.id.add_car_model_text, ModelActivity.class, R.id.model_fr_list, R.id.model_fr_edit, "", name);
    }

    /** Opens the form's brand or model list, searches it for the text, picks the name and hands the result back. */
    private <T extends Activity> T pick(AddCarActivity form, int field, Class<T> type, int listId, int searchId, String text, String name) {
        // The tap starts the picker, and its intent is kept as the request to answer with
        // receiveResult.
        form.findViewById(field).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        T picker = Robolectric.buildActivity(type, request).setup().get();
        final ListView list = (ListView) picker.findViewById(listId);
        // The list counts as loaded once it has more than one row.
        idleUntil("the list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        // An empty search skips this step; otherwise 500 ms of looper time lets the delayed search
        // run, and the wait ends at exactly one row.
        if (!text.isEmpty()) {
            ((EditText) picker.findViewById(searchId)).setText(text);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            idleUntil("the search", new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getCount() == 1;
                }
            });
        }
        // Every row whose text equals the name is clicked; the loop doesn't stop at the first
        // match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row))) {
                list.performItemClick(row, i, i);
            }
        }
        // The pick must finish the picker; its result code and intent then go to the form with the
        // same request.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /**
     * Gives -1 when the spinner lacks the year.
     */
    private static int yearIndex(Activity form, String year) {
        Spinner years = (Spinner) form.findViewById(R.id.year);
        for (int i = 0; i < years.getAdapter().getCount(); i++) {
            if (year.equals(years.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void select(Activity form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run before the caller checks the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the form's control; gives the error message it shows, or "saved" when it sent the profile. */
    private String tap(Activity form, int control) {
        // The dialog is a static field of the provider, so a new dialog shows as a different
        // reference after the tap.
        CroutonDialogWrapper before = CroutonDialogProvider.dialog;
        events.clear();
        form.findViewById(control).performClick();
        if (CroutonDialogProvider.dialog != before) {
            return CroutonDialogProvider.dialog.getMessage();
        }
        // Gives null when the tap showed no new dialog and its first posted event isn't a profile
        // update.
        return !events.isEmpty() && events.get(0) instanceof OnUpdateUserProfileEvent ? "saved" : null;
    }

    /** Saves the form and gives the screen it opens once the server has the profile. */
    private Intent save(final AddCarActivity form) {
        // The form finishes only after saving, so waiting for isFinishing waits for the save.
        form.findViewById(R.id.fab_btn).performClick();
        idleUntil("the saved car", new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The screen the form started as it finished.
        return shadowOf(form).getNextStartedActivity();
    }
}
