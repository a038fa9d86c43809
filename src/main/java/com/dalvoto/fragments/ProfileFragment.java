/*
 * Fills the profile screen from the data that UserDataManager holds. onCreateView only looks up
 * the views, and onResume calls fillData, which reads the manager again each time so that changes
 * made elsewhere show on return. Empty values appear as a "not set" string, and a separate view is
 * shown when no car rows were added. join and describeCar build the texts and drop missing parts
 * rather than leaving stray separators.
 */
package com.dalvoto.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.UserCar;
import com.dalvoto.model.UserProfile;
import com.dalvoto.model.UserSession;

import java.util.List;

/**
 * Shows the signed-in user's profile as stored on the device: name, the phone of the session,
 * the chosen country and one line per car. The data is read again on every resume.
 */
public class ProfileFragment extends AbstractAppFragment {

    private TextView nameView;
    private TextView phoneView;
    private TextView countryView;
    private LinearLayout carsContainer;
    private View noCarsView;

    /**
     * The system needs a public no-argument constructor to re-create the fragment.
     */
    public ProfileFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile_fr, container, false);

        nameView = (TextView) v.findViewById(R.id.profile_fr_name);
        phoneView = (TextView) v.findViewById(R.id.profile_fr_phone);
        countryView = (TextView) v.findViewById(R.id.profile_fr_country);
        carsContainer = (LinearLayout) v.findViewById(R.id.profile_fr_cars);
        noCarsView = v.findViewById(R.id.profile_fr_no_cars);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // fillData uses views found in onCreateView, and these already exist by the time the
        // fragment resumes.
        fillData(getActivity().getLayoutInflater());
    }

    private void fillData(LayoutInflater inflater) {
        UserDataManager manager = UserDataManager.getInstance();
        UserProfile profile = manager.getUserProfile();
        UserSession session = manager.getUserSession();
        CountryInfo country = manager.getCountry();

        // Starts empty so that a missing profile shows the not-set text through setValue.
        String name = "";
        if (profile != null) {
            name = join(profile.getFirstName(), profile.getLastName(), " ");
        }
        setValue(nameView, name);
        setValue(phoneView, session != null ? session.getUserPhone() : null);
        setValue(countryView, country != null ? country.getName() : null);

        // Rows from the previous resume are removed first; otherwise each resume would add the
        // cars again.
        carsContainer.removeAllViews();
        List<UserCar> cars = profile != null ? profile.getCarsList() : null;
        if (cars != null) {
            for (UserCar car : cars) {
                TextView row = (TextView) inflater.inflate(R.layout.profile_fr_car_row, carsContainer, false);
                row.setText(describeCar(car));
                carsContainer.addView(row);
            }
        }
        // Decided from the child count, so a null car list and an empty one both show the no-cars
        // view.
        noCarsView.setVisibility(carsContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * "Brand Model, year" on the first line and the plate on the second; parts that are not set
     * are left out.
     */
    private String describeCar(UserCar car) {
        // Example: brand "B", model "M", year 0 and plate "P1" give "B M\nP1"; with no plate the
        // result is "B M".
        String text = join(car.getBrandName(), car.getModelName(), " ");
        // A year of 0 or less counts as not set.
        if (car.getYear() > 0) {
            text = join(text, String.valueOf(car.getYear()), ", ");
        }
        return join(text, car.getRegNumber(), "\n");
    }

    private void setValue(TextView view, String value) {
        // Null and empty values both show the not-set string.
        view.setText(TextUtils.isEmpty(value) ? getString(R.string.ui_profile_not_set) : value);
    }

    /**
     * Both parts must be non-empty to get first + separator + second; otherwise the non-empty part
     * is returned. Example: join("", "X", " ") gives "X", join("A", null, " ") gives "A", and
     * join(null, null, " ") gives "".
     */
    private static String join(String first, String second, String separator) {
        if (TextUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        return first + separator + second;
    }
}
