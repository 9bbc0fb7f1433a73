/*
 * A process-wide singleton that wraps the application context for string lookups, a saved
 * preference, the file-read permission check and server date formatting.
 */
package com.miralix.android.divvydrive;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonFeaturesController {
    private static CommonFeaturesController instance;
    private Context context;
    private boolean isExternalIntent;

    public static CommonFeaturesController getCommonFeaturesInstance() {
        if (instance == null) {
            instance = new CommonFeaturesController();
        }
        // The context is reset on every call and is not cached once. This call works only after
        // the Facebook SDK has been initialized in DivvyDriveApp.
        instance.context = FacebookSdk.getApplicationContext();
        return instance;
    }

    public String getString(int id) {
        return context.getString(id);
    }

    public String getSchema_param() {
        // Reads the "SchemaParam" entry from the private "Ticket" preferences. Returns "" when no
        // value has been saved.
        return context.getSharedPreferences("Ticket", Context.MODE_PRIVATE).getString("SchemaParam", "");
    }

    /**
     * True when the app holds the permission to read the user's files.
     */
    public boolean isAuthorized() {
        // Checks only READ_EXTERNAL_STORAGE. MainActivity asks for this permission when the check
        // fails.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void setIsExternalIntent(boolean isExternalIntent) {
        this.isExternalIntent = isExternalIntent;
    }

    /**
     * The server's date text ("yyyy-MM-dd'T'HH:mm:ss") in the given pattern; the text itself when it
     * can't be read.
     */
    public String createDateFormat(String serverDate, String pattern) {
        try {
            // Both formats use Locale.ROOT, so month and day names and digits do not depend on the
            // device language. Because parse reads only from the start of the text, anything after
            // the seconds is ignored. A null or shorter text makes parse throw, and so does a bad
            // pattern; in each case the catch returns the input unchanged.
            SimpleDateFormat sunucu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
            return new SimpleDateFormat(pattern, Locale.ROOT).format(sunucu.parse(serverDate));
        } catch (Exception ex) {
            return serverDate;
        }
    }
}
