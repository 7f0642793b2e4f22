/*
 * Sends account, favourite, note and property requests to one server and turns each JSON reply
 * into model objects through a Gson instance that has adapters for Time and Number. The base URL
 * is fixed when the object is built, from the service type and country. requestUser stores Basic
 * credentials in authHeader, and every favourite and note call sends that stored header, so a
 * login or setAuthHeader must come before them. Each call is asynchronous and ends in exactly one
 * of its two callbacks. requestPropertyData reads a different JSON layout depending on the service
 * type.
 */
package com.dorvaza.dorvaza.Data;

import android.text.format.Time;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Data.Account.User;
import com.dorvaza.dorvaza.Data.Account.UserCreateRequest;
import com.dorvaza.dorvaza.Data.Account.UserFavourite;
import com.dorvaza.dorvaza.Data.Account.UserNote;
import com.dorvaza.dorvaza.RVRApplication;
import com.dorvaza.dorvaza.Settings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Async client for one server, chosen by service type and country. Every call goes through Ion. On
 * success the callback receives the parsed model; on failure it receives the HTTP status code
 * taken from the response headers, or 0 when no response came.
 */
public class Server {

    //==============================================================================================
    // Constants
    //==============================================================================================
    public static final String CountryCode_Default = "default";
    /**
     * Country codes handed to Settings.getServerURL along with the service type to choose the base
     * URL.
     */
    public static final String CountryCode_AU      = "au";
    public static final String CountryCode_NZ      = "nz";

    /**
     * Besides picking the server, the service type decides how requestPropertyData unwraps the
     * property JSON.
     */
    public static final String ServiceType_open2view   = "open2view";
    public static final String ServiceType_dorvaza = "dorvaza";

    /**
     * Relative paths joined to baseURL by plain string concatenation, so any separator between the
     * two must come from baseURL.
     */
    public static final String ServerPath_Users  = "users.json";
    public static final String ServerPath_User   = "user.json";

    public static final String ServerPath_UserFavourites        = "user/favourites.json";
    /**
     * Format strings whose %d is filled with a record id. The notes one serves both PUT updates
     * and DELETE.
     */
    public static final String ServerPath_UserDeleteFavourites  = "user/favourites/%d.json";
    public static final String ServerPath_UserNotes             = "user/notes.json";
    public static final String ServerPath_UserDeleteNotes       = "user/notes/%d.json";

    private final String baseURL;           // base server URL
    private final String serviceType;       // "open2view" or "dorvaza"
    private final String countryCode;       // one of the constants defined above
    /**
     * Format string with one %d slot for the property id, filled by getPropertyPathForID.
     */
    private final String propertyPath;      // format string for property path
    private Gson gson;                      // Google Gson instance for JSON marshalling

    /**
     * Null until setAuthHeader or requestUser runs; clearAuthHeader leaves it empty rather than
     * null. Favourite and note calls send whatever value it holds at that moment.
     */
    private String authHeader;              // the authHeader needed for auth token type requests, ex: user.json

    //==============================================================================================
    // Constructor
    //==============================================================================================
    public Server(String serviceType, String countryCode, String propertyPath) {
        this.serviceType = serviceType;
        this.countryCode = countryCode;
        // Resolved once here, so a later change in Settings does not affect an existing Server.
        this.baseURL = Settings.getServerURL(serviceType, countryCode);
        this.propertyPath = propertyPath;

        // Both adapters take part in toJsonTree for request bodies and in fromJson for replies.
        gson = new GsonBuilder()
                .registerTypeAdapter(Time.class, new TimeSerializer())
                .registerTypeAdapter(Number.class, new NumberSerializer())
                .create();
    }

    //==============================================================================================
    // Public Methods
    //==============================================================================================

    String getPropertyPathForID(int ID) {
        // Example: with propertyPath "properties/%d.json" and ID 42, the result is baseURL
        // followed by "properties/42.json".
        return baseURL + String.format(propertyPath, ID);
    }
    String getFavouriteDeletePathForID(int ID) { return baseURL + String.format(ServerPath_UserDeleteFavourites, ID); }
    /**
     * Shared by UpdateNote and DeleteNote; only the HTTP method differs.
     */
    String getNotesUpdatePathForID(int ID) { return baseURL + String.format(ServerPath_UserDeleteNotes, ID); }

    /**
     * Builds an HTTP Basic value. The "username:password" bytes use the platform default charset
     * and are Base64 encoded without line breaks. Example: "a" and "b" give "a:b", which encodes
     * to "Basic YTpi".
     */
    public void setAuthHeader(String username, String password) {
        final String credentials = username + ":" + password;
        final String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

        authHeader = String.format("Basic %s", base64EncodedCredentials);
    }
    public void clearAuthHeader() {
        // Empty rather than null, so authenticated calls go on sending an empty Authorization
        // header.
        authHeader = "";
    }
    public String getAuthHeader() {
        return authHeader;
    }

    /**
     * The HTTP status of a failed request, or 0 when it failed before any response came, such as
     * with no connection or a timeout.
     */
    static int StatusCode(Response<?> result) {
        return result != null && result.getHeaders() != null ? result.getHeaders().getResponseCode() : 0;
    }

    // create a user using email
    public void createUser(UserCreateRequest createRequest, final Blocks.Consumer<User> success, final Blocks.Consumer<Integer> failure) {
        // Sends a POST with the request serialized through the configured gson. No Authorization
        // header is sent.
        String url = baseURL + ServerPath_Users;
        JsonObject createJson = gson.toJsonTree(createRequest, UserCreateRequest.class).getAsJsonObject();
        Ion.with(RVRApplication.getAppContext())
                .load("POST", url)
                .setJsonObjectBody(createJson)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // Success needs both the callback exception and the response's own
                        // exception to be null. Only the "user" member of the reply is parsed.
                        if (e == null && result.getException() == null) {
                            JsonElement userJson = result.getResult().get("user");
                            User u = gson.fromJson(userJson, User.class);
                            success.operation(u);
                        } else {
                            failure.operation(StatusCode(result));
                        }
                    }
                });
    }

    // create a user using facebook access token
    public void createUser(String fbAccessToken, final Blocks.Consumer<User> success, final Blocks.Consumer<Integer> failure) {
        String url = baseURL + ServerPath_Users;
        // The token goes as a form body parameter, not as JSON, to the same path as the email
        // sign-up.
        Ion.with(RVRApplication.getAppContext())
                .load("POST", url)
                .setBodyParameter("fb_access_token", fbAccessToken)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null && result.getException() == null) {
                            JsonElement userJson = result.getResult().get("user");
                            User u = gson.fromJson(userJson, User.class);
                            success.operation(u);
                        } else {
                            failure.operation(StatusCode(result));
                        }
                    }
                });
    }

    // request the user with the given credentials
    public void requestUser(String username, String password, final Blocks.Consumer<User> success, final Blocks.Consumer<Integer> failure) {
        String url = baseURL + ServerPath_User;

        // The header is stored before the request goes out and stays set whether the login
        // succeeds or fails. Later favourite and note calls reuse it until clearAuthHeader or
        // another setAuthHeader.
        setAuthHeader(username, password);

        // load with no method name, so this is a GET.
        Ion.with(RVRApplication.getAppContext())
                .load(url)
                .setHeader("Authorization", getAuthHeader())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // A failure reports the status from the response headers, for example 401
                        // for rejected credentials, or 0 if nothing came back.
                        if (e == null && result.getException() == null) {
                            JsonElement userJson = result.getResult().get("user");
                            User u = gson.fromJson(userJson, User.class);
                            success.operation(u);
                        } else {
                            failure.operation(StatusCode(result));
                        }
                    }
                });
    }

    // returns a list of favourite properties
    public void GetUserFavourites(final Blocks.Consumer<ArrayList<UserFavourite>> success, final Blocks.Consumer<Integer> failure) {
        // Authenticated GET. The reply must be a top-level JSON array, because asJsonArray is
        // used.
        String url = baseURL + ServerPath_UserFavourites;
        Ion.with(RVRApplication.getAppContext())
                .load(url)
                .setHeader("Authorization", getAuthHeader())
                .asJsonArray()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonArray>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonArray> result) {
                        if (e == null && result.getException() == null) {
                            JsonArray favouritesJson = result.getResult();
                            // The TypeToken keeps the generic element type so that Gson builds
                            // UserFavourite objects instead of plain maps.
                            Type favouriteListType = new TypeToken<ArrayList<UserFavourite>>(){}.getType();
                            ArrayList<UserFavourite> favouritesList = gson.fromJson(favouritesJson, favouriteListType);
                            // Ordered by ascending id before it is handed over, so callers get a
                            // stable order; each id is cut to an int first. Example: ids 7, 3, 5
                            // arrive as 3, 5, 7.
                            Collections.sort(favouritesList, new Comparator<UserFavourite>() {
                                @Override
                                public int compare(UserFavourite lhs, UserFavourite rhs) {
                                    return lhs.getId().intValue() - rhs.getId().intValue();
                                }
                            });
                            success.operation(favouritesList);
                        } else {
                            failure.operation(StatusCode(result));
                        }
                    }
                });
    }

    public void AddFavouriteProperty(UserFavourite favourite, final Blocks.Consumer<UserFavourite> success, final Blocks.Consumer<Integer> failure) {
        String url = baseURL + ServerPath_UserFavourites;
        // The favourite is serialized with the same adapters used to read it, so Number and Time
        // fields go out in the same form.
        JsonObject favouriteJson = gson.toJsonTree(favourite, UserFavourite.class).getAsJsonObject();
        Ion.with(RVRApplication.getAppContext())
                .load("POST", url)
                .setHeader("Authorization", getAuthHeader())
                .setJsonObjectBody(favouriteJson)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        if (e == null && result.getException() == null) {
                            // The created favourite is read from the reply's "user" member and
                            // parsed as a UserFavourite.
                            JsonElement userJson = result.getResult().get("user");
                            UserFavourite f = gson.fromJson(userJson, UserFavourite.class);
                            success.operation(f);
                        } else {
                            failure.operation(StatusCode(result));
                        }

                    }
                });
    }

    public void DeleteFavouriteProperty(UserFavourite favourite, final Blocks.Operation success, final Blocks.Consumer<Integer> failure) {
        // Precondition: the favourite must have an id, because it is cut to an int and placed in
        // the delete path.
        String url = getFavouriteDeletePathForID(favourite.getId().intValue());

        Ion.with(RVRApplication.getAppContext())
                .load("DELETE", url)
                .setHeader("Authorization", getAuthHeader())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // Success depends on the reply parsing as a JSON object. Its content is
                        // not used.
                        if (e == null && result.getException() == null) {
                            success.operation();
                        } else {
                            failure.operation(StatusCode(result));
                        }
                    }
                });
    }

    public void GetUserNotes(final Blocks.Consumer<ArrayList<UserNote>> success, final Blocks.Consumer<Integer> failure) {
        // Follows the same pattern as GetUserFavourites, with UserNote as the element type.
        String url = baseURL + ServerPath_UserNotes;
        Ion.with(RVRApplication.getAppContext())
                .load(url)
                .setHeader("Authorization", getAuthHeader())
                .asJsonArray()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonArray>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonArray> result) {
                        if (e == null && result.getException() == null) {
                            JsonArray notesJson = result.getResult();
                            Type noteListType = new TypeToken<ArrayList<UserNote>>(){}.getType();
                            ArrayList<UserNote> notesList = gson.fromJson(notesJson, noteListType);
                            // Sorted by ascending integer id, the same order used for favourites.
                            Collections.sort(notesList, new Comparator<UserNote>() {
                                @Override
                                public int compare(UserNote lhs, UserNote rhs) {
                                    return lhs.getId().intValue() - rhs.getId().intValue();
                                }
                            });
                            success.operation(notesList);
                        } else {
                            failure.operation(StatusCode(result));
                        }
                    }
                });
    }

    public void AddNote(UserNote note, final Blocks.Consumer<UserNote> success, final Blocks.Consumer<Integer> failure) {
        String url = baseURL + ServerPath_UserNotes;
        // The note is sent as a JSON body, and the server's copy is read back from the "note"
        // member, which may hold fields the server filled in.
        JsonObject noteJson = gson.toJsonTree(note, UserNote.class).getAsJsonObject();
        Ion.with(RVRApplication.getAppContext())
                .load("POST", url)
                .setHeader("Authorization", getAuthHeader())
                .setJsonObjectBody(noteJson)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        if (e == null && result.getException() == null) {
                            JsonElement userJson = result.getResult().get("note");
                            UserNote f = gson.fromJson(userJson, UserNote.class);
                            success.operation(f);
                        } else {
                            failure.operation(StatusCode(result));
                        }

                    }
                });
    }

    public void UpdateNote(final UserNote note, final Blocks.Consumer<UserNote> success, final Blocks.Consumer<Integer> failure) {
        // A PUT to the note's id path. Precondition: the note has a non-null id. The whole note,
        // id included, is sent as the body.
        String url = getNotesUpdatePathForID(note.getId().intValue());
        JsonObject noteJson = gson.toJsonTree(note, UserNote.class).getAsJsonObject();
        Ion.with(RVRApplication.getAppContext())
                .load("PUT", url)
                .setHeader("Authorization", getAuthHeader())
                .setJsonObjectBody(noteJson)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null && result.getException() == null) {
                            JsonElement userJson = result.getResult().get("note");
                            // The reply's "note" member becomes a fresh UserNote. The passed-in
                            // note is not updated.
                            UserNote f = gson.fromJson(userJson, UserNote.class);
                            success.operation(f);
                        } else {
                            failure.operation(StatusCode(result));
                        }
                    }
                });
    }

    public void DeleteNote(UserNote note, final Blocks.Operation success, final Blocks.Consumer<Integer> failure) {
        // Uses the same id path as UpdateNote, with DELETE.
        String url = getNotesUpdatePathForID(note.getId().intValue());

        Ion.with(RVRApplication.getAppContext())
                .load("DELETE", url)
                .setHeader("Authorization", getAuthHeader())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // As in DeleteFavouriteProperty, only the success or failure of parsing
                        // the reply decides which callback runs.
                        if (e == null && result.getException() == null) {
                            success.operation();
                        } else {
                            failure.operation(StatusCode(result));
                        }
                    }
                });
    }

    // return the requested property feature data as a PropertyData object
    public void requestPropertyData(int propertyID, final Blocks.Consumer<PropertyData> success, final Blocks.Consumer<Integer> failure) {
        // No Authorization header is set, so this request does not depend on any login.
        String url = getPropertyPathForID(propertyID);

        Ion.with(RVRApplication.getAppContext())
                .load(url)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                                 @Override
                                 public void onCompleted(Exception e, Response<JsonObject> result) {
                                     PropertyData propertyData;
                                     if (e == null && result.getException() == null) {
                                         // open2view replies carry "property" at the top level and
                                         // are parsed as PropertyDataO2V. Any other service type,
                                         // dorvaza included, reads "target" then "property" as
                                         // plain PropertyData. Precondition: serviceType is not
                                         // null.
                                         if (serviceType.equals(ServiceType_open2view)) {
                                             JsonElement propertyJson = result.getResult().get("property");
                                             propertyData = gson.fromJson(propertyJson, PropertyDataO2V.class);
                                         }
                                         else{
                                             JsonElement propertyJson = result.getResult().getAsJsonObject("target").get("property");
                                             propertyData = gson.fromJson(propertyJson, PropertyData.class);
                                         }
                                         success.operation(propertyData);
                                     } else {
                                         failure.operation(StatusCode(result));
                                     }
                                 }
                             }
                );
    }

}
