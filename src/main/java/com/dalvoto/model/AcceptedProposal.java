/*
 * Request body that Gson serializes as an accepted proposal's id and visit date.
 */
package com.dalvoto.model;

import com.google.gson.annotations.SerializedName;

public class AcceptedProposal
{

    @SerializedName("id")
    public String id;

    @SerializedName("visit_date")
    public String visitDate;


    public AcceptedProposal(String id, String visitDate)
    {
        this.id = id;
        this.visitDate = visitDate;
    }
}
