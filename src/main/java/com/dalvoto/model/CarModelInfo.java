/*
 * Represents a car model that Gson parses from JSON and ORMLite stores in the models table. Each
 * row links to its brand and class through foreign columns. The clazz link is what fills the eager
 * model collection in CarClassInfo. Equality and hash use the id alone.
 */
package com.dalvoto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvoto.local.db.persisters.ImageInfoPersister;

import java.io.Serializable;

@DatabaseTable(tableName = "models")
public class CarModelInfo implements Serializable
{
    public static final String DB_ID = "id";
    public static final String DB_NAME = "name";
    /**
     * Equal to the column ORMLite generates for the clazz foreign field, which is the field name
     * plus _id.
     */
    public static final String DB_CLAZZ_ID = "clazz_id";
    /**
     * Likewise equal to the generated column for the brand foreign field.
     */
    public static final String DB_BRAND_ID = "brand_id";

    //===== Mapping to GSON =====

    @SerializedName("id")
    @DatabaseField(columnName = DB_ID, id = true, dataType = DataType.STRING)
    private String id;

    @SerializedName("name")
    @DatabaseField(columnName = DB_NAME, index = true, dataType = DataType.STRING)
    private String name;

    /**
     * Stored through ImageInfoPersister; JSON sends it as thumb_nail.
     */
    @SerializedName("thumb_nail")
    @DatabaseField(columnName = "image", persisterClass = ImageInfoPersister.class)
    private ImageInfo image;

    /**
     * Expose only takes effect if the Gson instance excludes fields without it; with no
     * SerializedName, Gson uses the key brand.
     */
    @Expose
    @DatabaseField(foreign = true)
    private BrandInfo brand;

    @Expose
    @DatabaseField(foreign = true)
    private CarClassInfo clazz;

    //===== Constructors =====


    public CarModelInfo(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public CarModelInfo()
    {
    }

    //===== Getters and Setters =====

    public CarClassInfo getClazz()
    {
        return clazz;
    }

    public void setClazz(CarClassInfo clazz)
    {
        this.clazz = clazz;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }


    public BrandInfo getBrand()
    {
        return brand;
    }

    public void setBrand(BrandInfo brand)
    {
        this.brand = brand;
    }

    //===== Override Methods =====


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CarModelInfo carModelInfo = (CarModelInfo) o;
        // Models compare equal by id only, with two null ids counting as equal.
        return !(id != null ? !id.equals(carModelInfo.id) : carModelInfo.id != null);

    }

    @Override
    public int hashCode()
    {
        // A null id hashes to 0, which keeps this consistent with equals.
        return id != null ? id.hashCode() : 0;
    }
}
