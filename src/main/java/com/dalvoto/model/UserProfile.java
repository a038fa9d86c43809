package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile with the list of cars; loaded from and saved to the server.
 */
public class UserProfile {

    @SerializedName("id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("confirmed")
    private boolean confirmed;

    /**
     * Null when the JSON has no "cars"; getCarBrandIds handles that.
     */
    @SerializedName("cars")
    private List<UserCar> carsList;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public List<UserCar> getCarsList() {
        return carsList;
    }

    public void setCarsList(List<UserCar> carsList) {
        this.carsList = carsList;
    }

    /**
     * The brand ids of the user's cars, the ids the brand image lookup is asked for.
     */
    public List<String> getCarBrandIds() {
        // A new list on every call, in car order. Two cars of one brand give its id twice, and a
        // car without a brand id adds null.
        List<String> ids = new ArrayList<>();
        // No car list gives an empty list, not null.
        if (carsList != null) {
            for (UserCar car : carsList) {
                ids.add(car.getBrandId());
            }
        }
        return ids;
    }
}
