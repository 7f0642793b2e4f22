/*
 * The base row model. cellType selects the cell view, and section selects the header group.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

public class InfoDataModel {

    public final static int CellType_Fixtures = 0;
    public final static int CellType_Text = 1;
    public final static int CellType_Agent = 2;

    int cellType;

    int section;

}
