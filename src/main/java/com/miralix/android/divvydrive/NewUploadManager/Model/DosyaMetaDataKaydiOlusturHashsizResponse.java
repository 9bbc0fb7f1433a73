/*
 * The server's reply to creating a file metadata record: a quota error code (0 when absent), error
 * text and the new record's id, both null when absent.
 */
package com.miralix.android.divvydrive.NewUploadManager.Model;

public class DosyaMetaDataKaydiOlusturHashsizResponse {
    private int KotaHataKodu;
    private String Hata;
    private String DosyaMetaDataID;

    public int getKotaHataKodu() {
        return KotaHataKodu;
    }

    public String getHata() {
        return Hata;
    }

    public String getDosyaMetaDataID() {
        return DosyaMetaDataID;
    }
}
