/*
 * Maps an ORMLite row in brand_class that links one brand to one car class, keyed by a string id.
 * The foreign fields store only the referenced row's id, in columns that ORMLite names after the
 * field plus "_id". CLASS_ID and BRAND_ID hold those generated column names for use in queries.
 */
package com.dalvoto.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "brand_class")
public class BrandClass
{

    /**
     * Matches the column ORMLite generates for the clazz foreign field.
     */
    public static final String CLASS_ID = "clazz_id";
    public static final String BRAND_ID = "brand_id";

    @DatabaseField(id = true, columnName = "id", dataType = DataType.STRING)
    private String id;

    /**
     * Only the brand id is stored; a loaded row gets a BrandInfo with just its id filled in,
     * unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private BrandInfo brand;

    @DatabaseField(foreign = true)
    private CarClassInfo clazz;

    //===== Constructors =====

    public BrandClass()
    {
    }

    /**
     * Links an existing brand and class under the given id; ORMLite itself uses the no-argument
     * constructor.
     */
    public BrandClass(String id, BrandInfo brand, CarClassInfo carClass)
    {
        this.id = id;
        this.brand = brand;
        this.clazz = carClass;
    }

    //===== Getters and Setters =====

    public String getId ()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public BrandInfo getBrand()
    {
        return brand;
    }

    public void setBrand(BrandInfo brand)
    {
        this.brand = brand;
    }

    public CarClassInfo getClazz()
    {
        return clazz;
    }

    public void setClazz(CarClassInfo clazz)
    {
        this.clazz = clazz;
    }
}
