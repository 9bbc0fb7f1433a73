/*
 * Reads the signed-in session values from the private "Ticket" preferences, and each getter
 * returns "" when its key is absent. The static helpers go through getInstance, so they and the
 * instance getters all read the same preferences.
 */
package com.miralix.android.divvydrive;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session, as sign-in keeps it in the "Ticket" preferences.
 */
public class Ticket {
    private static Ticket instance;
    private SharedPreferences preferences;

    public static Ticket getInstance(Context context) {
        if (instance == null) {
            instance = new Ticket();
        }
        // Set on every call, not only when the instance is created, so it always uses preferences
        // from the latest context.
        instance.preferences = context.getSharedPreferences("Ticket", Context.MODE_PRIVATE);
        return instance;
    }

    public static String getKullaniciID(Context context) {
        return getInstance(context).getKullaniciId();
    }

    public static String getWholeTicket(Context context) {
        return getInstance(context).getWholeTicket();
    }

    public String getWholeTicket() {
        return preferences.getString("WholeTicket", "");
    }

    public String getKullaniciId() {
        return preferences.getString("KullaniciID", "");
    }

    public String getMyDivvyDriveParam() {
        return preferences.getString("MyDivvyDriveParam", "");
    }

    public String getEmail() {
        return preferences.getString("Email", "");
    }

    public String getKurumRef() {
        return preferences.getString("KurumRef", "");
    }
}
