/*
 * Stand-in for the Facebook SDK's login session, which cannot be had here: only the members
 * UserManager calls. Opening with the login UI signs in at once with loginToken, as if the person
 * had accepted; the token is kept in the app's preferences so that a silent open later finds it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String PREFS_NAME = "FacebookSession";
    private static final String TOKEN_KEY = "token";

    /**
     * The token the login UI hands out.
     */
    public static String loginToken = "facebook-login-token";

    private static Session activeSession;

    private final SharedPreferences prefs;
    private final StatusCallback callback;
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    Session(Context context, StatusCallback callback)
    {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
        this.callback = callback;
    }

    public static Session getActiveSession()
    {
        return activeSession;
    }

    /**
     * Without the login UI, only a token kept from an earlier login opens the session; with no
     * such token nothing happens and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback)
    {
        // The permissions argument is ignored and the session opens before this returns, with the
        // callback told OPENED at once; with the login UI, the Facebook SDK opens only after the
        // person answers, passing through OPENING first.
        Session session = new Session(activity, callback);
        String token = session.prefs.getString(TOKEN_KEY, null);
        if (token == null && !allowLoginUI)
        {
            return null;
        }
        if (token == null)
        {
            token = loginToken;
            session.prefs.edit().putString(TOKEN_KEY, token).commit();
        }
        session.accessToken = token;
        activeSession = session;
        session.setState(SessionState.OPENED);
        return session;
    }

    public void closeAndClearTokenInformation()
    {
        prefs.edit().remove(TOKEN_KEY).commit();
        accessToken = null;
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState newState)
    {
        state = newState;
        if (callback != null)
        {
            callback.call(this, state, null);
        }
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public SessionState getState()
    {
        return state;
    }

    public boolean isOpened()
    {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed()
    {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }
}
