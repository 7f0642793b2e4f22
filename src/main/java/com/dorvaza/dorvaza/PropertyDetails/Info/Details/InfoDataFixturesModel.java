/*
 * A row model holding the whole property for the fixtures cell. The constructor fixes cellType to
 * CellType_Fixtures, and Init must supply the property before Setup reads its counts.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

import com.dorvaza.dorvaza.Data.PropertyModel;

public class InfoDataFixturesModel
        extends InfoDataModel {

    PropertyModel propertyModel;

    InfoDataFixturesModel() {
        super();
        cellType = CellType_Fixtures;
    }

    void Init(PropertyModel propertyModel) {
        this.propertyModel = propertyModel;
    }

    public PropertyModel getPropertyModel() {
        return propertyModel;
    }

}
