/*
 * Stores the bank authorization id in the private "IBYetki" preferences, together with the time it
 * was saved. gecerliMi treats the id as usable only while it is non-empty and younger than
 * GECERLILIK_SURESI.
 */
package com.miralix.android.divvydrive.IsBankasi.IsBankasiApi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bank authorization id that the last bank login gave, kept for GECERLILIK_SURESI.
 */
public class IBYetkiID {
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
     */
    private static final long GECERLILIK_SURESI = 60 * 60 * 1000;
    private static IBYetkiID instance;

    public static IBYetkiID getInstance() {
        if (instance == null) {
            instance = new IBYetkiID();
        }
        return instance;
    }

    private SharedPreferences tercihler(Activity activity) {
        return activity.getSharedPreferences("IBYetki", Context.MODE_PRIVATE);
    }

    public boolean gecerliMi(Activity activity) {
        SharedPreferences preferences = tercihler(activity);
        // With no saved time, "Zaman" reads as 0 and the age becomes the whole epoch time, so the
        // id counts as expired. An id saved 59 minutes ago passes; one saved 61 minutes ago fails.
        return !preferences.getString("YetkiID", "").equals("")
                && System.currentTimeMillis() - preferences.getLong("Zaman", 0) < GECERLILIK_SURESI;
    }

    public String getYetkiID(Activity activity) {
        return tercihler(activity).getString("YetkiID", "");
    }

    public void setYetkiID(Activity activity, String yetkiID) {
        // The id and its timestamp are written in one edit, so the hour starts again on every
        // save; apply updates memory at once and writes to disk later.
        tercihler(activity).edit().putString("YetkiID", yetkiID).putLong("Zaman", System.currentTimeMillis()).apply();
    }
}
