/*
 * Holds one of the user's cars in the server's JSON shape: brand, model and class ids, their
 * display names, plate, year, drive and gear types, the default flag and a photo. ProfileFragment
 * builds a car's text from the brand name, model name, year and plate. Most fields have a getter
 * and a setter, but id can only be read and isDefault and photo can only be set.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

/**
 * A car of the user, part of the profile's car list; the current car is also kept in the
 * preferences as JSON.
 */
public class UserCar {

    @SerializedName("id")
    private String id;

    /**
     * UserProfile.getCarBrandIds collects these ids; the name fields beside them are what the
     * profile screen shows.
     */
    @SerializedName("brand_id")
    private String brandId;

    @SerializedName("model_id")
    private String modelId;

    @SerializedName("class_id")
    private String classId;

    @SerializedName("brand_name")
    private String brandName;

    @SerializedName("model_name")
    private String modelName;

    @SerializedName("reg_number")
    private String regNumber;

    /**
     * Stays 0 when the server omits it, and ProfileFragment treats 0 or less as no year.
     */
    @SerializedName("year")
    private int year;

    @SerializedName("drive_type")
    private DriveType driveType;

    @SerializedName("gear_type")
    private TransmissionType gearType;

    /**
     * Has no getter; it is only set here and then written out by Gson.
     */
    @SerializedName("is_default")
    private boolean isDefault;

    @SerializedName("photo")
    private ImageInfo photo;

    public String getId() {
        return id;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public DriveType getDriveType() {
        return driveType;
    }

    public void setDriveType(DriveType driveType) {
        this.driveType = driveType;
    }

    public TransmissionType getGearType() {
        return gearType;
    }

    public void setGearType(TransmissionType gearType) {
        this.gearType = gearType;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setPhoto(ImageInfo photo) {
        this.photo = photo;
    }
}
