/*
 * Links a job node to a job type as one row of the jobnode_jobtype table, keyed by a string id
 * that the caller supplies. The no-argument constructor lets ORMLite create instances when it
 * reads rows.
 */
package com.dalvoto.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "jobnode_jobtype")
public class JobNodeAndType
{
    @DatabaseField(columnName = "id", id = true, dataType= DataType.STRING)
    private String id;
    public static final String JOB_NODE_ID = "job_node_id";
    public static final String JOB_TYPE_ID = "job_type_id";

    /**
     * Both links are foreign columns, so only the ids of the referenced node and type are written
     * in them.
     */
    @DatabaseField(columnName = "job_node", foreign = true )
    private JobNodeInfo jobNode;
    @DatabaseField(columnName = "job_type", foreign = true )
    private JobTypeInfo jobTypeInfo;

    public JobNodeAndType(){}
    public JobNodeAndType(String id, JobNodeInfo jobNode, JobTypeInfo jobTypeInfo)
    {
        this.id=id;
        this.jobNode=jobNode;
        this.jobTypeInfo=jobTypeInfo;
    }

    public JobTypeInfo getJobTypeInfo() {
        return jobTypeInfo;
    }

    public void setJobTypeInfo(JobTypeInfo jobTypeInfo) {
        this.jobTypeInfo = jobTypeInfo;
    }

    public JobNodeInfo getJobNode() {
        return jobNode;
    }

    public void setJobNode(JobNodeInfo jobNode) {
        this.jobNode = jobNode;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
