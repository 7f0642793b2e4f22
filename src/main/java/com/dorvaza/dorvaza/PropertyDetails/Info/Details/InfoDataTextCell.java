/*
 * A list row showing one block of plain text. inflate loads the text layout, whose root must be
 * this class, and caches its single label. Setup casts the model to InfoDataTextModel and shows
 * the string that the model computes from its property.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.R;

public class InfoDataTextCell extends FrameLayout implements InfoDataCell {

    TextView textLabel;

    public InfoDataTextCell(Context context) {
        super(context);
    }

    public InfoDataTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoDataTextCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupChildren() {

        textLabel = (TextView)findViewById(R.id.textLabel);

    }

    public static InfoDataTextCell inflate(ViewGroup parent) {

        InfoDataTextCell cell = (InfoDataTextCell) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.info_data_cell_layout_text, null, true);

        cell.setupChildren();

        return cell;

    }

    /**
     * No HTML or newline handling happens here, so newlines in the string appear as line breaks in
     * the label.
     */
    public void Setup(InfoDataModel model) {

        InfoDataTextModel textModel = (InfoDataTextModel) model;

        textLabel.setText(textModel.getTextContents());

    }

}
