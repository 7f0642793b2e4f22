/*
 * A row model whose text is computed on demand. textContentsBlock is applied to the property given
 * to Init, and it returns an empty string unless replaced.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Data.PropertyModel;

public class InfoDataTextModel
        extends InfoDataModel{

    Blocks.SupplierConsumer<String, PropertyModel> textContentsBlock = model -> "";

    PropertyModel propertyModel;

    InfoDataTextModel() {
        super();
        cellType = CellType_Text;
    }

    void Init(PropertyModel propertyModel) {
        this.propertyModel = propertyModel;
    }

    /**
     * The text is computed again each time the cell is set up, from the property's current values.
     */
    String getTextContents() {
        return textContentsBlock.operation(propertyModel);
    }

}
