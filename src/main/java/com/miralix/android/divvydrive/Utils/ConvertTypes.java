/*
 * Singleton helper that turns the server's JSON array of mail providers into a list with Gson.
 */
package com.miralix.android.divvydrive.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miralix.android.divvydrive.DivvyMail.cls.clsMailSunucuBilgileri;

import java.util.ArrayList;
import java.util.List;

public class ConvertTypes {
    private static ConvertTypes instance;

    public static ConvertTypes getInstance() {
        if (instance == null) {
            instance = new ConvertTypes();
        }
        return instance;
    }

    /**
     * The mail providers in the server's JSON array; an empty list when the text can't be read.
     */
    public List<clsMailSunucuBilgileri> parseJsonMailSunucuBilgileri(String json) {
        try {
            // The anonymous TypeToken subclass keeps the generic List type at runtime, so Gson
            // builds clsMailSunucuBilgileri items rather than maps.
            List<clsMailSunucuBilgileri> list = new Gson().fromJson(json, new TypeToken<List<clsMailSunucuBilgileri>>() {
            }.getType());
            // Gson returns null for null or empty input, and that case also gives an empty list.
            return list != null ? list : new ArrayList<clsMailSunucuBilgileri>();
        } catch (Exception ex) {
            // Any parse error also ends in an empty list, so callers cannot tell bad JSON from an
            // empty array.
            return new ArrayList<>();
        }
    }
}
