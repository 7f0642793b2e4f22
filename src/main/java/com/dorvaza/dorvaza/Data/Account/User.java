/*
 * Holds the signed-in account and keeps it between runs as one Gson JSON string in a private
 * SharedPreferences file. SaveToPreviousUser writes the whole object under one key,
 * LoadPreviousUser rebuilds it from that key and ClearPreviousUser removes it, all through the
 * shared static prefs handle.
 */
package com.dorvaza.dorvaza.Data.Account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorvaza.dorvaza.RVRApplication;

public class User
{
    @SerializedName("id") Number id;

    @SerializedName("name") String name;

    @SerializedName("email") String email;

    @SerializedName("facebook_id") Number facebookID;

    @SerializedName("app_access_token") String appAccessToken;

    @SerializedName("signed_in_with_facebook") Boolean signedInWithFacebook;


    private static final String PREFS_NAME = "PreviousUser";
    private static final String CURRENT_USER = "CurrentUser";
    /**
     * Fetched when the class is first loaded, so RVRApplication's context must already exist by
     * then.
     */
    private static SharedPreferences prefs = RVRApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    public static User LoadPreviousUser()
    {
        // Returns null when nothing has been saved; a saved string that is not valid User JSON
        // makes Gson throw.
        User prevUser = null;
        String savedUserJson = prefs.getString(CURRENT_USER, null);
        if (savedUserJson != null)
        {
            Gson gson = new Gson();
            prevUser = gson.fromJson(savedUserJson, User.class);
        }
        return prevUser;
    }

    public void SaveToPreviousUser()
    {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // Only the instance fields are written, because Gson skips static fields such as prefs.
        String json = gson.toJson(this);
        editor.putString(CURRENT_USER, json);
        // commit writes synchronously, so the saved user is on disk before this returns.
        editor.commit();
    }

    /**
     * After this LoadPreviousUser returns null, so a signed-out user stays signed out.
     */
    public static void ClearPreviousUser()
    {
        prefs.edit().remove(CURRENT_USER).commit();
    }

    // getters/setters
    public Number getId() { return this.id; }
    public void setId(Number val) { this.id = val; }

    public String getName() { return this.name; }
    public void setName(String val) { this.name = val; }

    public String getEmail() { return this.email; }
    public void setEmail(String val) { this.email = val; }

    public Number getFacebookID() { return this.facebookID; }
    public void setFacebookID(Number val) { this.facebookID = val; }

    public String getAppAccessToken() { return this.appAccessToken; }
    public void setAppAccessToken(String appAccessToken) { this.appAccessToken = appAccessToken; }

    public Boolean getSignedInWithFacebook()
    {
        return this.signedInWithFacebook;
    }
    public void setSignedInWithFacebook(Boolean val)
    {
        this.signedInWithFacebook = val;
    }

    public String GetUniqueUserIDString()
    {
        String userID;
        if (this.signedInWithFacebook != null && this.signedInWithFacebook)
        {
            userID = String.format("%s - ID#%d - FacebookID#%d",
                                   this.email,
                                   this.id != null ? this.id.intValue() : 0,
                                   this.facebookID != null ? this.facebookID.intValue() : 0);
        }
        else
        {
            userID = String.format("%s - ID#%d",
                                   this.email,
                                   this.id != null ? this.id.intValue() : 0);
        }

        return userID;
    }
}
