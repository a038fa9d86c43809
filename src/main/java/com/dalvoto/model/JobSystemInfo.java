/*
 * Top level of the job catalog: a system owns job nodes, is stored in the job_systems table and is
 * read from JSON with its nodes nested under catalog_jobnodes.
 */
package com.dalvoto.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = JobSystemInfo.TABLE_NAME)
public class JobSystemInfo  implements Serializable {
    public static final String TABLE_NAME = "job_systems";
    public static final String ID = "id";
    public static final String POSITION = "position";
    /**
     * The system name is stored in the id column and serves as the primary key.
     */
    @SerializedName(value = "name")
    @DatabaseField( id = true, dataType = DataType.STRING, columnName = ID)
    private String name;
    /**
     * Loaded eagerly from the JobNodeInfo rows whose parent column refers to this system.
     */
    @SerializedName(value = "catalog_jobnodes")
    @ForeignCollectionField(eager = true)
    private Collection<JobNodeInfo> jobNodes;

    @DatabaseField(columnName =POSITION , dataType = DataType.INTEGER)
    private int position;

    /**
     * Reads the name from a column aliased job_systems_id, so the query must select the system id
     * under that name.
     */
    public JobSystemInfo(Cursor cursor)
    {
        setName(cursor.getString(cursor.getColumnIndex("job_systems_id")));
    }
    public JobSystemInfo(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection<JobNodeInfo> getJobNodes() {
        return jobNodes;
    }

    public void setJobNodes(Collection<JobNodeInfo> jobNodes) {
        this.jobNodes = jobNodes;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
