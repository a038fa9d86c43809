/*
 * Represents a car brand that Gson parses from JSON and ORMLite stores in the brands table. The
 * image goes to the database through ImageInfoPersister. The classes collection comes only from
 * JSON, because it has no database column. Equality and hash use the id alone.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalvoto.gson.GsonUtilities;
import com.dalvoto.local.db.persisters.ImageInfoPersister;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = "brands")
public class BrandInfo implements Serializable
{

    /**
     * Column name of the primary key, exposed for building queries.
     */
    public static final String ID = "id";

    //===== Mapping to GSON =====

    @SerializedName("id")
    @DatabaseField(columnName = ID, id = true, dataType = DataType.STRING)
    private String id;


    /**
     * JSON sends the name as brand_name; it is stored in the indexed name column.
     */
    @SerializedName("brand_name")
    @DatabaseField(columnName = "name", index = true, dataType = DataType.STRING)
    private String name;

    /**
     * JSON sends the image as thumb_nail; ImageInfoPersister converts it for the image column.
     */
    @SerializedName("thumb_nail")
    @DatabaseField(columnName = "image", persisterClass = ImageInfoPersister.class)
    private ImageInfo brandImage;

    /**
     * Without a DatabaseField, this collection is not persisted, so a brand loaded from the
     * database has it null.
     */
    @SerializedName("catalog_class")
    private Collection<CarClassInfo> classes;

    //===== Constructors =====

    public BrandInfo() {}

    /**
     * The image argument is a JSON string parsed with the shared Gson instance; a null string
     * gives a null image, and malformed JSON throws JsonSyntaxException.
     */
    public BrandInfo(String id, String name, String image)
    {
        this.id = id;
        this.name = name;
        this.brandImage = GsonUtilities.getGson().fromJson(image, ImageInfo.class);

    }

    //===== Getters and Setters =====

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


    public ImageInfo getBrandImage()
    {
        return brandImage;
    }

    public void setBrandImage(ImageInfo brandImage)
    {
        this.brandImage = brandImage;
    }


    public Collection<CarClassInfo> getClasses()
    {
        return classes;
    }

    public void setClasses(Collection<CarClassInfo> classes)
    {
        this.classes = classes;
    }

    //===== Override Methods =====

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BrandInfo brandInfo = (BrandInfo) o;

        // Two brands are equal when their ids match, or when both ids are null; names and images
        // are ignored.
        return !(id != null ? !id.equals(brandInfo.id) : brandInfo.id != null);

    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: a null id hashes to 0, so all brands without an id collide.
        return id != null ? id.hashCode() : 0;
    }
}
