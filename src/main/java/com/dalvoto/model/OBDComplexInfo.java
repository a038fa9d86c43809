/*
 * Pairs an OBD issue with the job it refers to, both read from the same row of QUERY.
 */
package com.dalvoto.model;

import android.database.Cursor;

/**
 * extended info about {@link com.dalvoto.model.OBDIssue}
 */
public class OBDComplexInfo {
    /**
     * Aliases the two id columns and the job name so that JobInfo and OBDIssue can tell them apart
     * when reading the same row.
     */
    public static final String QUERY = "SELECT *,jobs.id as jobs_id,jobs.name as jobs_name," +
            "obd_issues.id as obd_issues_id FROM obd_issues INNER JOIN jobs ON obd_issues.job = jobs.id";
    private JobInfo info;

    public OBDComplexInfo() {
    }

    public OBDComplexInfo (Cursor cursor)
    {
        info=new JobInfo(cursor);
        issue=new OBDIssue(cursor);
    }

    public JobInfo getInfo() {
        return info;
    }

    public void setInfo(JobInfo info) {
        this.info = info;
    }

    public OBDIssue getIssue() {
        return issue;
    }

    public void setIssue(OBDIssue issue) {
        this.issue = issue;
    }

    private OBDIssue issue;
}
