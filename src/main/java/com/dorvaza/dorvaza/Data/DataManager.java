/*
 * Holds the app's current property and the servers that download property data for each service.
 * ChangeToProperty compares a requested target, service type and country with the current model,
 * downloads only on a change, then replaces the model and broadcasts RVRPropertyLoaded.
 * ChangeTargetFromHistory and ChangeTargetWithJSON both feed it, while RequestProperty downloads
 * without touching current state. At construction the shared instance registers two receivers that
 * track whether a target is on camera.
 */
package com.dorvaza.dorvaza.Data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.dorvaza.dorvaza.ActivityIndicator.LoadingIndicator;
import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.RVRApplication;

import java.util.HashMap;
import java.util.Map;

public class DataManager
{
    /**
     * Created on the first call through the holder class; the constructor's receiver registrations
     * happen at that moment too.
     */
    public static DataManager getSharedInstance()
    {
        return Singleton.sharedInstance;
    }

    private static class Singleton
    {
        private static final DataManager sharedInstance = new DataManager();
    }

    /**
     * Set by the two receivers below; it stays false until the first RVRTargetOnCamera broadcast
     * after the instance exists.
     */
    private Boolean targetOnCamera = false;
    private BroadcastReceiver receiver_targetOnCamera = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            targetOnCamera = true;
        }
    };
    private BroadcastReceiver receiver_targetOffCamera = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            targetOnCamera = false;
        }
    };

    public Boolean getTargetOnCamera()
    {
        return targetOnCamera;
    }

    PropertyModel currentPropertyModel;
    public PropertyModel getCurrentPropertyModel()
    {
        return currentPropertyModel;
    }

    /**
     * Cache of servers keyed by service type plus country. It is seeded with the dorvaza server
     * under "dorvaza", which is the same key getServer builds for that service with a null or
     * empty country.
     */
    Map<String, Server> serverMap = new HashMap<>();
    /**
     * Path template with one %d for an integer target ID.
     */
    Server dorvazaServer = new Server("dorvaza", null, "targets/%d.json");
    public Server getRVRServer()
    {
        return dorvazaServer;
    }

    /**
     * Each country gets its own server with this template; getServer caches the result.
     */
    Server CreateO2VServer (String country)
    {
        return new Server("open2view", country, "properties/%d.json");
    }

    /**
     * Key is service type plus country, with null as "". Only open2view servers are created on
     * demand; other misses return null, such as dorvaza with a country.
     */
    public Server getServer (String serviceType, String country)
    {
        if (country == null) country = "";

        String key = serviceType + country;

        Server server = serverMap.get(key);

        if (server == null)
        {
            if (serviceType.equals("open2view"))
            {
                server = CreateO2VServer(country);
                serverMap.put(key, server);
            }
        }

        return server;
    }

    /**
     * The spinner start is broadcast first, and both wrappers stop it. The success wrapper calls
     * the caller's callback before stopping, while the failure wrapper stops first.
     */
    public void ChangeTargetFromHistory (int targetID, String serviceType, String country, Blocks.Consumer<Boolean> completionSuccess, Blocks.Consumer<Integer> completionFailure)
    {
        LoadingIndicator.StartAsync();

        if (!ChangeToProperty(targetID, serviceType, country, different -> {
            if (completionSuccess != null) completionSuccess.operation(different);
            LoadingIndicator.StopAsync();
        }, statusCode -> {
            LoadingIndicator.StopAsync();
            if (completionFailure != null) completionFailure.operation(statusCode);
        }))
        {
            // False means this target, service and country are already current and nothing is
            // downloaded, so the details panel is opened instead. The success wrapper has already
            // run with false.
            Broadcast.SendAsync(R.string.RVRPropertyDetailsOpenInfo, null);
        }
    }

    /**
     * Takes target_id, or property_id when target_id is absent. service_type and country must be
     * present, because getAsString is called on them directly. The change flag returned by
     * ChangeToProperty is dropped.
     */
    public void ChangeTargetWithJSON (JsonObject jsonObject, Blocks.Consumer<Boolean> completionSuccess, Blocks.Consumer<Integer> completionFailure)
    {
        int targetID;

        if (jsonObject.get("target_id") == null)
        {
            targetID = jsonObject.get("property_id").getAsInt();
        }
        else
        {
            targetID = jsonObject.get("target_id").getAsInt();
        }

        String serviceType = jsonObject.get("service_type").getAsString();
        String country = jsonObject.get("country").getAsString();

        ChangeToProperty(targetID, serviceType, country, completionSuccess, completionFailure);
    }

    /**
     * ID of the current model; it is set together with currentPropertyModel in the download
     * callback.
     */
    Integer targetIDforCurrent;

    /**
     * Returns true when a download was started and false when the request matches the current
     * model, in which case completionSuccess(false) runs immediately. Example: the current model
     * is target 7 in "open2view" with country "nz". Asking for 7, open2view, nz returns false,
     * while 7 with "au" starts a download.
     */
    public Boolean ChangeToProperty (int targetID, String serviceType, String country, Blocks.Consumer<Boolean> completionSuccess, Blocks.Consumer<Integer> completionFailure)
    {
        Boolean different = true;

        if (currentPropertyModel != null && targetIDforCurrent.intValue() == targetID)
        {
            if (Helper.BothEqual(currentPropertyModel.serviceType, serviceType) &&
                    Helper.BothEqual(currentPropertyModel.countryCode, country))
            {
                different = false;
            }
        }

        if (currentPropertyModel == null || different)
        {
            getSharedInstance().getServer(serviceType, country).requestPropertyData(targetID, propertyData -> {
                // A finished download can still be ignored. If the payload's own ID (checked
                // before it is overwritten below) and its updatedAt both match the current model,
                // nothing changes, there is no broadcast, and completionSuccess receives false.
                if (currentPropertyModel == null ||
                        !Helper.BothEqual(propertyData.getId(), currentPropertyModel.propertyData.getId()) ||
                        !Helper.BothEqual(propertyData.getUpdatedAt(), currentPropertyModel.propertyData.getUpdatedAt()))
                {
                    // Overwrites the payload's ID with the requested one, so later comparisons see
                    // the ID the app asked for.
                    propertyData.setId(targetID);

                    targetIDforCurrent = targetID;
                    currentPropertyModel = new PropertyModel(propertyData, serviceType, country);

                    // The caller's callback runs first and the loaded broadcast is queued after
                    // it, so receivers already see the new model.
                    if (completionSuccess != null) completionSuccess.operation(true);

                    Broadcast.SendAsync(R.string.RVRPropertyLoaded, null);
                }
                else
                {
                    if (completionSuccess != null) completionSuccess.operation(false);
                }
            }, statusCode -> {
                // 404 gets its own message and every other status gets the default one. The alert
                // is broadcast before completionFailure runs.
                switch (statusCode)
                {
                    default:
                        Helper.ShowErrorMessage(RVRApplication.GetString(R.string.error_title_property_download),
                                RVRApplication.GetString(R.string.error_message_property_download_default));
                        break;
                    case 404:
                        Helper.ShowErrorMessage(RVRApplication.GetString(R.string.error_title_property_download),
                                RVRApplication.GetString(R.string.error_message_property_download_404));
                        break;
                }
                if (completionFailure != null) completionFailure.operation(statusCode);
            }
            );
        }
        else
        {
            if (completionSuccess != null) completionSuccess.operation(false);
        }

        return different;
    }

    public void RequestProperty (int targetID, String serviceType, String country, Blocks.Consumer<PropertyModel> completionSuccess, Blocks.Consumer<Integer> completionFailure)
    {
        // Same download as ChangeToProperty, but the result goes only to the caller: current state
        // stays unchanged, and there is no error alert or broadcast.
        getSharedInstance().getServer(serviceType, country).requestPropertyData(targetID, propertyData -> {
            propertyData.setId(targetID);           // Assume the ID in the description is as the one passed

            PropertyModel propertyModel = new PropertyModel(propertyData, serviceType, country);

            if (completionSuccess != null) completionSuccess.operation(propertyModel);
        }, statusCode -> {
            if (completionFailure != null) completionFailure.operation(statusCode);
        }
        );
    }

    /**
     * Package-private, so outside the package only the shared instance is used. The two receivers
     * are registered here, once per process.
     */
    DataManager()
    {
        serverMap.put("dorvaza", dorvazaServer);

        Broadcast.Register(receiver_targetOnCamera, R.string.RVRTargetOnCamera);
        Broadcast.Register(receiver_targetOffCamera, R.string.RVRTargetOffCamera);
    }
}
