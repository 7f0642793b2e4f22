/*
 * Shows the current property's street address, city and price with note, favourite and share
 * buttons, always reading the property from DataManager's shared instance. onCreate registers two
 * broadcast receivers and onDestroy unregisters them, so updates arrive for the whole fragment
 * lifetime, not just while the view exists. A property-loaded broadcast refreshes the labels and
 * favourite state; a favourites-changed broadcast refreshes only the favourite button. Button
 * presses send a note broadcast, toggle the favourite through UserManager, or open a share
 * chooser.
 */
package com.dorvaza.dorvaza.InfoPanel;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.Account.UserManager;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.R;

public class InfoPanelFragment extends Fragment
{
    /**
     * Bound in onCreateView; null before then.
     */
    TextView streetAddressLabel;
    TextView cityLabel;
    TextView priceLabel;

    ImageButton noteButton;
    ImageButton favouriteButton;
    ImageButton shareButton;

    /*--------------------------------------------------------------------------------------
     *
     * Life Cycle
     *
     *------------------------------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Broadcast.Register(this.receiver_loadProperty, R.string.RVRPropertyLoaded);
        Broadcast.Register(this.receiver_updateFavouriteButton, R.string.RVRUserFavouritesDidChange);
    }

    /**
     * Runs LoadProperty, which writes to the labels, so it relies on onCreateView having bound
     * them.
     */
    private BroadcastReceiver receiver_loadProperty = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LoadProperty();
        }
    };

    private BroadcastReceiver receiver_updateFavouriteButton = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            UpdateFavouriteButton();
        }
    };

    @Override
    public void onDestroy()
    {
        // Both receivers are removed before super.onDestroy, so neither stays registered once the
        // fragment is destroyed.
        Broadcast.Unregister(this.receiver_loadProperty);
        Broadcast.Unregister(this.receiver_updateFavouriteButton);

        // definitely last thing to do
        super.onDestroy();
    }

    /**
     * Leaves the labels unchanged when no property is current, but still refreshes the favourite
     * button, which then shows unselected.
     */
    void LoadProperty()
    {
        PropertyModel property = DataManager.getSharedInstance().getCurrentPropertyModel();
        if (property != null)
        {
            this.streetAddressLabel.setText(property.getStreetAddressString());
            this.cityLabel.setText(property.getCityString());
            this.priceLabel.setText(property.getPrice());
        }

        UpdateFavouriteButton();
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_info_panel, container, false);

        this.streetAddressLabel = (TextView)rootView.findViewById(R.id.streetAddressLabel);
        this.cityLabel = (TextView)rootView.findViewById(R.id.cityLabel);
        this.priceLabel = (TextView)rootView.findViewById(R.id.priceLabel);

        this.noteButton = (ImageButton)rootView.findViewById(R.id.noteButton);
        this.noteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sends the note request as a broadcast with null extras instead of handling it
                // here.
                Broadcast.SendAsync(R.string.RVRAddNote, null);
            }
        });

        this.favouriteButton = (ImageButton)rootView.findViewById(R.id.favouriteButton);
        this.favouriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The button is refreshed twice: right after the toggle request and again in the
                // completion block, so it shows what PropertyIsFavourited reports at each point. A
                // null current property is passed through as is.
                UserManager.getSharedInstance().TogglePropertyFavourited(DataManager.getSharedInstance().getCurrentPropertyModel(),
                        new Blocks.Operation()
                        {
                            @Override
                            public void operation()
                            {
                                UpdateFavouriteButton();
                            }
                        });
                UpdateFavouriteButton();
            }
        });

        this.shareButton = (ImageButton)rootView.findViewById(R.id.shareButton);
        this.shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PropertyModel property = DataManager.getSharedInstance().getCurrentPropertyModel();
                if (property != null)
                {
                    // Skipped when no property is current. The share text is the property's
                    // sharing URL, and the flag clears the chooser from the task when the task is
                    // reset.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this property on homelistings.example");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, property.getSharingURL());
                    startActivity(Intent.createChooser(sharingIntent, "Share this property!"));
                }
            }
        });

        // Fills the views right after binding them, so a property already current at creation
        // shows without waiting for a broadcast.
        LoadProperty();

        return rootView;
    }

    /**
     * Selected state mirrors UserManager's favourite check for the current property; with no
     * property it is cleared.
     */
    void UpdateFavouriteButton()
    {
        PropertyModel property = DataManager.getSharedInstance().getCurrentPropertyModel();
        if (property != null)
        {
            this.favouriteButton.setSelected(UserManager.getSharedInstance().PropertyIsFavourited(property));
        }
        else
        {
            this.favouriteButton.setSelected(false);
        }
    }
}
