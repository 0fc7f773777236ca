/*
 * Wraps one SharedPreferences file in typed getters and setters, one pair per session value, so
 * callers never handle key strings. Each setter opens its own editor and calls apply(), so a login
 * that sets several values makes several separate writes, not one transaction. Apart from the
 * preferences handle the object holds no state, so any number of instances made in the same app
 * read and write the same values.
 */
package template.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in state in SharedPreferences: the login flag, the user type ("user" or
 * "guest"), the member's username and password, the server session, the user and category ids and
 * the push notification token. Every String getter returns null when nothing is stored, and
 * setting null removes the stored value.
 */
public class SessionManagerTemplate {
    /**
     * Every instance opens the file by this name, so a value written through one instance is read
     * by all the others.
     */
    private static final String PREF_NAME = "PridedorSession";

    /**
     * Renaming any key strands the value saved under the old one, and existing installs then read
     * null or false for it.
     */
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_USER_TYPE = "userType";
    private static final String KEY_USERNAME = "currentUsername";
    private static final String KEY_PASS = "currentPass";
    private static final String KEY_SESSION = "currentSession";
    private static final String KEY_USER_ID = "currentUserID";
    private static final String KEY_CATEGORY_ID = "currentCategoryID";
    private static final String KEY_NOTIFICATION_TOKEN = "notificationToken";

    private final SharedPreferences pref;

    public SessionManagerTemplate(Context context) {
        // MODE_PRIVATE limits the file to this app, and the handle is kept for the object's whole
        // life.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install or a cleared file reads as signed out.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLogin(boolean isLoggedIn) {
        // apply() updates the in-memory copy at once, so a getter called next sees the new value,
        // while the disk write happens later in the background.
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public String getUserType() {
        return pref.getString(KEY_USER_TYPE, null);
    }

    public void setUserType(String userType) {
        pref.edit().putString(KEY_USER_TYPE, userType).apply();
    }

    public String getCurrentUsername() {
        return pref.getString(KEY_USERNAME, null);
    }

    public void setCurrentUsername(String username) {
        pref.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getCurrentPass() {
        return pref.getString(KEY_PASS, null);
    }

    public void setCurrentPass(String pass) {
        pref.edit().putString(KEY_PASS, pass).apply();
    }

    public String getCurrentSession() {
        return pref.getString(KEY_SESSION, null);
    }

    public void setCurrentSession(String session) {
        pref.edit().putString(KEY_SESSION, session).apply();
    }

    public String getCurrentUserID() {
        return pref.getString(KEY_USER_ID, null);
    }

    public void setCurrentUserID(String userID) {
        pref.edit().putString(KEY_USER_ID, userID).apply();
    }

    public String getCurrentCategoryID() {
        return pref.getString(KEY_CATEGORY_ID, null);
    }

    public void setCurrentCategoryID(String categoryID) {
        pref.edit().putString(KEY_CATEGORY_ID, categoryID).apply();
    }

    public String getNotificationToken() {
        return pref.getString(KEY_NOTIFICATION_TOKEN, null);
    }

    public void setNotificationToken(String token) {
        pref.edit().putString(KEY_NOTIFICATION_TOKEN, token).apply();
    }
}
