/*
 * Builds and shows the property's detail list, grouped under fixtures, auction, open homes and
 * agents headers. onCreateView creates the adapter over this fragment's two lists and then calls
 * LoadProperty, which clears the lists and refills them from the DataManager's current property.
 * Each row gets a section number that indexes the matching title added at the end. ListenForLayout
 * arranges a single callback to listLayoutFinished after the list's next layout pass.
 */
package com.dorvaza.dorvaza.PropertyDetails.Info.Details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Data.AgentModel;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.Openhome;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PropertyDetailsInfoDataFragment extends Fragment {

    /**
     * This runs once after each ListenForLayout call, on the next global layout. It may be null.
     */
    public Blocks.Operation listLayoutFinished;

    public StickyListHeadersListView listView;

    InfoDataAdapter adapter;
    ArrayList<InfoDataModel> cellModels = new ArrayList<>();
    ArrayList<String> sectionTitles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_property_details_info_data, container, false);

        listView = (StickyListHeadersListView)rootView.findViewById(R.id.listView);
        listView.setAreHeadersSticky(false);

        // The adapter shares these lists rather than copying them, so LoadProperty can rebuild the
        // lists in place and then notify it.
        adapter = new InfoDataAdapter(this.getActivity(), cellModels, sectionTitles, listView);

        listView.setAdapter(adapter);

        listView.setAreHeadersSticky(false);

        // The adapter already exists at this point, so LoadProperty also notifies it and requests
        // a layout.
        LoadProperty();

        return rootView;
    }

    /**
     * The listener must already have been created when this is called. Each call registers it once
     * more.
     */
    public void ListenForLayout() {

        listView.getViewTreeObserver().addOnGlobalLayoutListener(listener);

    }

    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            if (listLayoutFinished != null)
                listLayoutFinished.operation();

            // Removing the listener after the first pass makes the callback fire only once per
            // registration.
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);

        }
    };

    public void LoadProperty() {

        PropertyModel currentProperty = DataManager.getSharedInstance().getCurrentPropertyModel();

        if (currentProperty != null) {

            // regenerate model list
            cellModels.clear();
            // Both lists are cleared so that reloading replaces the rows instead of appending
            // duplicates.
            sectionTitles.clear();

            {
                InfoDataFixturesModel cellModel = new InfoDataFixturesModel();
                cellModel.Init(currentProperty);
                // Section 0 always holds the fixtures row followed by the size text row.
                cellModel.section = 0;
                cellModels.add(cellModel);
            }

            {
                InfoDataTextModel cellModel = new InfoDataTextModel();
                cellModel.Init(currentProperty);
                cellModel.section = 0;
                cellModel.textContentsBlock = property -> {

                    // Floor space, lot size and build information each appear on their own line.
                    return property.getFloorSpace() + "\n" + property.getLotSize() + "\n" + property.getBuiltIn();

                };
                cellModels.add(cellModel);
            }

            // The auction row appears only when an auction date exists. The auction title is still
            // added below, so section numbers stay aligned with sectionTitles.
            if (currentProperty.getAuctionDate() != null) {
                InfoDataTextModel cellModel = new InfoDataTextModel();
                cellModel.Init(currentProperty);
                cellModel.section = 1;
                cellModel.textContentsBlock = property -> {

                    return property.getAuctionLocation() + "\n" + property.getAuctionDateString() + "\n" + property.getAuctionTime();

                };
                cellModels.add(cellModel);
            }

            if (currentProperty.getOpenhomes().size() > 0) {
                InfoDataTextModel cellModel = new InfoDataTextModel();
                cellModel.Init(currentProperty);
                cellModel.section = 2;
                cellModel.textContentsBlock = property -> {

                    String allOpenHomes = "";
                    // This reads the captured currentProperty instead of the lambda's argument.
                    // Both are the same object, because Init was given currentProperty.
                    for (Openhome openhome : currentProperty.getOpenhomes()) {

                        // Each summary ends with a newline, so the text always finishes with a
                        // trailing line break.
                        allOpenHomes += openhome.getSummary() + "\n";

                    }

                    return allOpenHomes;

                };
                cellModels.add(cellModel);
            }

            // Each agent becomes its own row in section 3. If there are no agents, no rows are
            // added.
            for (AgentModel agent : currentProperty.getAgents())
            {

                InfoDataAgentModel cellModel = new InfoDataAgentModel();
                cellModel.Init(agent);
                cellModel.section = 3;
                cellModels.add(cellModel);

            }

            // The order of the titles must match the section numbers 0 to 3, because the adapter
            // looks up each header title by section index.
            sectionTitles.add(getString(R.string.property_details_data_section_fixtures));
            sectionTitles.add(getString(R.string.property_details_data_section_auction));
            sectionTitles.add(getString(R.string.property_details_data_section_openhomes));
            sectionTitles.add(getString(R.string.property_details_data_section_agents));

            // adapter is null when this runs before onCreateView. In that case there is nothing to
            // notify, and onCreateView will load the property itself.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                listView.requestLayout();
            }

        }
    }

}
