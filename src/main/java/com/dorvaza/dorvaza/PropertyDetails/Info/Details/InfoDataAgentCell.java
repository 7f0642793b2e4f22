/*
 * A list row that shows one agent's name, phone, mobile, email and portrait. inflate loads the
 * agent layout, whose root must be this class for the cast to hold, and caches the child views.
 * Setup then fills those views from an InfoDataAgentModel, and Picasso loads the portrait with a
 * placeholder shown until the image arrives.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.R;
import com.squareup.picasso.Picasso;

public class InfoDataAgentCell
extends RelativeLayout
implements InfoDataCell{

    ImageView agentPortraitView;
    TextView nameLabel;
    TextView phoneLabel;
    TextView mobileLabel;
    TextView emailLabel;

    public InfoDataAgentCell(Context context) {
        super(context);
    }

    /**
     * This is the constructor the layout inflater uses when it builds this class from XML.
     */
    public InfoDataAgentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoDataAgentCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This must run after inflation, because findViewById searches the children that the layout
     * has just added.
     */
    private void setupChildren() {

        agentPortraitView = (ImageView)findViewById(R.id.agentPortraitView);
        nameLabel = (TextView)findViewById(R.id.nameLabel);
        phoneLabel = (TextView)findViewById(R.id.phoneLabel);
        mobileLabel = (TextView)findViewById(R.id.mobileLabel);
        emailLabel = (TextView)findViewById(R.id.emailLabel);

    }

    public static InfoDataAgentCell inflate(ViewGroup parent) {

        // With a null root, the attach flag has no effect and the inflated root is returned
        // unattached. The list attaches it later.
        InfoDataAgentCell cell = (InfoDataAgentCell) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.info_data_cell_layout_agent, null, true);

        cell.setupChildren();

        return cell;

    }

    public void Setup(InfoDataModel model) {

        // The adapter only creates this cell for rows whose cellType is CellType_Agent, which is
        // set by the InfoDataAgentModel constructor, so the cast holds for those rows.
        InfoDataAgentModel agentModel = (InfoDataAgentModel) model;

        nameLabel.setText(agentModel.agentModel.getName());
        phoneLabel.setText(agentModel.agentModel.getPhone());
        mobileLabel.setText(agentModel.agentModel.getMobile());
        emailLabel.setText(agentModel.agentModel.getEmail());

        // When a cell is reused, Picasso replaces the earlier request aimed at the same ImageView.
        // This stops an older agent's portrait from landing in this row.
        Picasso.with(getContext())
                .load(agentModel.agentModel.getPortraitURL())
                .placeholder(R.drawable.agent_placeholder)
                .into(agentPortraitView);

    }

}
