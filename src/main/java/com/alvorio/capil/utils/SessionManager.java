package com.alvorio.capil.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alvorio.capil.activity.LoginActivity;

import java.util.HashMap;

/**
 * The logged-in user, kept in SharedPreferences. The token is the raw key the server gave at login
 * or register and is sent as it is in the Authorization header.
 */
public class SessionManager {

    private static final String PREF_NAME = "capil_session";
    private static final String IS_LOGIN = "is_login";
    private static final String KEY_ID = "id";
    private static final String KEY_NAMA = "nama";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_HP = "hp";
    private static final String KEY_NIK = "nik";
    private static final String KEY_FOTO = "foto";
    private static final String KEY_TOKEN = "token";

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context _context;
    private Activity activity;

    // activity may be null (for example from a service); logoutUser then finishes nothing
    public SessionManager(Context context, Activity activity) {
        this._context = context;
        this.activity = activity;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    // a new account has no NIK ("not") and no photo yet
    public void createRegisterSession(String id, String nama, String email, String hp, String token) {
        createLoginSession(id, nama, email, hp, "not", "", token);
    }

    public void createLoginSession(String id, String nama, String email, String hp, String nik, String foto, String token) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_ID, id);
        editor.putString(KEY_NAMA, nama);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_HP, hp);
        editor.putString(KEY_NIK, nik);
        editor.putString(KEY_FOTO, foto);
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_NAMA, pref.getString(KEY_NAMA, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_HP, pref.getString(KEY_HP, null));
        user.put(KEY_NIK, pref.getString(KEY_NIK, "not"));
        user.put(KEY_FOTO, pref.getString(KEY_FOTO, ""));
        user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));
        return user;
    }

    public void updateProfil(String nama, String nik, String email, String hp) {
        editor.putString(KEY_NAMA, nama);
        editor.putString(KEY_NIK, nik);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_HP, hp);
        editor.commit();
    }

    public void updateFoto(String foto) {
        editor.putString(KEY_FOTO, foto);
        editor.commit();
    }

    // forgets the user and goes back to the login screen as a fresh task
    public void logoutUser() {
        editor.clear();
        editor.commit();

        Intent i = new Intent(_context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _context.startActivity(i);
        if (activity != null) {
            activity.finish();
        }
    }
}
