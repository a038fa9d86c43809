/*
 * Is one row of an ORMLite link table that pairs a JobSystemInfo with a JobInfo. The static
 * constants name the table and its columns so queries can refer to them, and the setters return
 * this so a bundle can be built in one expression.
 */
package com.dalvoto.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = SystemJobBundle.TABLE_NAME)
public class SystemJobBundle {
    public static final String TABLE_NAME = "system_job_bundle";
    public static final String ID = "id";
    public static final String SYSTEM = "system";
    public static final String JOB = "job";

    /**
     * The database assigns the id on insert when it is left at 0. allowGeneratedIdInsert lets a
     * nonzero id set by the caller be inserted as is.
     */
    @DatabaseField(columnName = ID, generatedId = true, allowGeneratedIdInsert = true, dataType = DataType.INTEGER)
    private int id;

    /**
     * With foreign = true, ORMLite stores only the foreign object's id in this column. The same
     * applies to job.
     */
    @DatabaseField(columnName = SYSTEM, foreign = true)
    private JobSystemInfo system;

    @DatabaseField(columnName = JOB, foreign = true)
    private JobInfo job;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads back.
     */
    public SystemJobBundle() {
    }

    public int getId() {
        return id;
    }

    public JobInfo getJob() {
        return job;
    }

    public JobSystemInfo getSystem() {
        return system;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns this so calls can be chained, as in new
     * SystemJobBundle().setSystem(system).setJob(job).
     */
    public SystemJobBundle setJob(JobInfo job) {
        this.job = job;
        return this;
    }

    public SystemJobBundle setSystem(JobSystemInfo system) {
        this.system = system;
        return this;
    }
}
