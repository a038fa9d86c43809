/*
 * Represents a car class with its price figures. Gson fills it from JSON and ORMLite stores it in
 * the classes table. The class's models arrive through the catalog_model JSON list, or from the
 * database as an eager foreign collection. Equality and hash use the id alone.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = "classes")
public class CarClassInfo implements Serializable
{
    /**
     * Primary key column name, exposed for queries.
     */
    public static final String ID = "id";
    //===== Mapping to GSON =====

    @SerializedName("id")
    @DatabaseField(columnName = ID, id = true, dataType = DataType.STRING)
    private String id;

    @SerializedName("name")
    @DatabaseField(columnName = "name", index = true, dataType = DataType.STRING)
    private String name;

    @SerializedName("description")
    @DatabaseField(dataType = DataType.STRING)
    private String description;

    /**
     * Eager, so ORMLite loads every model whose clazz column points at this row whenever the class
     * is read. From JSON it holds the catalog_model list instead.
     */
    @SerializedName("catalog_model")
    @ForeignCollectionField(eager = true)
    private Collection<CarModelInfo> carModels;

    /**
     * The three costs have no setters; they are filled only by Gson or ORMLite through reflection
     * and stay 0.0 when absent.
     */
    @SerializedName("dealer_cost")
    @DatabaseField(dataType = DataType.DOUBLE)
    private double dealerCost;

    @SerializedName("service_cost")
    @DatabaseField(dataType = DataType.DOUBLE)
    private double serviceCost;

    @SerializedName("garage_cost")
    @DatabaseField(dataType = DataType.DOUBLE)
    private double garageCost;


    //===== Constructors =====

    public CarClassInfo(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    /**
     * No-argument constructor used by ORMLite and Gson when they create instances.
     */
    public CarClassInfo()
    {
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

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }


    public Collection<CarModelInfo> getCarModels()
    {
        return carModels;
    }

    public void setCarModels(Collection<CarModelInfo> carModels)
    {
        this.carModels = carModels;
    }

    public double getDealerCost()
    {
        return dealerCost;
    }

    public double getServiceCost()
    {
        return serviceCost;
    }

    public double getGarageCost()
    {
        return garageCost;
    }

    //===== Override Methods =====

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CarClassInfo carClassInfo = (CarClassInfo) o;
        // Equality depends only on id; two classes with null ids compare equal.
        return !(id != null ? !id.equals(carClassInfo.id) : carClassInfo.id != null);

    }

    @Override
    public int hashCode()
    {
        // Matches equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
