/*
 * Shows the current property's tagline and description. onCreateView inflates the layout and binds
 * both labels, then calls LoadProperty, which reads the current property from the shared
 * DataManager and fills them in. LoadProperty needs the labels bound first, so calling it before
 * onCreateView has run would reach null fields.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Description;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.R;

public class PropertyDetailsInfoDescriptionFragment extends Fragment {

    TextView taglineLabel;
    TextView descriptionLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_property_details_info_description, container, false);

        taglineLabel = (TextView) rootView.findViewById(R.id.taglineLabel);
        descriptionLabel = (TextView) rootView.findViewById(R.id.descriptionLabel);

        LoadProperty();

        return rootView;
    }

    public void LoadProperty() {

        PropertyModel currentProperty = DataManager.getSharedInstance().getCurrentPropertyModel();

        if (currentProperty != null) {

            // The description is rendered as HTML below, where a plain newline is only whitespace,
            // so each one becomes a <br> to keep the line breaks.
            String descriptionText = currentProperty.getPropertyDescription().replaceAll("\n", "<br>");

            // An empty description shows grey placeholder text instead of a blank label.
            if (descriptionText.length() <= 0) {
                descriptionLabel.setTextColor(Color.LTGRAY);
                descriptionText = "No description";
            }
            else {
                // An opaque dark grey in ARGB form. It is set explicitly so that a label earlier
                // set to grey by the empty case gets its normal colour back.
                descriptionLabel.setTextColor(0xff494949);
            }

            String summary= "<html> \n<head> \n</head> \n<body>"+descriptionText+"</body> \n</html>";

            descriptionLabel.setText(Html.fromHtml(summary));

            taglineLabel.setText(currentProperty.getTagline());

        }
    }

}
