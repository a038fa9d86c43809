/*
 * Describes a station as Gson reads it from the server: its identity, type, address, contact data,
 * photo, average rating and working hours. Only some fields have setters, so the others keep the
 * values the server sent.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A service station; carried in Bundles, so every field type is Serializable.
 */
public class Station implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private StationType type;

    /**
     * MapsFragment reads the location from this to place a marker, so a shown proposal's station
     * needs an address.
     */
    @SerializedName("address")
    private AddressInfo address;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    @SerializedName("site")
    private String site;

    @SerializedName("photo")
    private ImageInfo photo;

    /**
     * Read only; there is no setter, so it keeps the server's value.
     */
    @SerializedName("rating")
    private AverageRating rating;

    @SerializedName("work_time")
    private WorkTime workTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StationType getType() {
        return type;
    }

    public AddressInfo getAddress() {
        return address;
    }

    public void setAddress(AddressInfo address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public ImageInfo getPhoto() {
        return photo;
    }

    public void setPhoto(ImageInfo photo) {
        this.photo = photo;
    }

    public AverageRating getRating() {
        return rating;
    }

    public WorkTime getWorkTime() {
        return workTime;
    }
}
