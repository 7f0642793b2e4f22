/*
 * A row model carrying one agent. The constructor fixes cellType to CellType_Agent, and Init must
 * supply the agent before the cell reads it.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

import com.dorvaza.dorvaza.Data.AgentModel;

public class InfoDataAgentModel
        extends InfoDataModel {

    AgentModel agentModel;

    InfoDataAgentModel() {
        super();
        cellType = CellType_Agent;
    }

    void Init(AgentModel agentModel) {
        this.agentModel = agentModel;
    }

    public AgentModel getAgentModel() {
        return agentModel;
    }

}
