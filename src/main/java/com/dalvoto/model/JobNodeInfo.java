/*
 * Middle level of the job catalog: a node belongs to a JobSystemInfo through its parent column and
 * owns job types. ORMLite maps it to the job_nodes table, and Gson maps it to backend JSON, where
 * its types arrive nested under catalog_jobkinds.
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

@DatabaseTable(tableName = JobNodeInfo.TABLE_NAME)
public class JobNodeInfo implements Serializable {
    public static final String TABLE_NAME = "job_nodes";
    public static final String PARENT = "parent";
    public static final String PARENT_ID = "parent_id";
    public static final String POSITION = "position";

    /**
     * The node's name is its primary key, so two nodes with the same name map to one row.
     */
    @DatabaseField(id = true, dataType = DataType.STRING, columnName = "name")
    @SerializedName(value = "name")
    private String name;
    /**
     * Eager, so ORMLite loads every JobTypeInfo whose parent column points at this node each time
     * the node is read.
     */
    @ForeignCollectionField(eager = true)
    @SerializedName(value = "catalog_jobkinds")
    private Collection<JobTypeInfo> jobKinds;
    @Expose
    @DatabaseField(columnName = PARENT, foreign = true)
    private JobSystemInfo parent;

    @DatabaseField(columnName = POSITION, dataType = DataType.INTEGER)
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection<JobTypeInfo> getJobKinds() {
        return jobKinds;
    }

    public void setJobKinds(Collection<JobTypeInfo> jobKinds) {
        this.jobKinds = jobKinds;
    }

    public JobSystemInfo getParent() {
        return parent;
    }

    public void setParent(JobSystemInfo parent) {
        this.parent = parent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
