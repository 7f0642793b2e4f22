/*
 * Stand-in for the Facebook SDK's login session, which cannot be had here: only the members
 * UserManager calls. Opening with the login UI signs in at once with loginToken, as if the person
 * had accepted; the token is kept in the app's preferences so that a silent open later finds it.
 */
package com.facebook;

public enum SessionState
{
    /**
     * The Facebook SDK's enum also has CREATED_TOKEN_LOADED and OPENING, which this stub leaves
     * out.
     */
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
