/*
 * Keeps the logged-in user's details in one private SharedPreferences file and uses them to decide
 * whether to open the login screen. A login writes every key plus a logged-in flag in one commit.
 * getUserDetails reads the keys back, isLoggedIn and checkLogin test the flag, and logoutUser
 * wipes the file before opening LoginActivity. The constructor sets up the preferences and editor
 * that every method uses.
 */
package net.telderen.oriongroupportal.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import net.telderen.oriongroupportal.activity.LoginActivity;

public class SessionManager {

    SharedPreferences pref;

    /**
     * One editor is reused for all writes, and commit applies whatever has been put on it so far.
     */
    SharedPreferences.Editor editor;

    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "OrionPref";

    private static final String IS_LOGIN = "IsLoggedIn";

    public static final String KEY_ID = "id";

    public static final String KEY_NAME = "name";


    public static final String KEY_COMPANY = "company";

    public static final String KEY_DESIGNATION = "designation";

    public static final String KEY_EMP_ID = "EmpID";

    public static final String KEY_CODE = "code";

    public static final String KEY_COM_ID = "ComID";
    public static final String KEY_PHOTOPATH = "photopath";
    public static final String KEY_APPRAISAL_MESSAGE = "app_message";


    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    public void createLoginSession(String id, String name, String designation, String code, String EmpId, String ComId,
                                   String company, String photopath, String appMessage) {

        // isLoggedIn reads this flag, so without it checkLogin would ignore the stored details.
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_ID, id);

        editor.putString(KEY_NAME, name);

        editor.putString(KEY_DESIGNATION, designation);

        editor.putString(KEY_CODE, code);

        editor.putString(KEY_EMP_ID, EmpId);

        editor.putString(KEY_COM_ID, ComId);

        editor.putString(KEY_COMPANY, company);

        editor.putString(KEY_PHOTOPATH, photopath);

        editor.putString(KEY_APPRAISAL_MESSAGE, appMessage);

        // commit writes synchronously, so the session can be read as soon as this returns.
        editor.commit();
    }

    /**
     * Before writing, this replaces the stored context, preferences and editor with ones built
     * from the given context. Later calls such as checkLogin then use this context.
     */
    public void Set_Appraisal_Message(Context context, String message) {
        this._context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        editor.putString(KEY_APPRAISAL_MESSAGE, message);
        editor.commit();
    }

    public void checkLogin() {
        // This only starts LoginActivity. It does not finish the calling screen.
        if (!this.isLoggedIn()) {

            Intent i = new Intent(_context, LoginActivity.class);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // NEW_TASK lets this start from a context that is not an Activity. CLEAR_TOP drops any
            // screens above an existing LoginActivity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            _context.startActivity(i);

        }

    }

    /**
     * Keys that were never saved, or were cleared by logout, map to null.
     */
    public HashMap<String, String> getUserDetails() {

        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_ID, pref.getString(KEY_ID, null));

        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        user.put(KEY_DESIGNATION, pref.getString(KEY_DESIGNATION, null));

        user.put(KEY_CODE, pref.getString(KEY_CODE, null));

        user.put(KEY_EMP_ID, pref.getString(KEY_EMP_ID, null));

        user.put(KEY_COM_ID, pref.getString(KEY_COM_ID, null));

        user.put(KEY_COMPANY, pref.getString(KEY_COMPANY, null));

        user.put(KEY_PHOTOPATH, pref.getString(KEY_PHOTOPATH, null));

        user.put(KEY_APPRAISAL_MESSAGE, pref.getString(KEY_APPRAISAL_MESSAGE, null));


        return user;
    }


    public void logoutUser() {

        // clear removes every key, including the logged-in flag, so isLoggedIn returns false
        // afterwards.
        editor.clear();
        editor.commit();


        Intent i = new Intent(_context, LoginActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        _context.startActivity(i);

    }


    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }


}
