/*
 * Job type placed between a JobNodeInfo and its jobs. It is stored in the job_kinds table with its
 * name as primary key and read from JSON with its jobs nested under catalog_jobs.
 */
package com.dalvoto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = "job_kinds")

public class JobTypeInfo implements Serializable {
    public static final String PARENT_ID = "parent_id";
    public static final String PARENT = "parent";
    public static final String NAME = "name";

    @DatabaseField( id = true, dataType = DataType.STRING, columnName = "name")
    @SerializedName(value = "name")
    private String name;
    /**
     * Eager collection filled from the JobInfo rows whose parent column names this type;
     * JobInfo.getFullName reads this type's name through the same link.
     */
    @ForeignCollectionField(eager = true)
    @SerializedName(value = "catalog_jobs")
    private Collection<JobInfo> infos;
    /**
     * Foreign key to the node that owns this type.
     */
    @Expose
    @DatabaseField(columnName = PARENT, foreign = true)
    private JobNodeInfo parent;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection<JobInfo> getInfos() {
        return infos;
    }

    public void setInfos(Collection<JobInfo> infos) {
        this.infos = infos;
    }

    public void setParent(JobNodeInfo parent) {
        this.parent = parent;
    }
    public JobNodeInfo getParent() {
        return parent;
    }

}
