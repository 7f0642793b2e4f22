/*
 * Shows a sidebar with three sections (recent scans, notes and favourites), each backed by a model
 * list that is rebuilt from the shared UserManager and handed to its list adapter. Broadcasts
 * registered in onCreate call the Load methods and then notifyDataSetChanged, so each adapter sees
 * its same ArrayList refilled in place. Selecting a tab records it in currentSelectedTab and
 * previousSelectedTab, animates layout weights so one section or the empty spacer takes the space,
 * and recolours the headers. Notes and favourites each have an edit mode, switched by their
 * buttons or by the adapter's enterEditModeBlock, and moving to another tab leaves it.
 */
package com.dorvaza.dorvaza.Sidebar;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.Account.RecentScan;
import com.dorvaza.dorvaza.Data.Account.UserFavourite;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.Account.UserNote;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.Sidebar.Lists.FavouritesListCell;
import com.dorvaza.dorvaza.Sidebar.Lists.NotesListCell;
import com.dorvaza.dorvaza.Sidebar.Lists.RecentScansListCell;
import com.dorvaza.dorvaza.Sidebar.Lists.SidebarFavouritesListAdapter;
import com.dorvaza.dorvaza.Sidebar.Lists.SidebarNotesListAdapter;
import com.dorvaza.dorvaza.Sidebar.Lists.SidebarRecentScansListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SidebarListFragment extends Fragment {

    /**
     * Owning sidebar; the header handlers call its ShowSidebar, so it must be set before any
     * header is pressed.
     */
    SidebarFragment parentFragment;

    View recentScansHeader;
    ImageButton recentScansHeaderButton;
    TextView recentScansHeaderTitle;
    ListView recentScansList;
    SidebarRecentScansListAdapter recentScansListAdapter;
    LinearLayout recentScansSection;

    View notesHeader;
    ImageButton notesHeaderButton;
    TextView notesHeaderTitle;
    ListView notesList;
    SidebarNotesListAdapter notesListAdapter;
    LinearLayout notesSection;

    View favouritesHeader;
    ImageButton favouritesHeaderButton;
    TextView favouritesHeaderTitle;
    ListView favouritesList;
    SidebarFavouritesListAdapter favouritesListAdapter;
    LinearLayout favouritesSection;

    View emptySpace;

    Button notesEditButton;
    Button notesRemoveButton;

    /**
     * Index of the open section: 0 recent scans, 1 notes, 2 favourites, or -1 after closeTabs has
     * collapsed them.
     */
    int currentSelectedTab = 0;
    /**
     * Last real tab chosen. closeTabs leaves it alone, so resetForOpen can reopen the section
     * shown before the collapse. It starts at 2, so a reset before any choice opens favourites.
     */
    int previousSelectedTab = 2;

    /**
     * These lists are passed to the adapters in onCreateView and refilled in place by the Load
     * methods, so they must not be swapped for new instances or the adapters would keep showing
     * the old lists.
     */
    ArrayList<RecentScansListCell.Model> recentScansModels = new ArrayList<>();
    ArrayList<NotesListCell.Model> notesModels = new ArrayList<>();
    ArrayList<FavouritesListCell.Model> favouritesModels = new ArrayList<>();

    /**
     * Mirrors the notes edit state; LoadNotes copies it into each new model so reloaded rows keep
     * the current mode.
     */
    boolean notesEditMode;

    Button favouritesEditButton;
    Button favouritesRemoveButton;
    boolean favouritesEditMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_list, container, false);
        // Fills recentScansModels before its adapter is built below, so the recent scans list has
        // rows on first display.
        LoadRecentScans();

        recentScansHeader = view.findViewById(R.id.recentScansHeader);
        // The header row and its icon button share one handler, so a tap on either opens the
        // section.
        recentScansHeader.setOnClickListener(v -> this.recentScansHeaderPressed(v));
        recentScansHeaderButton = (ImageButton) view.findViewById(R.id.recentScansHeaderButton);
        recentScansHeaderButton.setOnClickListener(v -> this.recentScansHeaderPressed(v));
        recentScansHeaderTitle = (TextView) view.findViewById(R.id.recentScansHeaderTitle);

        notesHeader = view.findViewById(R.id.notesHeader);
        notesHeader.setOnClickListener(v -> this.notesHeaderPressed(v));
        notesHeaderButton = (ImageButton) view.findViewById(R.id.notesHeaderButton);
        notesHeaderButton.setOnClickListener(v -> this.notesHeaderPressed(v));
        notesHeaderTitle = (TextView) view.findViewById(R.id.notesHeaderTitle);

        favouritesHeader = view.findViewById(R.id.favouritesHeader);
        favouritesHeader.setOnClickListener(v -> this.favouritesHeaderPressed(v));
        favouritesHeaderButton = (ImageButton) view.findViewById(R.id.favouritesHeaderButton);
        favouritesHeaderButton.setOnClickListener(v -> this.favouritesHeaderPressed(v));
        favouritesHeaderTitle = (TextView) view.findViewById(R.id.favouritesHeaderTitle);

        recentScansSection = (LinearLayout) view.findViewById(R.id.recentScansSection);
        recentScansList = (ListView) view.findViewById(R.id.recentScansList);
        recentScansListAdapter = new SidebarRecentScansListAdapter(this.getActivity(), recentScansModels, recentScansList);
        recentScansList.setAdapter(recentScansListAdapter);
        // ListView shows this empty view instead of the list whenever the adapter reports zero
        // items.
        recentScansList.setEmptyView(view.findViewById(R.id.emptyRecentScans));

        notesSection = (LinearLayout) view.findViewById(R.id.notesSection);
        notesList = (ListView) view.findViewById(R.id.notesList);
        notesListAdapter = new SidebarNotesListAdapter(this.getActivity(), notesModels, notesList);
        // Lets the adapter switch the whole section into edit mode through setNotesEditMode, so
        // the edit and remove buttons change along with the rows.
        notesListAdapter.enterEditModeBlock = () -> {this.setNotesEditMode(true); };
        notesList.setAdapter(notesListAdapter);
        notesList.setEmptyView(view.findViewById(R.id.emptyNotes));

        notesEditButton = (Button)view.findViewById(R.id.notesEditButton);
        notesEditButton.setOnClickListener(v -> this.notesEditButtonPressed(v));

        notesRemoveButton = (Button)view.findViewById(R.id.notesRemoveButton);
        notesRemoveButton.setOnClickListener(v -> this.notesRemoveButtonPressed(v));

        favouritesSection = (LinearLayout) view.findViewById(R.id.favouritesSection);
        favouritesList = (ListView) view.findViewById(R.id.favouritesList);
        favouritesListAdapter = new SidebarFavouritesListAdapter(this.getActivity(), favouritesModels, favouritesList);
        favouritesListAdapter.enterEditModeBlock = () -> {this.setFavouritesEditMode(true); };
        favouritesList.setAdapter(favouritesListAdapter);
        favouritesList.setEmptyView(view.findViewById(R.id.emptyFavourites));

        favouritesEditButton = (Button)view.findViewById(R.id.favouritesEditButton);
        favouritesEditButton.setOnClickListener(v -> this.favouritesEditButtonPressed(v));

        favouritesRemoveButton = (Button)view.findViewById(R.id.favouritesRemoveButton);
        favouritesRemoveButton.setOnClickListener(v -> this.favouritesRemoveButtonPressed(v));

        emptySpace = view.findViewById(R.id.emptySpace);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each receiver registered here is unregistered in onDestroy; the two sets must stay
        // paired or a destroyed fragment would go on reacting to broadcasts.
        Broadcast.Register(receiver_loadRecentScans, R.string.RVRRecentScansDidChange);
        Broadcast.Register(receiver_loadNotes, R.string.RVRUserNotesDidChange);
        Broadcast.Register(receiver_loadFavourite, R.string.RVRUserFavouritesDidChange);
        Broadcast.Register(receiver_addNote, R.string.RVRAddNote);
    }

    @Override
    public void onDestroy() {
        Broadcast.Unregister(receiver_loadRecentScans);
        Broadcast.Unregister(receiver_loadNotes);
        Broadcast.Unregister(receiver_loadFavourite);
        Broadcast.Unregister(receiver_addNote);
        super.onDestroy();
    }

    /**
     * On Save, builds a blank note from UserManager, sets the typed text and passes it to
     * CreateOrUpdateNote; the callback reloads the notes, refreshes the adapter and scrolls to the
     * top row. Cancel does nothing, so nothing is stored.
     */
    public void ShowAddDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());

        alert.setTitle("New Note");

        // Set an EditText view to get user input
        final EditText input = new EditText(this.getActivity());
        alert.setView(input);

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.v("NOTE TEXT", "SAVE");

                // The blank note is wrapped in a list model so setNoteText can be used; model.data
                // is what gets saved.
                UserNote note = UserManager.getSharedInstance().MakeBlankNote();
                NotesListCell.Model model = new NotesListCell.Model(note);
                model.setNoteText(input.getText().toString());
                UserManager.getSharedInstance().CreateOrUpdateNote(model.data, () -> {
                    LoadNotes();
                    notesListAdapter.notifyDataSetChanged();
                    // Skipped on an empty list, where there is no row to move to.
                    if (notesModels.size() > 0){
                        notesList.setSelection(0);
                    }
                });
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Builds the models in reverse of UserManager's order, so the last stored scan shows first;
     * scans A, B, C display as C, B, A.
     */
    void LoadRecentScans(){
        this.recentScansModels.clear();
        ArrayList<RecentScan> recentScans = UserManager.getSharedInstance().getRecentScans();
        for (int i = recentScans.size() - 1; i >= 0; i--){
            RecentScan scan = recentScans.get(i);
            RecentScansListCell.Model model = new RecentScansListCell.Model(scan);
            this.recentScansModels.add(model);
        }
    }

    /**
     * Uses the same reversal as the scans list, then sorts by property ID as described below.
     */
    void LoadNotes(){
        this.notesModels.clear();
        ArrayList<UserNote> notes = UserManager.getSharedInstance().getNotes();
        for (int i = notes.size() - 1; i >= 0; i--){
            UserNote note = notes.get(i);
            NotesListCell.Model model = new NotesListCell.Model(note);
            model.editMode = notesEditMode;
            this.notesModels.add(model);
        }
        // Notes with a property ID of 0 sort after every other note, and the rest run in ascending
        // ID order. For example, IDs 0, 5 and 2 end up as 2, 5, 0. Collections.sort is stable, so
        // equal IDs keep the reversed order built by the loop above.
        Collections.sort(notesModels, new Comparator<NotesListCell.Model>() {
            public int compare(NotesListCell.Model lhs, NotesListCell.Model rhs) {
                return lhs.getPropertyID() == rhs.getPropertyID() ? 0 : lhs.getPropertyID() == 0 ? 1 : rhs.getPropertyID() == 0 ? -1 : lhs.getPropertyID() - rhs.getPropertyID();
            }
        });
    }

    /**
     * Reverses UserManager's order like the other loaders but applies no sort; each model copies
     * favouritesEditMode so rows built while editing appear in edit mode.
     */
    void LoadFavourites(){
        this.favouritesModels.clear();
        ArrayList<UserFavourite> favourites = UserManager.getSharedInstance().getFavourites();
        for (int i = favourites.size() - 1; i >= 0; i--){
            UserFavourite favourite = favourites.get(i);
            FavouritesListCell.Model model = new FavouritesListCell.Model(favourite);
            model.editMode = favouritesEditMode;
            this.favouritesModels.add(model);
        }
    }

    /**
     * Refilling the list does not tell the adapter, so notifyDataSetChanged must follow each
     * reload or the ListView keeps stale rows.
     */
    private BroadcastReceiver receiver_loadRecentScans = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadRecentScans();
            recentScansListAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver receiver_loadNotes = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadNotes();
            notesListAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver receiver_loadFavourite = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadFavourites();
            favouritesListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * With no signed-in user it asks for the sign-in notification instead of opening the dialog.
     * Otherwise it opens the notes tab first, so the new note lands in the visible list, then
     * shows the dialog.
     */
    private BroadcastReceiver receiver_addNote = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserManager.getSharedInstance().getCurrentUser() == null){
                Broadcast.SendAsync(R.string.RVRShowSignInNotification, null);
            }else{
                selectNotes();
                ShowAddDialog();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment leaves both edit modes; the setters do nothing when a mode
        // is already off.
        this.setNotesEditMode(false);
        this.setFavouritesEditMode(false);
    }

    /**
     * selectRecentScans runs before ShowSidebar, so the sidebar opens on the section whose header
     * was tapped.
     */
    void recentScansHeaderPressed(View view){
        this.selectRecentScans();
        this.parentFragment.ShowSidebar();
    }

    void notesHeaderPressed(View view){
        this.selectNotes();
        this.parentFragment.ShowSidebar();
    }

    void favouritesHeaderPressed(View view){
        this.selectFavourites();
        this.parentFragment.ShowSidebar();
    }

    /**
     * With ifDifferent false, reapplies the last real tab and replays its animation and colours.
     * With true, it acts only when the shown tab differs: after closeTabs set currentSelectedTab
     * to -1 while previousSelectedTab stayed 1, notes is reopened.
     */
    void resetForOpen(boolean ifDifferent){
        if (!ifDifferent || currentSelectedTab != previousSelectedTab){
            selectTab(previousSelectedTab);
        }
    }

    /**
     * Any index outside 0 to 2 collapses every section.
     */
    public void selectTab(int index){
        switch(index){
            case 0: selectRecentScans();
            break;
            case 1: selectNotes();
            break;
            case 2: selectFavourites();
            break;
            default: closeTabs();
        }
    }

    void selectRecentScans(){
        currentSelectedTab = 0;
        // Edit modes are dropped only when moving to a different tab. Tapping the notes header
        // while notes are in edit mode leaves editing on.
        if (currentSelectedTab != previousSelectedTab){
            this.setNotesEditMode(false);
            this.setFavouritesEditMode(false);
        }
        previousSelectedTab = 0;
        // The four weights go to recent scans, notes, favourites and the spacer. Giving one weight
        // 1 and the others 0 lets that view take all the space the weights share out.
        animateTabs(1, 0, 0, 0);
        tabAppearance(true, false, false);
    }

    void selectNotes(){
        currentSelectedTab = 1;
        if (currentSelectedTab != previousSelectedTab){
            this.setNotesEditMode(false);
            this.setFavouritesEditMode(false);
        }
        previousSelectedTab = 1;
        animateTabs(0, 1, 0, 0);
        tabAppearance(false, true, false);
    }

    void selectFavourites(){
        currentSelectedTab = 2;
        if (currentSelectedTab != previousSelectedTab){
            this.setNotesEditMode(false);
            this.setFavouritesEditMode(false);
        }
        previousSelectedTab = 2;
        animateTabs(0, 0, 1, 0);
        tabAppearance(false, false, true);
    }

    /**
     * previousSelectedTab only ever holds 0, 1 or 2, so the check against -1 always passes and
     * both edit modes are left. previousSelectedTab is kept for resetForOpen.
     */
    void closeTabs(){
        currentSelectedTab = -1;
        if (currentSelectedTab != previousSelectedTab){
            this.setNotesEditMode(false);
            this.setFavouritesEditMode(false);
        }
        // All the weight goes to the spacer, so none of the three sections gets any of the shared
        // space.
        animateTabs(0, 0, 0, 1);
        tabAppearance(false, false, false);
    }

    /**
     * The chosen header gets the selected state and a blue title, the others white. Passing all
     * false, as closeTabs does, whitens every title.
     */
    void tabAppearance(boolean r, boolean n, boolean f){
        int blue = getResources().getColor(R.color.sidebar_blue);
        int white = getResources().getColor(R.color.white_color);

        recentScansHeaderButton.setSelected(r);
        recentScansHeaderTitle.setTextColor(r ? blue : white);

        notesHeaderButton.setSelected(n);
        notesHeaderTitle.setTextColor(n ? blue : white);

        favouritesHeaderButton.setSelected(f);
        favouritesHeaderTitle.setTextColor(f ? blue : white);
    }

    /**
     * Each of the four views gets its own 300 ms WeightAnimation toward its target weight. All
     * four start together, so the sections move in step.
     */
    void animateTabs(float r, float n, float f, float e){
        WeightAnimation a = new WeightAnimation(recentScansSection, r);
        a.setDuration(300);
        recentScansSection.startAnimation(a);

        WeightAnimation b = new WeightAnimation(notesSection, n);
        b.setDuration(300);
        notesSection.startAnimation(b);

        WeightAnimation c = new WeightAnimation(favouritesSection, f);
        c.setDuration(300);
        favouritesSection.startAnimation(c);

        WeightAnimation d = new WeightAnimation(emptySpace, e);
        d.setDuration(300);
        emptySpace.startAnimation(d);
    }

    void notesEditButtonPressed(View view){
        // The button reads Cancel while editing, so a second press leaves edit mode.
        this.setNotesEditMode(!notesEditMode);
    }

    void notesRemoveButtonPressed(View view){
        // The adapter works out which rows are selected and removes them.
        notesListAdapter.DeleteSelected();
    }

    void favouritesEditButtonPressed(View view){
        this.setFavouritesEditMode(!favouritesEditMode);
    }

    void favouritesRemoveButtonPressed(View view){
        favouritesListAdapter.DeleteSelected();
    }

    /**
     * Acts only when the mode changes, so repeated calls with the same value do no work. Entering
     * relabels the button to Cancel, shows Remove and tells the adapter to enter edit mode.
     * Leaving relabels it Edit and hides Remove with INVISIBLE, which keeps its space so the row
     * does not shift. The adapter is reached through notesList.getAdapter(), so this must not run
     * before onCreateView has set it.
     */
    void setNotesEditMode(boolean edit){
        if (notesEditMode != edit){
            this.notesEditMode = edit;

            int count = 3;

            if (count > 0){
                if (edit){
                    notesEditButton.setText(R.string.sidebar_list_cancel_button);
                    notesEditButton.setVisibility(View.VISIBLE);

                    notesRemoveButton.setVisibility(View.VISIBLE);
                    ((SidebarNotesListAdapter)notesList.getAdapter()).EnterEditMode();
                }else{
                    notesEditButton.setText(R.string.sidebar_list_edit_button);
                    notesEditButton.setVisibility(View.VISIBLE);

                    notesRemoveButton.setVisibility(View.INVISIBLE);
                    ((SidebarNotesListAdapter)notesList.getAdapter()).ExitEditMode();
                }
            }else{
                notesEditButton.setVisibility(View.GONE);

                notesRemoveButton.setVisibility(View.GONE);
                ((SidebarNotesListAdapter)notesList.getAdapter()).ExitEditMode();
            }
        }
    }

    /**
     * Follows the same pattern as setNotesEditMode, applied to the favourites buttons and adapter.
     */
    void setFavouritesEditMode(boolean edit){
        if (favouritesEditMode != edit){
            this.favouritesEditMode = edit;

            int count = 3;

            if (count > 0){
                if (edit){
                    // The edit button becomes Cancel while in edit mode, and
                    // favouritesEditButtonPressed then turns edit mode off.
                    favouritesEditButton.setText(R.string.sidebar_list_cancel_button);
                    favouritesEditButton.setVisibility(View.VISIBLE);

                    favouritesRemoveButton.setVisibility(View.VISIBLE);
                    ((SidebarFavouritesListAdapter)favouritesList.getAdapter()).EnterEditMode();
                }else{
                    favouritesEditButton.setText(R.string.sidebar_list_edit_button);
                    favouritesEditButton.setVisibility(View.VISIBLE);

                    favouritesRemoveButton.setVisibility(View.INVISIBLE);
                    ((SidebarFavouritesListAdapter)favouritesList.getAdapter()).ExitEditMode();
                }
            }else{
                favouritesEditButton.setVisibility(View.GONE);

                favouritesRemoveButton.setVisibility(View.GONE);
                ((SidebarFavouritesListAdapter)favouritesList.getAdapter()).ExitEditMode();
            }
        }
    }
}
