/*
 * Holds one repair job, both as an ORMLite row in the jobs table and as a Gson-mapped backend
 * object. Foreign columns link a job to its parent job type and directly to its system and node. A
 * job can also be built from a raw cursor row of OBDComplexInfo.QUERY, which supplies its aliased
 * id and name columns. Equality and hashing use the id alone, and getFullName joins the job name
 * with its parent type's name.
 */
package com.dalvoto.model;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * entity for jobs
 */
@DatabaseTable(tableName = JobInfo.TABLE_NAME)
public class JobInfo implements Serializable {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TABLE_NAME = "jobs";
    public static final String LABOR_TIMES = "labor_times";
    public static final String SYSTEM = "system";
    /**
     * Separator placed between the job name and the parent type name in getFullName.
     */
    public static final String JOBS_DELIM = ". ";
    public static final String NODE = "node";
    public static final String NAME_FOR_SEARCH = "name_for_search";
    @DatabaseField(columnName = ID, id = true, dataType = DataType.STRING)
    @SerializedName(ID)
    private String id;
    @DatabaseField(columnName = NAME, dataType = DataType.STRING)
    @SerializedName(NAME)
    private String name;

    /**
     * Indexed search column; unlike id and name it has no SerializedName and carries the
     * runtime-retained Exclude marker.
     */
    @DatabaseField(columnName = NAME_FOR_SEARCH, dataType = DataType.STRING, index = true)
    @Exclude
    private String nameForSearch;
    /**
     * Foreign key to the job type; the eager infos collection in JobTypeInfo is built from the
     * rows that point back here.
     */
    @DatabaseField(columnName = "parent", foreign = true)
    @Exclude
    private JobTypeInfo parent;
    @Expose
    @DatabaseField(columnName = SYSTEM, foreign = true)
    private JobSystemInfo jSystem;
    @Expose
    @DatabaseField(columnName = NODE, foreign = true)
    private JobNodeInfo jNode;

    @SerializedName(LABOR_TIMES)
    @DatabaseField(columnName = LABOR_TIMES, dataType = DataType.DOUBLE)
    private double laborTime;

    /**
     * Expects a cursor positioned on a row of OBDComplexInfo.QUERY, where jobs_id and jobs_name
     * are aliases because obd_issues also has an id column.
     */
    public JobInfo(Cursor cursor) {
        setId(cursor.getString(cursor.getColumnIndex("jobs_id")));
        setName(cursor.getString(cursor.getColumnIndex("jobs_name")));
        setLaborTime(cursor.getDouble(cursor.getColumnIndex(LABOR_TIMES)));
    }

    public JobInfo() {
    }

    public void setLaborTime(double laborTime)
    {
        this.laborTime = laborTime;
    }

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

    public String getNameForSearch() {
        return nameForSearch;
    }

    public void setNameForSearch(String nameForSearch) {
        this.nameForSearch = nameForSearch;
    }

    public JobTypeInfo getParent() {
        return parent;
    }

    public void setParent(JobTypeInfo parent) {
        this.parent = parent;
    }

    public JobNodeInfo getjNode() {
        return jNode;
    }

    public void setNode(JobNodeInfo jNode) {
        this.jNode = jNode;
    }

    public double getLaborTime() {
        return laborTime;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if (this == obj) res = true;
        else if (obj == null || getClass() != obj.getClass()) res = false;
        else {
            JobInfo info = (JobInfo) obj;
            // Two jobs whose ids are both null count as equal, which matches hashCode returning 0
            // for a null id.
            if (id != null ? !id.equals(info.id) : info.id != null) res = false;
            else res = true;
        }
        return res;
    }

    public JobSystemInfo getjSystem() {
        return jSystem;
    }

    public void setjSystem(JobSystemInfo jSystem) {
        this.jSystem = jSystem;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Example: the name "Oil change" with the parent type "Engine" gives "Oil change. Engine";
     * with no parent, or a parent without a name, the result is just the job name.
     */
    public String getFullName()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        if(parent!=null) {
            String parentName = parent.getName();
            if (parentName != null) {
                builder.append(JOBS_DELIM).append(parentName);
            }
        }
       return builder.toString();
    }

}
