/*
 * Supplies favourites rows to a ListView and runs the list's edit mode. EnterEditMode and
 * ExitEditMode flip flags on every model and redraw the list. DeleteSelected asks UserManager to
 * delete each favourite marked while in edit mode. A long-press on any row calls
 * enterEditModeBlock, which must be set beforehand, and then marks that row.
 */
package com.dorvaza.dorvaza.Sidebar.Lists;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.R;

import java.util.ArrayList;

public class SidebarFavouritesListAdapter extends ArrayAdapter<FavouritesListCell.Model>
{
    private final Activity context;
    ListView listView;
    public Blocks.Operation enterEditModeBlock;

    public SidebarFavouritesListAdapter(Activity context, ArrayList<FavouritesListCell.Model> data, ListView listView)
    {
        super(context, R.layout.sidebar_listcell_layout_favourites, data);
        this.listView = listView;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final FavouritesListCell.Model model = getItem(position);

        // Recycled rows are rebound with setModel, which resets their listeners and button state
        // for the new model.
        FavouritesListCell cell = (FavouritesListCell)convertView;
        if (cell == null)
        {
            cell = FavouritesListCell.inflate(parent);
        }
        cell.setModel(model);

        cell.setOnLongClickListener(v -> {
            enterEditModeBlock.operation();
            // The row is marked after the block runs, so the pressed row stays selected even if
            // the block clears selections as EnterEditMode does. invalidateViews then rebinds
            // every visible row.
            model.cellIsSelectedForDeletion = true;
            listView.invalidateViews();

            return true;
        });

        return cell;
    }


    public void EnterEditMode()
    {
        for(int i = 0 ; i < getCount() ; ++i)
        {
            FavouritesListCell.Model model = getItem(i);
            model.editMode = true;
            // Entering edit mode always starts with nothing selected. Exiting keeps the marks, but
            // DeleteSelected ignores them once editMode is false.
            model.cellIsSelectedForDeletion = false;
        }
        listView.invalidateViews();
    }

    public void ExitEditMode()
    {
        for(int i = 0 ; i < getCount() ; ++i)
        {
            FavouritesListCell.Model model = getItem(i);
            model.editMode = false;
        }
        listView.invalidateViews();
    }

    public void DeleteSelected()
    {
        for(int i = 0 ; i < getCount() ; ++i)
        {
            FavouritesListCell.Model model = getItem(i);
            // For example, with three favourites in edit mode and only the second one marked, one
            // DeleteFavourite call is made, with no callback.
            if (model.editMode && model.cellIsSelectedForDeletion)
            {
                UserManager.getSharedInstance().DeleteFavourite(model.data, null);
            }
        }
    }
}
