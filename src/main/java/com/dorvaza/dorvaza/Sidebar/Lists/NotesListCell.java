/*
 * Builds one row of the sidebar notes list, showing the note's text and creation date beside the
 * street address and thumbnail from the property cache looked up for the note. The row as a whole
 * has no click action. Tapping the note text opens a dialog that edits the note and saves it
 * through UserManager. Tapping the property info block switches the target property and hides the
 * sidebar on success. In edit mode the selection button toggles the model's deletion mark. inflate
 * binds the child views, and setModel must run before any of these taps, since each listener reads
 * the model.
 */
package com.dorvaza.dorvaza.Sidebar.Lists;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.Account.PropertyCache;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.Account.UserNote;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.R;
import com.squareup.picasso.Picasso;

public class NotesListCell extends RelativeLayout
{
    public static class Model
    {
        public UserNote data;
        PropertyCache cache;
        public boolean editMode;
        boolean cellIsSelectedForDeletion;

        public Model(UserNote note)
        {
            data = note;
            // The cache may be null, in which case the row gets no thumbnail URL and an empty
            // address.
            cache = UserManager.getSharedInstance().getPropertyCacheForNote(note);
        }

        String getThumbnailURL()
        {
            return cache != null ? Helper.ValidateDisplayText(cache.getThumbnailURLSmall()) : null;
        }

        String getStreetAddressString()
        {
            return cache != null ? Helper.ValidateDisplayText(cache.getStreetAddressString()) : "";
        }

        String getScanDateString()
        {
            // Formats the creation time with a strftime-style pattern: full weekday name, day of
            // month, full month name and year. A missing note or creation time gives an empty
            // label.
            return data != null && data.getCreatedAt() != null ? data.getCreatedAt().format("%A %e %B %Y") : "";
        }

        String getNoteText()
        {
            return data != null ? data.getNoteText() : "";
        }

        public void setNoteText(String text)
        {
            if (data != null)
            {
                data.setNoteText(text);
            }
        }

        public int getPropertyID() {
            // Both the note and its property ID are checked, so a missing value yields 0 instead
            // of failing on unboxing.
            return data != null && data.getPropertyIDForSettings() != null ? data.getPropertyIDForSettings().intValue() : 0;
        }
    }

    private TextView streetAddressLabel;
    private TextView scanDateLabel;
    private ImageView thumbnailView;
    private ImageButton selectionButton;
    ObjectAnimator selectionButtonAnimator;
    TextView noteTextView;
    LinearLayout notePropertyInfo;

    Model model;

    NotesListCell(Context context)
    {
        super(context);
    }

    public NotesListCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NotesListCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void setupChildren()
    {
        streetAddressLabel = (TextView)findViewById(R.id.streetAddressLabel);
        scanDateLabel = (TextView)findViewById(R.id.scanDateLabel);
        noteTextView = (TextView)findViewById(R.id.noteTextView);
        thumbnailView = (ImageView)findViewById(R.id.thumbnailView);

        selectionButton = (ImageButton)findViewById(R.id.selectionButton);
        // Toggles the deletion mark that the owning list reads; the button is redrawn at once so
        // the change shows immediately.
        selectionButton.setOnClickListener(button -> {
            model.cellIsSelectedForDeletion = !model.cellIsSelectedForDeletion;
            selectionButtonAppearance();
        });

        noteTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // open dialog that lets the user edit and save the note text
                ShowEditDialog();
            }
        });

        // tapping the property info switches the target to this note's property
        notePropertyInfo = (LinearLayout)findViewById(R.id.notePropertyInfo);
        notePropertyInfo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // model.data must be non-null here, because its service type and country code are
                // read directly.
                DataManager.getSharedInstance().ChangeTargetFromHistory(model.getPropertyID(), model.data.getServiceType(), model.data.getCountryCode(), (result) -> {
                    if (result)
                    {
                        Broadcast.SendAsync(R.string.RVRHideSidebar, null);
                    }
                }, null);
            }
        });

    }

    public void ShowEditDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());

        alert.setTitle("Edit Note");

        // Set an EditText view to get user input
        final EditText input = new EditText(this.getContext());
        // The dialog starts from the label's current text, which setModel and earlier saves keep
        // equal to the note text.
        input.setText(noteTextView.getText());
        alert.setView(input);

        alert.setPositiveButton("Save", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                Log.v("NOTE TEXT", "SAVE");
                // The model is updated before CreateOrUpdateNote so the note object sent carries
                // the new text. The label is updated locally at once; with a null callback no
                // result from the save is observed.
                model.setNoteText(input.getText().toString());
                noteTextView.setText(input.getText());
                UserManager.getSharedInstance().CreateOrUpdateNote(model.data, null);
            }
        });

        // Cancel leaves both the model and the label unchanged.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled.
            }
        });

        alert.show();
    }

    public static NotesListCell inflate(ViewGroup parent)
    {
        // With a null parent the inflater returns the layout's root view, so that root must be a
        // NotesListCell or this cast throws.
        NotesListCell cell = (NotesListCell)LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_listcell_layout_notes, null, true);
        cell.setupChildren();
        return cell;
    }

    public void setModel(final Model model)
    {
        this.model = model;

        streetAddressLabel.setText(model.getStreetAddressString());
        scanDateLabel.setText(model.getScanDateString());
        noteTextView.setText(model.getNoteText());

        // When getThumbnailURL gives null, Picasso makes no request and only the small placeholder
        // is set.
        Picasso.with(getContext()).load(model.getThumbnailURL())
                .placeholder(R.drawable.placeholder_image_small)
                .into(thumbnailView);

        // Re-applied on each bind, because a recycled cell may still show another row's edit-mode
        // state.
        selectionButtonAppearance();
    }

    void selectionButtonAppearance()
    {
        // Cancelling fires the old listener's onAnimationEnd, so the visibility set below is
        // applied after any hide left over from a cancelled fade-out.
        if (selectionButtonAnimator != null)
        {
            selectionButtonAnimator.cancel();
        }
        if (model.editMode)
        {
            // The button is made visible first so the fade from the current alpha to 1 over 300 ms
            // can be seen.
            selectionButton.setVisibility(VISIBLE);
            selectionButtonAnimator = ObjectAnimator.ofFloat(selectionButton, "alpha", 1);
            selectionButtonAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(android.animation.Animator animation)
                {
                    selectionButton.setVisibility(VISIBLE);
                }
            });
            selectionButton.setSelected(model.cellIsSelectedForDeletion);
        }
        else
        {
            selectionButtonAnimator = ObjectAnimator.ofFloat(selectionButton, "alpha", 0);
            selectionButtonAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(android.animation.Animator animation)
                {
                    // The button is hidden only after the fade to 0 completes; INVISIBLE keeps its
                    // layout space.
                    selectionButton.setVisibility(INVISIBLE);
                }
            });
        }
        selectionButtonAnimator.setDuration(300);
        selectionButtonAnimator.start();
    }
}
