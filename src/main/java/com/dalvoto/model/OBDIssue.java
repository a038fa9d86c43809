/*
 * Describes one OBD issue and the job that repairs it: its code, indication, description, possible
 * causes, repair complexity and criticalness. ORMLite stores it in the obd_issues table and Gson
 * maps it from backend JSON. It can also be built from a cursor row of OBDComplexInfo.QUERY.
 */
package com.dalvoto.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = OBDIssue.TABLE_NAME)
public class OBDIssue {
    public static final String JOB = "job";
    public static final String JOB_ID = "job_id";
    /**
     * Column names shared with the cursor constructor and with queries; TABLE_NAME also names the
     * table in the class annotation.
     */
    public static final String INDICATION = "indication";
    public static final String DESCRIPTION = "description";
    public static final String POSSIBLE_CAUSES = "possible_causes";
    public static final String ODB_CODE = "odb_code";
    public static final String REPAIR_COMPLEXITY = "repair_complexity";
    public static final String CRITICALNESS = "criticalness";
    public static final String TABLE_NAME = "obd_issues";
    public static final String ID = "id";

    /**
     * The backend id is the primary key.
     */
    @DatabaseField( id = true, dataType = DataType.STRING, columnName = ID)
    @SerializedName(value = ID)
    private String id;
    /**
     * The job is kept as a plain string id in the job column rather than as a foreign object, and
     * QUERY joins this column on jobs.id; in JSON the same value arrives as job_id.
     */
    @DatabaseField(columnName = JOB, dataType = DataType.STRING)
    @SerializedName(value = JOB_ID)
    private String jobId;
    /**
     * When these keys are missing from the JSON, the two integer fields stay at 0.
     */
    @DatabaseField(columnName = REPAIR_COMPLEXITY, dataType = DataType.INTEGER)
    @SerializedName(value = "repair_complexity")
    private int repairComplexity;
    @DatabaseField(columnName = CRITICALNESS, dataType = DataType.INTEGER)
    @SerializedName(value = "criticalness")
    private int criticalness;
    @DatabaseField(columnName = INDICATION, dataType = DataType.STRING)
    @SerializedName(value = "indication")
    private String indication;
    @DatabaseField(columnName = DESCRIPTION, dataType = DataType.STRING)
    @SerializedName(value = "description")
    private String description;
    @DatabaseField(columnName = POSSIBLE_CAUSES, dataType = DataType.STRING)
    @SerializedName(value = "possible_causes")
    private String possibleCauses;
    @DatabaseField(columnName = ODB_CODE, dataType = DataType.STRING)
    @SerializedName(value = "odb_code")
    private String odbCode;

    /**
     * Reads the issue id through the obd_issues_id alias because SELECT * in the join returns an
     * id column from both tables; the other columns are read under their plain names.
     */
    public OBDIssue(Cursor cursor) {
        id=cursor.getString(cursor.getColumnIndex("obd_issues_id"));
        jobId=cursor.getString(cursor.getColumnIndex("job"));
        repairComplexity=cursor.getInt(cursor.getColumnIndex("repair_complexity"));
        criticalness=cursor.getInt(cursor.getColumnIndex("criticalness"));
        indication=cursor.getString(cursor.getColumnIndex("indication"));
        description=cursor.getString(cursor.getColumnIndex("description"));
        possibleCauses=cursor.getString(cursor.getColumnIndex("possible_causes"));
        odbCode=cursor.getString(cursor.getColumnIndex("odb_code"));
    }

    /**
     * No-argument constructor that ORMLite and Gson use to create instances before filling the
     * fields.
     */
    public OBDIssue() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public int getRepairComplexity() {
        return repairComplexity;
    }

    public void setRepairComplexity(int repairComplexity) {
        this.repairComplexity = repairComplexity;
    }

    public int getCriticalness() {
        return criticalness;
    }

    public void setCriticalness(int criticalness) {
        this.criticalness = criticalness;
    }

    public String getIndication() {
        return indication;
    }

    public void setIndication(String indication) {
        this.indication = indication;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPossibleCauses() {
        return possibleCauses;
    }

    public void setPossibleCauses(String possibleCauses) {
        this.possibleCauses = possibleCauses;
    }

    public String getOdbCode() {
        return odbCode;
    }

    public void setOdbCode(String odbCode) {
        this.odbCode = odbCode;
    }
}
