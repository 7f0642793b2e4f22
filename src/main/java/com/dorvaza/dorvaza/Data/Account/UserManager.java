/*
 * Keeps the signed-in user's account state in one process-wide instance: who is signed in, their
 * favourites and notes fetched from the server, a per-user cache of property snapshots in
 * SharedPreferences, and a device-wide list of recent scans. Switching user, through username
 * sign-in, registration, a Facebook session or sign-out, broadcasts change notices, reloads that
 * user's property caches, then refetches favourites and notes. Each successful fetch replaces the
 * local list and calls UpdatePropertyCaches, which keeps only cache entries still referenced and
 * requests every referenced property again. Edits to favourites and notes are sent to the server
 * and end by refetching the list, so the server copy replaces local changes.
 */
package com.dorvaza.dorvaza.Data.Account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvaza.dorvaza.Blocks;
import com.dorvaza.dorvaza.Broadcast;
import com.dorvaza.dorvaza.Data.DataManager;
import com.dorvaza.dorvaza.Data.PropertyModel;
import com.dorvaza.dorvaza.Helper;
import com.dorvaza.dorvaza.R;
import com.dorvaza.dorvaza.RVRApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class UserManager
{
	/**
	 * Maps a key from propertyCacheKey to a stored snapshot of a property; replaced wholesale by
	 * LoadPropertyCaches and written as JSON under a per-user key by SavePropertyCaches.
	 */
	TreeMap<String, PropertyCache> propertyCacheMap = new TreeMap<>();
	/**
	 * Gson needs the full generic type to rebuild a TreeMap of PropertyCache values rather than a
	 * map of plain objects; the same type is used for reading and writing.
	 */
	Type typeOfMap = new TypeToken<TreeMap<String, PropertyCache>>(){}.getType();
	private User currentUser;
	/**
	 * Activity used for error dialogs and the welcome toast in the Facebook and list-refresh
	 * paths; it is set only by CheckFacebookSession, so it stays null until that has been called.
	 */
	Activity activity;
	/**
	 * The last dialog built by ShowErrorMessage, kept so that a new error is skipped while one is
	 * still showing.
	 */
	private AlertDialog ErrorDialog;
	private ArrayList<UserFavourite> favourites = new ArrayList<>();
	private ArrayList<UserNote> notes = new ArrayList<>();
	private static final String PREFS_NAME = "UserManager";

	private final static int MAXNUMRECENTSCANS = 20;
	private static final String RECENT_SCANS_KEY = "RecentScans";
	/**
	 * Loaded lazily from preferences by getRecentScans and null until then.
	 */
	private ArrayList<RecentScan> recentScans;

	/**
	 * Created when the class loads, so the application context must already exist by then. It
	 * holds the recent scans under one fixed key and each user's property caches under a key that
	 * includes their id.
	 */
	private static SharedPreferences prefs = RVRApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	/**
	 * Facebook read permissions passed to Session.openActiveSession.
	 */
	private static final ArrayList<String> permissions = new ArrayList<>();

	Boolean noLoginAtStartup;


	public UserManager()
	{
		permissions.add("public_profile");
		permissions.add("email");
	}

	/**
	 * Holder idiom: the JVM initialises this nested class once, on the first call to
	 * getSharedInstance, so concurrent first calls get the same instance.
	 */
	private static class Singleton
	{
		private static final UserManager sharedInstance = new UserManager();
	}

	public static UserManager getSharedInstance()
	{
		return Singleton.sharedInstance;
	}

	/******************************************************************************************
	/ Current User
	 ******************************************************************************************/

	public User getCurrentUser()
	{
		return currentUser;
	}

	/**
	 * Single place where the signed-in user changes; everything that depends on the user is
	 * refreshed from here, in this order.
	 */
	public void setCurrentUser(User user)
	{
		currentUser = user;
		// Remembers the new user through User, or clears the remembered user when signing out.
		if (user != null) user.SaveToPreviousUser(); else User.ClearPreviousUser();
		// Tags crash reports with the user's unique id, or clears the tag when no one is signed
		// in.
		if (currentUser != null)
			Crittercism.setUsername(user.GetUniqueUserIDString());
		else
			Crittercism.setUsername(null);
		// Listeners always get the generic change notice plus exactly one of the signed-in or
		// signed-out notices.
		Broadcast.SendAsync(R.string.RVRCurrentUserDidChange, null);
		if (user == null)
			Broadcast.SendAsync(R.string.RVRCurrentUserSignedOut, null);
		else
			Broadcast.SendAsync(R.string.RVRCurrentUserSignedIn, null);

		// Caches must be loaded for the new user before the refetches below, because each
		// successful fetch calls UpdatePropertyCaches, which prunes and saves this map. With a
		// null user the map and both lists are cleared instead.
		LoadPropertyCaches();
		// true marks this as a check of an existing user, so a failed fetch signs the user out
		// through ExistingUserFailed.
		UpdateUserFavourites(true, null);
		UpdateNotes(true, null);
	}

	/******************************************************************************************
	/ Property Cache
	 ******************************************************************************************/

	private String propertyCacheKey(Integer ID, String serviceType, String countryCode)
	{
		// The parts are joined with no separator, so a favourite, a note and a PropertyModel that
		// name the same id, service type and country share one cache entry.
		return "Cache" + ID.toString() + Helper.ValidateDisplayText(serviceType) + Helper.ValidateDisplayText(countryCode);
	}

	/**
	 * Returns null when the favourite has no property id or nothing has been cached for it yet, so
	 * callers must handle null.
	 */
	public PropertyCache getPropertyCacheForFavourite(UserFavourite favourite)
	{
		PropertyCache propertyCache = null;
		// The Number is narrowed to int so the key matches the one built from a PropertyModel id.
		Number ID = favourite.getPropertyIDForSettings();
		if( ID != null )
		{
			String key = propertyCacheKey( ID.intValue(), favourite.getServiceType(), favourite.getCountryCode() );
			propertyCache = propertyCacheMap.get( key );
		}
		return propertyCache;
	}

	public PropertyCache getPropertyCacheForNote(UserNote note)
	{
		PropertyCache propertyCache = null;
		Number ID = note.getPropertyIDForSettings();
		if( ID != null )
		{
			String key = propertyCacheKey( ID.intValue(), note.getServiceType(), note.getCountryCode() );
			propertyCache = propertyCacheMap.get( key );
		}
		return propertyCache;
	}

	/**
	 * Used as the callback for each property download and when favouriting or starting a note.
	 * Calls made while signed out, or with a model that has no id, are ignored. Each call rewrites
	 * the whole map to preferences.
	 */
	void AddToPropertyCache(PropertyModel propertyModel)
	{
		if( getCurrentUser() != null )
		{
			Number ID = propertyModel.getID();
			if( ID != null )
			{
				String key = propertyCacheKey( ID.intValue(), propertyModel.getServiceType(), propertyModel.getCountryCode() );
				PropertyCache propertyCache = new PropertyCache( propertyModel );
				propertyCacheMap.put( key, propertyCache );
				SavePropertyCaches();
			}
		}
	}

	/**
	 * Unlike AddToPropertyCache, this only refreshes an entry that already exists; a model that no
	 * favourite or note refers to is not added.
	 */
	void ValidatePropertyCache(PropertyModel propertyModel)
	{
		if( getCurrentUser() != null )
		{
			Number ID = propertyModel.getID();
			if( ID != null )
			{
				String key = propertyCacheKey( ID.intValue(), propertyModel.getServiceType(), propertyModel.getCountryCode() );
				PropertyCache propertyCache = propertyCacheMap.get( key );
				if( propertyCache != null )
				{
					// PropertyCache already exists, so it needs updating
					propertyCache = new PropertyCache( propertyModel );
					propertyCacheMap.put( key, propertyCache );
					SavePropertyCaches();
				}
			}
		}
	}

	/**
	 * Runs after each successful fetch of favourites or notes. Keys that are both cached and still
	 * referenced are kept and all others dropped at once; the download started for each reference
	 * later adds or refreshes its entry through AddToPropertyCache. Example: favourites A (cached)
	 * and B (not cached) with a map holding A and C leave the map as {A}, and B is added when its
	 * download returns.
	 */
	void UpdatePropertyCaches()
	{
		// For each favourite or note, download newest version

		TreeSet<String> CheckedKeys = new TreeSet<>();

		for( UserFavourite favourite: favourites)
		{
			Number ID = favourite.getPropertyIDForSettings();
			if( ID != null )
			{
				String key = propertyCacheKey( ID.intValue(), favourite.getServiceType(), favourite.getCountryCode() );
				PropertyCache propertyCache = propertyCacheMap.get( key );
				if( propertyCache != null )
				{
					// PropertyCache already exists
					CheckedKeys.add(key);

				}
				// Requested whether or not it is cached, so existing entries are refreshed and
				// missing ones are added when the response arrives.
				DataManager.getSharedInstance().RequestProperty( ID.intValue(), favourite.getServiceType(), favourite.getCountryCode(),
						(propertyModel)-> AddToPropertyCache( propertyModel ), null);
			}
		}

		for( UserNote note: notes)
		{
			Number ID = note.getPropertyIDForSettings();
			if( ID != null )
			{
				String key = propertyCacheKey( ID.intValue(), note.getServiceType(), note.getCountryCode() );
				PropertyCache propertyCache = propertyCacheMap.get( key );
				if( propertyCache != null )
				{
					// PropertyCache already exists
					CheckedKeys.add(key);
				}
				// A property that is both favourited and noted shares one key and is requested
				// twice, once from each loop.
				DataManager.getSharedInstance().RequestProperty( ID.intValue(), note.getServiceType(), note.getCountryCode(),
						(propertyModel)-> AddToPropertyCache( propertyModel ), null);
			}
		}

		// The tree set now only includes favourites and notes that were cached already
		propertyCacheMap.keySet().retainAll(CheckedKeys);
		// Saving also broadcasts favourite and note change notices, so listeners can re-read the
		// caches.
		SavePropertyCaches();
	}

	/**
	 * With a user, replaces the map with the JSON saved under that user's key; when nothing is
	 * saved for the user, the map in memory is left as it is. Without a user the map is emptied.
	 */
	void LoadPropertyCaches()
	{
		if( getCurrentUser() != null )
		{
			// Load the user's preferences
			String json = prefs.getString( PropertyCacheKey(), null );
			if( json != null )
			{
				// Loaded preferences
				propertyCacheMap = new Gson().fromJson( json, typeOfMap );
				if( propertyCacheMap == null)
					propertyCacheMap = new TreeMap<>();
			}
		}
		else
		{
			propertyCacheMap.clear();
		}
	}

	/**
	 * Per-user preference key, "PropertyCaches" followed by the user id; returns null when signed
	 * out, which callers avoid by checking the user first.
	 */
	private String PropertyCacheKey()
	{
		if( getCurrentUser() != null )
		{
			return "PropertyCaches" + getCurrentUser().getId();
		}
		return null;
	}

	void SavePropertyCaches()
	{
		if( (getCurrentUser() != null) && (propertyCacheMap != null))
		{
			SharedPreferences.Editor editor = prefs.edit();

			String json = new Gson().toJson( propertyCacheMap, typeOfMap );
			editor.putString( PropertyCacheKey(), json );
			// commit writes to disk on the calling thread before returning.
			editor.commit();

			// Both notices go out even when only one list's cache changed.
			Broadcast.SendAsync( R.string.RVRUserFavouritesDidChange, null );
			Broadcast.SendAsync( R.string.RVRUserNotesDidChange, null );
		}
	}

	/******************************************************************************************
	/ Recent Scans
	 ******************************************************************************************/

	public ArrayList<RecentScan> getRecentScans()
	{
		// Loads once from preferences; later calls return the same list object, which
		// AddRecentScan changes in place. Recent scans are stored under one key, shared by all
		// users.
		if (recentScans == null)
		{
			String json = prefs.getString(RECENT_SCANS_KEY, null);
			if (json != null)
			{
				Type typeOfRecentScans = new TypeToken<ArrayList<RecentScan>>(){}.getType();
				recentScans = new Gson().fromJson(json, typeOfRecentScans);
			}
		}
		// Falls back to an empty list when nothing is saved or Gson yields null, and keeps it so
		// later calls reuse it.
		if( recentScans == null)
			recentScans = new ArrayList<>();
		return recentScans;
	}

	/**
	 * Keeps at most one entry per property (id, service type and country), newest at the end,
	 * capped at MAXNUMRECENTSCANS. It works on the field directly, so getRecentScans must have run
	 * first to load it.
	 */
	public void AddRecentScan(RecentScan recentScan)
	{
		// Remove duplicates
		ArrayList<RecentScan> list = new ArrayList<>();
		// Matches are collected first and removed afterwards, since removing from the list while
		// iterating it would throw ConcurrentModificationException.
		for (RecentScan scan : recentScans)
		{
			if (Helper.BothEqual(scan.getPropertyID(), recentScan.getPropertyID())
					&& Helper.BothEqual(scan.getServiceType(), recentScan.getServiceType())
					&& Helper.BothEqual(scan.getCountryCode(), recentScan.getCountryCode()))
			{
				list.add(scan);
			}
		}
		recentScans.removeAll(list);

		// Example: with 20 scans, a new property makes 21 and the oldest one at index 0 is
		// dropped; rescanning a listed property removes it and appends it again, so the count
		// stays the same and it moves to the end.
		recentScans.add(recentScan);
		while (recentScans.size() > MAXNUMRECENTSCANS)
		{
			recentScans.remove(0);
		}

		// Save results
		SharedPreferences.Editor editor = prefs.edit();
		// Same generic type as in getRecentScans, so the list reads back as RecentScan objects.
		Type typeOfRecentScans = new TypeToken<ArrayList<RecentScan>>(){}.getType();
		String json = new Gson().toJson(recentScans, typeOfRecentScans);
		editor.putString(RECENT_SCANS_KEY, json);
		editor.commit();

		Broadcast.SendAsync(R.string.RVRRecentScansDidChange, null);
	}

	/******************************************************************************************
	/ Signins
	 ******************************************************************************************/

	public void SignInWithUsername(final Activity activity, String username, String password,
								   final Blocks.Consumer<User> success, final Blocks.Consumer<Integer> failure)
	{
		// On success the user is made current before the caller's success block runs. On failure a
		// dialog is shown on the given activity and the status code is then passed on.
		DataManager.getSharedInstance().getRVRServer().requestUser(username, password,
				(user)->
				{
					Log.v( "USER MANAGER", "Login Succeeded" );
					setCurrentUser( user );
					if( success != null )
						success.operation( user );
				},
				(code)->
				{
					Log.v( "USER MANAGER", "Login Failed" );
					Log.v( "USER MANAGER", String.format( "Status code is %d", code ) );
					// 401 gets its own message for rejected credentials; every other code gets the
					// generic sign-in message.
					switch( code )
					{
						case 401: // Unauthorised
							ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_signin),
									RVRApplication.GetString(R.string.error_message_signin_401) );
							break;
						default:
							ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_signin),
									RVRApplication.GetString(R.string.error_message_signin_default) );
							break;
					}
					if( failure != null )
						failure.operation(code);
				}
		);
	}

	public void RegisterWithUsername(final Activity activity, String username, String password,
									 final Blocks.Consumer<User> success, final Blocks.Consumer<Integer> failure)
	{
		UserCreateRequest userCreateRequest = new UserCreateRequest();
		userCreateRequest.setEmail( username );
		userCreateRequest.setPassword( password );
		DataManager.getSharedInstance().getRVRServer().createUser(userCreateRequest,
				(user)->
				{
					Log.v( "USER MANAGER", "Registration Succeeded" );
					// As signing in does, so the favourites and notes requests are authorised.
					DataManager.getSharedInstance().getRVRServer().setAuthHeader( username, password );
					setCurrentUser( user );
					if( success != null )
						success.operation( user );
				},
				(code)->
				{
					Log.v( "USER MANAGER", "Registration Failed" );
					Log.v( "USER MANAGER", String.format( "Status code is %d", code ) );
					// 422 gets a message separate from both 401 and the default.
					switch( code )
					{
						case 401: // Unauthorised
							ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_registration),
									RVRApplication.GetString(R.string.error_message_registration_401) );
							break;
						case 422: // Unprocessable entity
							ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_registration),
									RVRApplication.GetString(R.string.error_message_registration_422) );
							break;
						default:
							ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_registration),
									RVRApplication.GetString(R.string.error_message_registration_default) );
							break;
					}
					if( failure != null )
						failure.operation(code);
				}
		);
	}

	public void SignOut()
	{
		// Clearing the user first broadcasts sign-out and empties favourites, notes and the cache
		// map; the Facebook token and the server auth header are dropped after that.
		setCurrentUser(null);
		// There may be no Facebook session, for example after a username sign-in.
		if( Session.getActiveSession() != null )
			Session.getActiveSession().closeAndClearTokenInformation();
		DataManager.getSharedInstance().getRVRServer().clearAuthHeader();
	}

	void FacebookUserLoggedIn()
	{
		// Reads the token from Session.getActiveSession(), so an active session is needed when
		// this runs.
		DataManager.getSharedInstance().getRVRServer().createUser(
				Session.getActiveSession().getAccessToken(),
				(user)->
				{
					Log.v( "USER MANAGER", "Facebook Login Succeeded" );
					user.setSignedInWithFacebook(true);
					// Later server calls authenticate with the email and a "token:"-prefixed app
					// token as the password; this is set before setCurrentUser so the favourites
					// and notes fetches it starts are authorised.
					String password = "token:" + user.appAccessToken;
					DataManager.getSharedInstance().getRVRServer().setAuthHeader(user.getEmail(), password );
					setCurrentUser( user );
					// Uses the activity field set by CheckFacebookSession.
					Toast toast = Toast.makeText(activity, "Hi " + user.name + " thanks for trying dorvaZa!", Toast.LENGTH_LONG);
					toast.show();
				},
				(code)->
				{
					Log.v( "USER MANAGER", "Facebook Login Failed" );
					Log.v("USER MANAGER", String.format("Status code is %d", code));
					// There is no failure callback here, and a failed exchange shows a dialog
					// without changing the current user.
					switch( code )
					{
						case 401: // Unauthorised
							ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_signin),
									RVRApplication.GetString(R.string.error_message_signin_401));
							break;
						default:
							ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_signin),
									RVRApplication.GetString(R.string.error_message_signin_default));
							break;
					}

				}
		);
	}

	/**
	 * Empty, so a closed Facebook session does not sign the user out by itself; only the exception
	 * branch below also calls SignOut.
	 */
	void FacebookUserLoggedOut()
	{
	}

	/**
	 * The checks run in order: an open session starts the server sign-in, and an exception leads
	 * to sign-out only when the session is neither open nor closed and the state is not
	 * CLOSED_LOGIN_FAILED.
	 */
	Session.StatusCallback SessionStateChanged = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			if( session.isOpened() )
				UserManager.this.FacebookUserLoggedIn();
			else if( session.isClosed() || (state == SessionState.CLOSED_LOGIN_FAILED))
			{
				UserManager.this.FacebookUserLoggedOut();
			}
			else if( exception != null)
			{
				UserManager.this.FacebookUserLoggedOut();
				UserManager.this.SignOut();
			}

		}
	};

	public void CheckFacebookSession(final Activity activity, Boolean allowLoginUI)
	{
		// Stored for the dialogs and toasts shown by the Facebook and list-refresh paths.
		this.activity = activity;
		// allowLoginUI is a Boolean, so a null value throws when it is unboxed here.
		if( allowLoginUI )
		{
			// Allow the Facebook Login Dialog to Appear if not logged in
			if( (Session.getActiveSession() != null) && ((Session.getActiveSession().getState() == SessionState.OPENED)
					|| (Session.getActiveSession().getState() == SessionState.OPENED_TOKEN_UPDATED)))
			{
				// An already open session goes straight to the server sign-in; otherwise opening
				// the session reports back through SessionStateChanged.
				UserManager.this.FacebookUserLoggedIn();
			}
			else
			{
				Session.openActiveSession(activity, true, permissions, SessionStateChanged);
			}
		}
		else
		{
			// Silent Facebook login which does not show the login UI if the user isn't logged in.
			Session.openActiveSession(activity, false, permissions, SessionStateChanged);
		}
	}

	/**
	 * Reached from the fetch error paths only when existingUser is true.
	 */
	void ExistingUserFailed()
	{
		// The existing user's credentials were rejected, so sign out from Facebook and RVR.
		SignOut();
	}



	public ArrayList<UserFavourite> getFavourites()
	{
		// The list can be replaced by server results in the fetch callbacks, so it is checked for
		// null here.
		if( favourites == null)
			favourites = new ArrayList<>();
		return favourites;
	}

	public ArrayList<UserNote> getNotes()
	{
		if( notes == null)
			notes = new ArrayList<>();
		return notes;
	}

	void UpdateUserFavourites(Blocks.Operation completion)
	{
		// Used after edits: existingUser is false, so a failed refresh shows a dialog but keeps
		// the user signed in.
		UpdateUserFavourites(false, completion);
	}

	/**
	 * Signed in: fetches the list, and on success replaces it, broadcasts, refreshes caches and
	 * runs completion; on failure it shows a dialog, signs out for existing-user checks, and does
	 * not run completion. Signed out: clears the list locally and runs completion at once.
	 */
	void UpdateUserFavourites(Boolean existingUser, Blocks.Operation completion)
	{
		if( getCurrentUser() != null )
		{
			DataManager.getSharedInstance().getRVRServer().GetUserFavourites(
					(userFavourites) ->
					{
						// Replaces the list object, so lists returned earlier by getFavourites do
						// not see the new data.
						favourites = userFavourites;
						Broadcast.SendAsync( R.string.RVRUserFavouritesDidChange, null );
						UpdatePropertyCaches();
						if( completion != null )
							completion.operation();
					},
					(code) ->
					{
						Log.v( "USER MANAGER", "Update User Favourites Failed" );
						Log.v( "USER MANAGER", String.format( "Status code is %d", code ) );
						switch( code )
						{
							case 401: // Unauthorised
								ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_authentication),
										RVRApplication.GetString(R.string.error_message_authentication_again) );
								if( existingUser )
									ExistingUserFailed();
								break;
							default:
								ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_updating_favourites),
										RVRApplication.GetString(R.string.error_message_authentication_signed_out) );
								if( existingUser )
									ExistingUserFailed();
								break;
						}
					}
			);
		}
		else
		{
			favourites.clear();
			Broadcast.SendAsync( R.string.RVRUserFavouritesDidChange, null );
			if( completion != null )
				completion.operation();
		}
	}

	/**
	 * Linear search comparing id, service type and country through Helper.BothEqual; returns the
	 * first match or null.
	 */
	UserFavourite FindFavourite(PropertyModel propertyModel)
	{
		UserFavourite favourite = null;
		for( UserFavourite candidate : favourites)
		{
			if( Helper.BothEqual(candidate.getPropertyIDForSettings(), propertyModel.getID())
				&& Helper.BothEqual(candidate.getServiceType(), propertyModel.getServiceType())
				&& Helper.BothEqual(candidate.getCountryCode(), propertyModel.getCountryCode()) )
			{
				favourite = candidate;
				break;
			}
		}
		return favourite;
	}

	public Boolean PropertyIsFavourited(PropertyModel propertyModel)
	{
		// Signed out always reads as not favourited, whatever the list holds.
		if( getCurrentUser() == null)
			return false;
		UserFavourite favourite = FindFavourite(propertyModel);
		return favourite != null;
	}

	/**
	 * Returns false and asks for sign-in when signed out; otherwise starts the delete or add and
	 * returns true before the server replies.
	 */
	public Boolean TogglePropertyFavourited(PropertyModel propertyModel, Blocks.Operation completion)
	{
		if( currentUser == null)
		{
			Broadcast.SendAsync( R.string.RVRShowSignInNotification, null );
			return false;
		}
		else
		{
			UserFavourite favourite = FindFavourite(propertyModel);
			if( favourite != null )
				DeleteFavourite(favourite, completion);
			else
				AddFavourite(propertyModel, completion);
			return true;
		}
	}

	public void AddFavourite(PropertyModel propertyModel, Blocks.Operation completion)
	{
		if( currentUser == null)
			Broadcast.SendAsync( R.string.RVRShowSignInNotification, null );
		else if( !PropertyIsFavourited(propertyModel))
		{
			UserFavourite favourite = new UserFavourite();
			favourite.setServiceType( propertyModel.getServiceType() );
			favourite.setCountryCode( propertyModel.getCountryCode() );
			favourite.setPropertyIDForSettings( propertyModel.getID() );
			// The property snapshot is cached before the request is sent.
			AddToPropertyCache( propertyModel );
			DataManager.getSharedInstance().getRVRServer().AddFavouriteProperty( favourite,
					(fav)->
					{
						// The local add is followed by a full refetch, which replaces the list in
						// any case.
						if( fav != null )
							favourites.add( fav );
						UpdateUserFavourites(completion);
					},
					(code)-> UpdateUserFavourites(completion)
			);
		}
	}

	public void DeleteFavourite(UserFavourite favourite, Blocks.Operation completion)
	{
		// Removed locally before the request, so the change is visible at once; success and
		// failure both refetch, so a favourite whose deletion failed comes back after the refresh.
		favourites.remove(favourite);
		DataManager.getSharedInstance().getRVRServer().DeleteFavouriteProperty( favourite,
				()-> UpdateUserFavourites(completion),
				(code)-> UpdateUserFavourites(completion)
		);
	}

	public void ShowErrorMessage(final Activity activity, final String title, final String message)
	{
		// Dialogs must be built on the UI thread and callers may be on other threads; activity
		// must not be null.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// If the dialog is already open, don't bother opening a new one.
				if( (ErrorDialog == null ) ||!ErrorDialog.isShowing())
				{
					AlertDialog.Builder builder = new AlertDialog.Builder( activity );
					builder.setMessage( message )
							.setTitle( title )
							.setCancelable( false )
							.setIcon( 0 )
							.setPositiveButton( activity.getString( R.string.button_OK ), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							} );
					ErrorDialog = builder.create();
					ErrorDialog.show();
				}
			}
		});
	}

	/******************************************************************************************
	 * Notes
	 *****************************************************************************************/

	void UpdateNotes(Blocks.Operation completion)
	{
		// existingUser is false here, so a failed refresh after an edit shows a dialog without
		// signing out.
		UpdateNotes(false, completion);
	}

	void UpdateNotes(Boolean existingUser, Blocks.Operation completion)
	{
		// Same flow as UpdateUserFavourites: success replaces the list, broadcasts and refreshes
		// caches; failure shows a dialog and signs out only for existing-user checks.
		if( getCurrentUser() != null )
		{
			DataManager.getSharedInstance().getRVRServer().GetUserNotes(
					(userNotes) ->
					{
						// Replaces the list object, so lists returned earlier by getNotes do not
						// see the new data.
						notes = userNotes;
						Broadcast.SendAsync( R.string.RVRUserNotesDidChange, null );
						UpdatePropertyCaches();
						if( completion != null )
							completion.operation();
					},
					(code) ->
					{
						Log.v( "USER MANAGER", "Update User Notes Failed" );
						Log.v( "USER MANAGER", String.format( "Status code is %d", code ) );
						switch( code )
						{
							case 401: // Unauthorised
								ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_authentication),
										RVRApplication.GetString(R.string.error_message_authentication_again) );
								if( existingUser )
									ExistingUserFailed();
								break;
							default:
								ShowErrorMessage( activity, RVRApplication.GetString(R.string.error_title_updating_notes),
										RVRApplication.GetString(R.string.error_message_authentication_signed_out) );
								if( existingUser )
									ExistingUserFailed();
								break;
						}
					}
			);
		}
		else
		{
			notes.clear();
			Broadcast.SendAsync( R.string.RVRUserNotesDidChange, null );
			if( completion != null )
				completion.operation();
		}
	}

	/**
	 * Needs a current property model in DataManager. Builds an unsaved note with no id and empty
	 * text for that property, and caches the property when signed in.
	 */
	public UserNote MakeBlankNote()
	{
		PropertyModel propertyModel = DataManager.getSharedInstance().getCurrentPropertyModel();
		UserNote note = new UserNote();
		note.setServiceType( propertyModel.getServiceType() );
		note.setCountryCode( propertyModel.getCountryCode() );
		note.setPropertyIDForSettings( propertyModel.getID() );
		note.setNoteText("");
		AddToPropertyCache( propertyModel );
		return note;
	}

	/**
	 * A null id marks a note not yet stored on the server, so it is added; otherwise it is
	 * updated. Both outcomes refetch the notes, and the saved note passed back is not used.
	 */
	public void CreateOrUpdateNote(UserNote note, Blocks.Operation completion)
	{
		if( getCurrentUser() == null )
			Broadcast.SendAsync( R.string.RVRShowSignInNotification, null );
		else if (note.getId() == null)
		{
			Log.v("USER MANAGER", "ADD");
			DataManager.getSharedInstance().getRVRServer().AddNote(note,
					(savedNote) -> UpdateNotes(completion),
					(code) -> UpdateNotes(completion));
		}
		else
		{
			Log.v("USER MANAGER", "UPDATE");
			DataManager.getSharedInstance().getRVRServer().UpdateNote(note,
					(savedNote) -> UpdateNotes(completion),
					(code) -> UpdateNotes(completion));
		}
	}

	/**
	 * Removed locally first. A note without an id was never stored on the server, so no request is
	 * made and completion is not called.
	 */
	public void DeleteNote(UserNote note, Blocks.Operation completion)
	{
		notes.remove(note);
		if( note.getId() != null )
		{
			DataManager.getSharedInstance().getRVRServer().DeleteNote(note,
					() -> UpdateNotes(completion),
					(code) -> UpdateNotes(completion));
		}
	}
}
