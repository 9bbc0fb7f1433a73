/*
 * A read-only file metadata record holding the file name and date text, both null until filled.
 */
package com.miralix.android.divvydrive.Dosyalar_Sayfasi.model;

public class clsDosyaMetaData {
    private String DosyaAdi;
    private String Tarih;

    public String getDosyaAdi() {
        return DosyaAdi;
    }

    public String getTarih() {
        return Tarih;
    }
}
