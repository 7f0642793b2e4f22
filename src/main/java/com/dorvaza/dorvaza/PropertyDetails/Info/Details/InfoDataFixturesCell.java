/*
 * A list row showing the bedroom, bathroom and garage counts, each with an icon. inflate loads the
 * fixtures layout, whose root must be this class, and caches the six child views. Setup then reads
 * the counts from the row's property and shows or hides each label and icon pair depending on
 * whether that count is null.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.R;

public class InfoDataFixturesCell
        extends LinearLayout
        implements InfoDataCell{

    ImageView bedIcon;
    ImageView bathIcon;
    ImageView garageIcon;
    TextView bedLabel;
    TextView bathLabel;
    TextView garageLabel;

    public InfoDataFixturesCell(Context context) {
        super(context);
    }

    public InfoDataFixturesCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoDataFixturesCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This must run after inflation, so that findViewById finds the layout's children.
     */
    private void setupChildren() {
        bedIcon = (ImageView)findViewById(R.id.bedIcon);
        bathIcon = (ImageView)findViewById(R.id.bathIcon);
        garageIcon = (ImageView)findViewById(R.id.garageIcon);
        bedLabel = (TextView)findViewById(R.id.bedLabel);
        bathLabel = (TextView)findViewById(R.id.bathLabel);
        garageLabel = (TextView)findViewById(R.id.garageLabel);
    }

    /**
     * With a null root the view comes back unattached, and the list attaches it later.
     */
    public static InfoDataFixturesCell inflate(ViewGroup parent) {

        InfoDataFixturesCell cell = (InfoDataFixturesCell) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.info_data_cell_layout_fixtures, null, true);

        cell.setupChildren();

        return cell;

    }

    public void Setup(InfoDataModel model) {

        // The adapter only builds this cell for CellType_Fixtures rows, which
        // InfoDataFixturesModel creates, so this cast holds for those rows.
        InfoDataFixturesModel fixturesModel = (InfoDataFixturesModel) model;

        // A null count hides both the label and the icon. INVISIBLE keeps their space, so the
        // remaining counts stay in place. The else branch sets both back to VISIBLE because a
        // reused cell may have been hidden for a previous property.
        if (fixturesModel.getPropertyModel().getBedrooms() == null) {
            bedLabel.setText("");
            bedLabel.setVisibility(View.INVISIBLE);
            bedIcon.setVisibility(View.INVISIBLE);
        } else {
            // For example, a count of 3 is shown as the text "3".
            bedLabel.setText(fixturesModel.getPropertyModel().getBedrooms().toString());
            bedLabel.setVisibility(View.VISIBLE);
            bedIcon.setVisibility(View.VISIBLE);
        }

        if (fixturesModel.getPropertyModel().getBathrooms() == null) {
            bathLabel.setText("");
            bathLabel.setVisibility(View.INVISIBLE);
            bathIcon.setVisibility(View.INVISIBLE);
        } else {
            bathLabel.setText(fixturesModel.getPropertyModel().getBathrooms().toString());
            bathLabel.setVisibility(View.VISIBLE);
            bathIcon.setVisibility(View.VISIBLE);
        }

        if (fixturesModel.getPropertyModel().getGarages() == null) {
            garageLabel.setText("");
            garageLabel.setVisibility(View.INVISIBLE);
            garageIcon.setVisibility(View.INVISIBLE);
        } else {
            // The same null check and visibility handling as bedrooms, applied to garages.
            garageLabel.setText(fixturesModel.getPropertyModel().getGarages());
            garageLabel.setVisibility(View.VISIBLE);
            garageIcon.setVisibility(View.VISIBLE);
        }

    }

}
