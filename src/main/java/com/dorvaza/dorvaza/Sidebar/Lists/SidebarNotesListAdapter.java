/*
 * Adapts a list of note models to NotesListCell rows for a ListView, and runs an edit mode in
 * which rows can be marked for deletion. The edit and selection flags live on each model. Every
 * method changes the models and then calls invalidateViews on the shared listView, which redraws
 * all visible rows. A long press on a row starts edit mode through enterEditModeBlock and marks
 * that row. DeleteSelected later deletes the marked notes through UserManager.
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

public class SidebarNotesListAdapter extends ArrayAdapter<NotesListCell.Model> {
    /**
     * Must be assigned before any row is long-pressed, because the listener calls it without a
     * null check.
     */
    public Blocks.Operation enterEditModeBlock;
    ListView listView;
    private final Activity context;

    public SidebarNotesListAdapter(Activity context, ArrayList<NotesListCell.Model> data, ListView listView) {
        super(context, R.layout.sidebar_listcell_layout_notes, data);
        this.listView = listView;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotesListCell.Model model = getItem(position);
        NotesListCell cell = (NotesListCell) convertView;
        if (cell == null) {
            cell = NotesListCell.inflate(parent);
        }
        cell.setModel(model);

        View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The block runs before the flag is set. If the block clears selections the way
                // EnterEditMode does, the pressed row still ends up marked.
                SidebarNotesListAdapter.this.enterEditModeBlock.operation();
                model.cellIsSelectedForDeletion = true;
                listView.invalidateViews();
                return true;
            }
        };

        cell.setOnLongClickListener(listener);
        cell.noteTextView.setOnLongClickListener(listener);
        cell.notePropertyInfo.setOnLongClickListener(listener);
        return cell;
    }

    public void EnterEditMode() {
        for (int i = 0; i < this.getCount(); i++) {
            this.getItem(i).editMode = true;
            this.getItem(i).cellIsSelectedForDeletion = false;
        }
        this.listView.invalidateViews();
    }

    public void ExitEditMode() {
        for (int i = 0; i < this.getCount(); i++) {
            this.getItem(i).editMode = false;
        }
        this.listView.invalidateViews();
    }

    public void DeleteSelected() {
        for (int i = 0; i < this.getCount(); i++) {
            NotesListCell.Model m = this.getItem(i);
            if (m.editMode && m.cellIsSelectedForDeletion) {
                UserManager.getSharedInstance().DeleteNote(m.data, null);
            }
        }
    }
}
