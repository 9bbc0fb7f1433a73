package com.miralix.android.divvydrive.Dosyalar_Sayfasi;

import java.util.HashMap;
import java.util.Map;

/**
 * The local path of each published upload, by its metadata id, for its thumbnail.
 */
public class UploadThumbnailTemp {
    private static UploadThumbnailTemp instance;
    private final Map<String, String> yollar = new HashMap<>();

    public static UploadThumbnailTemp getInstance() {
        if (instance == null) {
            instance = new UploadThumbnailTemp();
        }
        return instance;
    }

    public void set(String path, String dosyaMetaDataID) {
        yollar.put(dosyaMetaDataID, path);
    }
}
