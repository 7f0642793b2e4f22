/*
 * Wraps AgentData to give display-ready agent details; only the name is cleaned, while contact
 * fields and the portrait pass straight through.
 */
package com.dorvaza.dorvaza.Data;

import com.dorvaza.dorvaza.Helper;

public class AgentModel
{
    AgentData agentData;

    public AgentModel (AgentData agentData)
    {
        this.agentData = agentData;
    }

    public String getName()
    {
        // A non-null full name wins even when it cleans to empty. Otherwise first and last names
        // are cleaned and joined with a space, so when both are missing the result is a single
        // space.
        if (agentData.getName() != null)
        {
            return Helper.ValidateDisplayText(agentData.getName());
        }
        else
        {
            String firstName = Helper.ValidateDisplayText(agentData.getFirstName());
            String lastName = Helper.ValidateDisplayText(agentData.getLastName());
            return firstName + " " + lastName;
        }
    }

    public String getPhone() {
        return agentData.getPhone();
    }

    public String getMobile() {
        return agentData.getMobile();
    }

    public String getEmail() {
        return agentData.getEmail();
    }

    public String getPortraitURL() {
        return agentData.getPortrait();
    }
}
