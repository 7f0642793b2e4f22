/*
 * Holds a listing agent's contact fields. Only Gson, reading JSON, or a subclass can fill them,
 * because the fields are protected and there are no setters.
 */
package com.dorvaza.dorvaza.Data;

import com.google.gson.annotations.SerializedName;

/**
 * Listing agent record filled from JSON by Gson through the SerializedName keys. Some services send
 * one name, others first and last names.
 */
public class AgentData
{
    /**
     * A key missing from the JSON leaves its field null, so code reading a name has to check both
     * name and the first_name and last_name pair.
     */
    @SerializedName("name") protected String name;
    @SerializedName("first_name") protected String firstName;
    @SerializedName("last_name") protected String lastName;
    @SerializedName("phone") protected String phone;
    @SerializedName("mobile") protected String mobile;
    @SerializedName("email") protected String email;
    @SerializedName("portrait") protected String portrait;

    public String getName() { return this.name; }
    public String getFirstName() { return this.firstName; }
    public String getLastName() { return this.lastName; }
    public String getPhone() { return this.phone; }
    public String getMobile() { return this.mobile; }
    public String getEmail() { return this.email; }
    public String getPortrait() { return this.portrait; }
}
