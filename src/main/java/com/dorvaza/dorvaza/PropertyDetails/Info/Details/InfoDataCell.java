/*
 * The common contract the adapter uses to fill any row view from its model.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

public interface InfoDataCell {
    void Setup(InfoDataModel model);
}
