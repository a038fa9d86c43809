/*
 * Hosts a form that creates a car or edits one from the user's stored profile, then saves it by
 * posting a profile update on the event bus. onCreateView picks the car from the intent's id
 * extra, and initFirstSection fills the year list; for an existing car it requests the brand and
 * model by id, and the answers arrive in onBrandById and onModelById. Brand and model can also be
 * chosen in picker activities whose results return through onActivityResult, while transmission,
 * drive and registration number live in a second section inflated on demand. saveCar validates,
 * writes the choices into the car, merges it into the profile and posts the update;
 * UserProfileUpdatedEvent then triggers a profile reload, and MyProfileLoadedEvent opens the
 * timeline.
 */
package com.dalvoto.fragments.add_car;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dalvoto.R;
import com.dalvoto.activities.AddCarActivity;
import com.dalvoto.activities.BrandActivity;
import com.dalvoto.activities.ModelActivity;
import com.dalvoto.activities.TimelineActivity;
import com.dalvoto.adapters.SpinnerHintAdpater;
import com.dalvoto.api.events.request.GetBrandByIdEvent;
import com.dalvoto.api.events.request.GetCarModelEvent;
import com.dalvoto.api.events.request.OnCarClassesSearchEvent;
import com.dalvoto.api.events.request.OnMyProfileRequestEvent;
import com.dalvoto.api.events.request.OnUpdateUserProfileEvent;
import com.dalvoto.api.events.respond.CarClassesFoundEvent;
import com.dalvoto.api.events.respond.ImageLoadedEvent;
import com.dalvoto.api.events.respond.MyProfileLoadedEvent;
import com.dalvoto.api.events.respond.OnBrandByIdEvent;
import com.dalvoto.api.events.respond.OnCarModelByIdEvent;
import com.dalvoto.api.events.respond.UserProfileUpdatedEvent;
import com.dalvoto.crouton.CroutonDialogProvider;
import com.dalvoto.crouton.NotificationType;
import com.dalvoto.customview.autocompete.DelayAutoCompleteTextView;
import com.dalvoto.customview.styled.SpinnerAdapter;
import com.dalvoto.fragments.AbstractAppFragment;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.BrandInfo;
import com.dalvoto.model.CarModelInfo;
import com.dalvoto.model.DriveType;
import com.dalvoto.model.ImageInfo;
import com.dalvoto.model.TransmissionType;
import com.dalvoto.model.UserCar;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserSession;
import com.dalvoto.utils.MaskedWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class AddCarFragment extends AbstractAppFragment implements View.OnClickListener {

    /**
     * Holds the form fields; the second section is inflated into it with attachToRoot, so its
     * views are found through this container as well.
     */
    private ViewGroup fieldsContainer;
    /**
     * Request codes for the camera and gallery intents; they must differ from GET_BRAND and
     * GET_MODEL because onActivityResult routes on the code alone.
     */
    private final static int REQUEST_IMAGE_CAPTURE = 0x01;
    private final static int SELECT_FILE = 0x02;


    private TextView brandTextView;
    private TextView modelTextView;
    /**
     * Registration number field; it stays null until the second section is expanded, and saveCar
     * and isValidInfo check for that.
     */
    private EditText gosNomer;

    /**
     * Registration number as loaded, or "" when the car had none; it prefills the field and lets
     * an unchanged number skip validation.
     */
    private String oldRegNumber;

    /**
     * Mask handed to MaskedWatcher; the watcher below switches to a numeric keyboard where the
     * next mask char is '#' and to text otherwise.
     */
    private final static String CAR_NUMBER_MASK = "U ### UU ###";

    /**
     * Keyboard class currently set on the number field, kept so input is restarted only when the
     * class actually changes.
     */
    private int currentInputType = InputType.TYPE_CLASS_TEXT;

    private ImageView photoImage;
    private MaskedWatcher maskedWatcher;
    private SpinnerHintAdpater driveAdapter;
    private SpinnerHintAdpater transmissionAdapter;

    private BrandInfo selectedBrand;
    private CarModelInfo selectedModel;

    private Spinner driveView;
    private Spinner transmissionView;
    private Spinner year;

    private String selectedBrandName;
    /**
     * Class id of the chosen model; "" means none and makes isValidInfo fail.
     */
    private String selectedModificationId = "";

    /**
     * The car being created or edited; saveCar writes into this object and puts it into the
     * profile list.
     */
    private UserCar userCar = null;
    /**
     * Drive and transmission choices; they stay null unless the car already had them or the
     * spinners set them, and saveCar copies only non-null values.
     */
    private DriveType driveType = null;
    private TransmissionType transmissionType = null;

    /**
     * GET_BRAND and GET_MODEL are the request codes for the brand and model picker activities.
     */
    private File outputFile;

    private final static int GET_BRAND = 3;
    private final static int GET_MODEL = 4;

    /**
     * True when the screen was opened with the registration extra; in that case the button that
     * expands the second section is made invisible.
     */
    private boolean fromRegistration;

    private UserProfile profile;

    /**
     * Intent extra holding the id of the car to edit; without it, or when no car in the profile
     * matches, a new car is created.
     */
    public static String USER_CAR_ID_KEY = "u_c_i_k";


    /**
     * Resolves which car is edited before building the form, because initFirstSection and the
     * label below both read userCar.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_car_layout_main, container, false);
        fieldsContainer = (ViewGroup) rootView.findViewById(R.id.container);
        profile = UserDataManager.getInstance().getUserProfile();
        // Reads the registration flag from the hosting activity's intent, so the fragment relies
        // on that activity's extras rather than its own arguments.
        fromRegistration = getActivity().getIntent().getBooleanExtra("ttonic:registration", false);

        if (getActivity().getIntent().hasExtra(USER_CAR_ID_KEY)) {
            String id = getActivity().getIntent().getStringExtra(USER_CAR_ID_KEY);
            // Linear search of the profile's cars by id; the first match is taken and its brand
            // name is kept for onResume.
            for (UserCar car : profile.getCarsList()) {
                if (car.getId().equals(id)) {
                    userCar = car;
                    selectedBrandName = car.getBrandName();

                    ((TextView) rootView.findViewById(R.id.fab_label))
                            .setText(getString(R.string.edit));
                    break;
                }
            }
            // Reached when an id was given but matched no car; a blank car is used, so the screen
            // behaves like adding a new one.
            if (userCar == null) {

                userCar = new UserCar();
            } else {
                ((TextView) rootView.findViewById(R.id.fab_label))
                        .setText(getString(R.string.edit));
                // The title shows the registration number when the car has one, otherwise the
                // generic edit text.
                if (userCar.getRegNumber() == null || userCar.getRegNumber().isEmpty()) {
                    getActionBarActivity().setTitle(getString(R.string.edit));
                } else {
                    getActionBarActivity().setTitle(userCar.getRegNumber());
                }
            }
        } else {
            userCar = new UserCar();
        }
        // Null is turned into "" so the later equals check and setText never get null.
        oldRegNumber = userCar.getRegNumber() == null ? "" : userCar.getRegNumber();

        // initFirstSection needs userCar settled. The fab label set just below runs after the ones
        // above, so for every path its text depends only on whether the car has an id.
        initFirstSection();
        ((TextView) rootView.findViewById(R.id.fab_label))
                .setText(userCar.getId() == null ?
                        getString(R.string.add_auto) :
                        getString(R.string.edit_auto));

        // The floating button is the only trigger of saveCar in this fragment.
        rootView.findViewById(R.id.fab_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCar();
            }
        });

        return rootView;
    }

    @Subscribe
    public void onFindModificationsSpinner(CarClassesFoundEvent e) {

    }

    /**
     * Wires the brand and model labels to the pickers, fills the year spinner and, for an existing
     * car, preselects the year and asks for its brand and model by id.
     */
    private void initFirstSection() {
        year = (Spinner) fieldsContainer.findViewById(R.id.year);
        brandTextView = (TextView) fieldsContainer.findViewById(R.id.add_car_brand_text);
        modelTextView = (TextView) fieldsContainer.findViewById(R.id.add_car_model_text);
        brandTextView.setOnClickListener(this);
        modelTextView.setOnClickListener(this);

        List<SpinItem> modelItems = new ArrayList<>();
        modelItems.add(new SpinItem(getString(R.string.car_class), ""));

        new SpinnerAdapter<>(getActivity(), R.layout.simple_spinner_item, modelItems)
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        List<String> yearArray = new ArrayList<>();
        // Years run downward from the current one to the last_car_year resource inclusive; for
        // example, when that resource is five below the current year, the loop adds six entries.
        // The loop stops on equality, so it depends on that resource not exceeding the current
        // year.
        int currentYear = GregorianCalendar.getInstance().get(GregorianCalendar.YEAR);
        int last = this.getResources().getInteger(R.integer.last_car_year) - 1;
        while (currentYear != last) {
            yearArray.add(String.valueOf(currentYear));
            currentYear--;
        }

        SpinnerAdapter<String> yearAdapter = new SpinnerAdapter<>(getActivity(), R.layout.simple_spinner_item, yearArray);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner items are strings, which is why saveCar parses the selected item with
        // Integer.parseInt.
        year.setAdapter(yearAdapter);


        // Expands the extra fields on the first click and hides the button, so initSecondSection
        // runs at most once and never inflates the section twice.
        View moreButtons = fieldsContainer.findViewById(R.id.more_btn);
        moreButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSecondSection();
                v.setVisibility(View.GONE);
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout while blocking the
        // expansion.
        if (fromRegistration) {
            moreButtons.setVisibility(View.INVISIBLE);
        } else {
            moreButtons.setVisibility(View.VISIBLE);
        }
        // Prefilling runs only for a car that has an id, meaning one found in the profile.
        if (userCar.getId() != null && !userCar.getId().isEmpty()) {
            // indexOf returns -1 when the stored year lies outside the generated range; the
            // spinner then keeps its first entry, the current year.
            int yearIndex = yearArray.indexOf(String.valueOf(userCar.getYear()));
            if (yearIndex != -1) {
                year.setSelection(yearIndex);
            }
            // Brand and model names are not stored as objects here, so they are requested by id;
            // the answers arrive in onBrandById and onModelById.
            GetBrandByIdEvent ev = new GetBrandByIdEvent(12, userCar.getBrandId());
            eventBus.post(ev);
            GetCarModelEvent ev1 = new GetCarModelEvent(12, userCar.getModelId());
            eventBus.post(ev1);

            // Copied so that a save without expanding the second section keeps the car's existing
            // drive and gear types.
            driveType = userCar.getDriveType();
            transmissionType = userCar.getGearType();
        }
    }

    /**
     * Answer to the brand request made for an existing car; a null brand leaves the selection
     * unset, which later fails validation.
     */
    @Subscribe
    public void onBrandById(OnBrandByIdEvent ev) {
        if (ev.getBrand() != null) {
            selectedBrand = ev.getBrand();
            selectedBrandName = selectedBrand.getName();
            brandTextView.setText(selectedBrand.getName());
            // Starts a class search for the loaded brand, as the brand picker result in
            // onActivityResult also does.
            eventBus.post(new OnCarClassesSearchEvent(12L, selectedBrand.getId(), ""));
        }
    }

    @Subscribe
    public void onCarClassById(OnBrandByIdEvent ev) {

    }

    /**
     * Fills the model for an existing car; the class id is taken from the model's class when there
     * is one, otherwise it stays as it was.
     */
    @Subscribe
    public void onModelById(OnCarModelByIdEvent ev) {
        if (ev.getModel() != null) {
            selectedModel = ev.getModel();
            modelTextView.setText(selectedModel.getName());
            if (selectedModel.getClazz() != null)
                selectedModificationId = selectedModel.getClazz().getId();
        }
    }


    /**
     * Runs only when isValidInfo passes, which guarantees that selectedBrand and selectedModel are
     * non-null for the dereferences below.
     */
    public void saveCar() {
        if (isValidInfo()) {
            userCar.setBrandId(selectedBrand.getId());
            userCar.setModelId(selectedModel.getId());
            userCar.setClassId(selectedModificationId);
            userCar.setBrandName(selectedBrand.getName());
            userCar.setModelName(selectedModel.getName());
            if (driveType != null) {
                userCar.setDriveType(driveType);
            }
            if (transmissionType != null) {
                userCar.setGearType(transmissionType);
            }
            // The year spinner always has a selection from the string list, so this parses a year
            // such as "2015" into an int.
            userCar.setYear(Integer.parseInt((String) year.getSelectedItem()));
            // Without the expanded section there is no field, and the car keeps its previous
            // registration number.
            if (gosNomer != null) {
                userCar.setRegNumber(gosNomer.getEditableText().toString());
            }

            // A missing profile or car list is created here so the merge below can add to it.
            if (profile == null) {
                profile = new UserProfile();
            }
            if (profile.getCarsList() == null) {
                profile.setCarsList(new ArrayList<UserCar>());
            }
            // The saved car is always flagged as default and the profile as confirmed before the
            // update is posted.
            userCar.setIsDefault(true);
            profile.setConfirmed(true);
            // An existing car is replaced at its index in the profile list; a car with no id, or
            // one not found there, is appended instead; a repeated save (a second tap, a retry)
            // does not append it again.
            if (userCar.getId() != null && !userCar.getId().isEmpty() && !profile.getCarsList().isEmpty()) {
                int findIndex = -1;
                for (int i = 0; i < profile.getCarsList().size(); i++) {
                    UserCar car = profile.getCarsList().get(i);
                    if (car.getId().equals(userCar.getId())) {
                        findIndex = i;
                        break;
                    }

                }
                if (findIndex != -1) {
                    profile.getCarsList().set(findIndex, userCar);

                } else {
                    profile.getCarsList().add(userCar);
                }
            } else if (!profile.getCarsList().contains(userCar)) {
                profile.getCarsList().add(userCar);
            }

            // Sets the flag so the timeline reloads, then posts the whole profile with the current
            // session; the result comes back as UserProfileUpdatedEvent.
            UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
            OnUpdateUserProfileEvent ev = new OnUpdateUserProfileEvent(12L, UserDataManager.getInstance().getUserSession(),profile);
            eventBus.post(ev);
        } else {
            CroutonDialogProvider.showNotification(getActivity(), NotificationType.Error, getString(R.string.error_error_fields_add_car));
        }
    }

    /**
     * Checks that brand, model and class are chosen and that the registration number fits the
     * region's rules.
     */
    private boolean isValidInfo() {
        String number = "";
        if (gosNomer != null) {
            Editable editableText = gosNomer.getEditableText();
            if (editableText != null) {
                number = editableText.toString();
            }

        }
        // Spaces are stripped before every check, so a masked entry is measured without its
        // separators.
        number = number.replaceAll(" ", "");
        boolean numberValid;
        // An empty number is always accepted, and so is one equal to the stored number, so an
        // unchanged car is never blocked by newer rules.
        if (number.isEmpty()) {
            numberValid = true;
        } else if (number.equals(oldRegNumber)) {
            numberValid = true;
        } else {
            // In the Russia branch only the length counts: a stripped number of 7 characters fails
            // and one of 8 or more passes. Elsewhere the characters are checked instead.
            if (UserDataManager.getInstance().isRussia()) {
                numberValid = number.length() == 0 || (number.length() >= 8);
            } else {
                numberValid = isLicensePlateCorrect(number);
            }
        }
        // The class id has to be non-empty, and it is filled only from a loaded model with a class
        // or from the model picker's result; choosing another brand clears it, so a model must be
        // picked again.
        return selectedBrand != null
                && selectedModel != null
                && !selectedModificationId.isEmpty()
                && numberValid;

    }

    /**
     * Accepts a number made only of letters and digits as Character defines them; "AB12" passes
     * and "AB-12" fails on the hyphen. An empty string passes.
     */
    private boolean isLicensePlateCorrect(String number) {
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (!Character.isDigit(ch) && !Character.isLetter(ch)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Puts the loaded image info on the car, adds the car to the current profile's list, creating
     * profile or list when missing, and posts a profile update.
     */
    @Subscribe
    public void onImage(ImageLoadedEvent res) {
        UserProfile p = UserDataManager.getInstance().getUserProfile();
        if (p == null) {
            p = new UserProfile();
        }
        if (p.getCarsList() == null) {
            p.setCarsList(new ArrayList<UserCar>());
        }
        userCar.setPhoto(res.getInfo());
        p.getCarsList().add(userCar);
        OnUpdateUserProfileEvent ev = new OnUpdateUserProfileEvent(12L, UserDataManager.getInstance().getUserSession(),p);
        eventBus.post(ev);
    }

    /**
     * Item 0 is the hint and items 1 onward follow TransmissionType.values() order, so a type's
     * position is its index plus one.
     */
    private void initTransmissionAdapter() {
        List<SpinnerHintAdpater.SpinnerHintItem> transmissionItems = new ArrayList<>();
        transmissionItems.add(new SpinnerHintAdpater.SpinnerHintItem(getString(R.string.transmission), SpinnerHintAdpater.SpinnerHintItem.TYPE.HINT));
        for (TransmissionType t : TransmissionType.values()) {
            transmissionItems.add(new SpinnerHintAdpater.SpinnerHintItem(getString(t.getResStringId()), SpinnerHintAdpater.SpinnerHintItem.TYPE.NORMAL));
        }
        transmissionAdapter = new SpinnerHintAdpater(this.getActivity(), R.layout.simple_spinner_item, transmissionItems);
        transmissionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The listener is attached before the adapter is set; for an existing car with a gear type,
     * the selection is moved past the hint row.
     */
    private void initTransmissionView() {
        initTransmissionAdapter();

        transmissionView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the hint item
                transmissionType = TransmissionType.get(position - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        transmissionView.setAdapter(transmissionAdapter);

        if (userCar.getId() != null && !userCar.getId().isEmpty() && userCar.getGearType() != null) {

            // Adds one for the hint row, for example a gear type with id 0 is shown at position 1.
            transmissionView.setSelection(userCar.getGearType().getId() + 1);
        }
    }

    /**
     * Same layout as the transmission list: the hint first, then DriveType.values() in order, so a
     * type sits at its index plus one.
     */
    private void initDriveAdapter() {
        List<SpinnerHintAdpater.SpinnerHintItem> driveItems = new ArrayList<>();
        driveItems.add(new SpinnerHintAdpater.SpinnerHintItem(getString(R.string.drive_gear), SpinnerHintAdpater.SpinnerHintItem.TYPE.HINT));
        for (DriveType t : DriveType.values()) {
            driveItems.add(new SpinnerHintAdpater.SpinnerHintItem(getString(t.getResStringId()), SpinnerHintAdpater.SpinnerHintItem.TYPE.NORMAL));
        }
        driveAdapter = new SpinnerHintAdpater(this.getActivity(), R.layout.simple_spinner_item, driveItems);
        driveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Attaches the listener that maps a spinner position to a drive type, sets the adapter and,
     * for an existing car with a drive type, selects it.
     */
    private void initDriveView() {
        initDriveAdapter();
        driveView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the hint row gives DriveType.get(-1), and whatever that returns becomes
                // driveType.
                driveType = DriveType.get(position - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        driveView.setAdapter(driveAdapter);

        if (userCar.getId() != null && !userCar.getId().isEmpty() && userCar.getDriveType() != null) {
            // The plus one skips the hint row, the same offset the listener removes.
            driveView.setSelection(userCar.getDriveType().getId() + 1);
        }
    }

    /**
     * Inflates the extra fields into the form and sets up the transmission and drive spinners and
     * the registration number field.
     */
    private void initSecondSection() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole form.
        View v = inflater.inflate(R.layout.add_car_layout_expand, fieldsContainer, true);
        transmissionView = (Spinner) v.findViewById(R.id.transmission);
        driveView = (Spinner) v.findViewById(R.id.drive);
        initTransmissionView();
        initDriveView();

        gosNomer = (EditText) v.findViewById(R.id.gos_number);
        // The text is set before any watcher is attached, so the prefilled number is not processed
        // by the mask watcher.
        gosNomer.setText(oldRegNumber);
        // Russian numbers get the mask watcher and keyboard switching; elsewhere the field is
        // plain text without suggestions.
        if (UserDataManager.getInstance().isRussia()) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            maskedWatcher = new MaskedWatcher(CAR_NUMBER_MASK, gosNomer) {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    // switch the keyboard between digits and letters following the mask
                    char nextChar = getNextMaskChar(s);
                    if (nextChar != '\0') {
                        int t;
                        if (nextChar == '#') {
                            t = InputType.TYPE_CLASS_NUMBER;
                        } else {
                            t = InputType.TYPE_CLASS_TEXT;
                        }
                        // Changing the raw input type alone does not update an open keyboard;
                        // restartInput makes the input method apply it, and only when the class
                        // really changes.
                        if (t != currentInputType) {
                            currentInputType = t;
                            gosNomer.setRawInputType(t);
                            imm.restartInput(gosNomer);
                        }
                    }
                }
            };
            gosNomer.addTextChangedListener(maskedWatcher);
        } else {
            gosNomer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        }
    }


    /**
     * Offers camera, gallery or close; the close entry matches no case and only dismisses the
     * dialog.
     */
    private void showPhotoDialog() {
        final CharSequence[] items = {getString(R.string.create_photo), getString(R.string.choose_from_gallery), getString(R.string.close)};
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera intent is started only when some activity can handle it;
                        // otherwise the tap does nothing.
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                        }
                        break;
                    case 1:
                        // The gallery pick is wrapped in a chooser, and its result arrives under
                        // SELECT_FILE.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                        break;
                }
                dialog.dismiss();
            }
        });
        b.show();
    }

    /**
     * Handles the brand and model labels; the brand picker needs nothing, while the model picker
     * needs a chosen brand.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_car_brand_text:
                Intent intent = new Intent(getActivity(), BrandActivity.class);
                startActivityForResult(intent, GET_BRAND);
                break;
            case R.id.add_car_model_text:
                if (selectedBrand != null) {
                    Intent intentModel = new Intent(getActivity(), ModelActivity.class);
                    Bundle params = new Bundle();
                    // The model picker receives the brand's name and id as extras.
                    params.putString("Brand.Name", selectedBrand.getName());
                    params.putString("Brand", selectedBrand.getId());
                    intentModel.putExtras(params);
                    startActivityForResult(intentModel, GET_MODEL);
                } else {
                    CroutonDialogProvider.showNotification(
                            getActivity(), NotificationType.Error, getString(R.string.error_mark_choose_before_error));
                }
                break;

        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // With no output file set, the camera returns its picture as a bitmap in the
                    // "data" extra; it is saved to a file whose path becomes the photo URL.
                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                    File file = saveBitmap(imageBitmap);
                    ImageInfo info = new ImageInfo();
                    info.setUrl(file.getAbsolutePath());
                    userCar.setPhoto(info);
                    photoImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    break;
                case SELECT_FILE:
                    // Resolves the picked image to a file path, decodes it, then saves it the same
                    // way as a camera shot.
                    Uri selectedImageUri = data.getData();
                    String selectedImagePath = getPath(selectedImageUri);
                    Bitmap bm = BitmapFactory
                            .decodeFile(selectedImagePath);
                    File file2 = saveBitmap(bm);
                    ImageInfo info2 = new ImageInfo();
                    info2.setUrl(file2.getAbsolutePath());
                    userCar.setPhoto(info2);
                    photoImage.setImageBitmap(BitmapFactory
                            .decodeFile(file2.getAbsolutePath()));
                    break;
                case GET_BRAND:
                    BrandInfo brandFromIntent = ((BrandInfo) data.getSerializableExtra("BrandActivity:Brand"));
                    // A different brand invalidates the model, so its label, the model and the
                    // class are reset here.
                    if (!brandFromIntent.equals(selectedBrand)) {
                        modelTextView.setText("");
                        selectedModificationId = "";
                        selectedModel = null;
                    }
                    // The activity is told the new brand name, and a class search is posted for
                    // the new brand id.
                    selectedBrand = brandFromIntent;
                    selectedBrandName = selectedBrand.getName();
                    brandTextView.setText(selectedBrand.getName());
                    ((AddCarActivity) getActivity()).onBrandChanged(selectedBrandName);
                    eventBus.post(new OnCarClassesSearchEvent(12L, selectedBrand.getId(), ""));
                    break;
                case GET_MODEL:
                    // The model and its class id both come from the picker, which is the other way
                    // selectedModificationId gets filled.
                    selectedModel = ((CarModelInfo) data.getSerializableExtra("ModelActivity:Model"));
                    selectedModificationId = data.getStringExtra("ModelActivity:CLASSId");
                    modelTextView.setText(selectedModel.getName());
                    break;
            }
        }
    }

    /**
     * Passes the brand name to the activity each time the screen resumes; before any brand is
     * known this is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AddCarActivity) getActivity()).onBrandChanged(selectedBrandName);
    }

    /**
     * Returns the file path of a content uri by querying its DATA column, or the uri's own path
     * when the query gives no cursor; a null uri gives null.
     */
    public String getPath(Uri uri) {
        String s = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                s = cursor.getString(column_index);
            } else {
                s = uri.getPath();
            }
        }
        return s;
    }

    /**
     * Writes the bitmap as a JPEG into a cars folder on external storage and returns the file; it
     * returns the file even when writing throws, since the exception is only printed.
     */
    private File saveBitmap(Bitmap bitmapImage) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images/cars");
        myDir.mkdirs();
        // A random UUID name keeps each saved picture in its own file.
        String fname = UUID.randomUUID().toString() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Second step of saving: once the update is confirmed, the user's profile is requested again
     * with the current session.
     */
    @Subscribe
    public void onUpdateProfile(UserProfileUpdatedEvent event) {
        UserSession userSession = UserDataManager.getInstance().getUserSession();
        OnMyProfileRequestEvent userLoadevent = new OnMyProfileRequestEvent(12L, userSession);
        eventBus.post(userLoadevent);
    }

    /**
     * Last step of saving: with the reloaded profile, the timeline is opened and this screen is
     * finished.
     */
    @Subscribe
    public void onGetProfile(MyProfileLoadedEvent event) {
        Intent intent = new Intent(getActivity(), TimelineActivity.class);
        // CLEAR_TOP brings an existing timeline to the front and drops the activities above it,
        // and NO_ANIMATION suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        UserDataManager.getInstance().setNeedUpdateTimeLineFlag(true);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Pairs a display name with an id; getText and toString both return the name, so adapters and
     * autocomplete views show the name.
     */
    static class SpinItem implements DelayAutoCompleteTextView.IAutoCompleteItem {
        private String name;
        private String id;

        public SpinItem(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String getText() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
