/*
 * A read-only subscription record, of which only the package criterion code is kept; that code is
 * null when absent.
 */
package com.miralix.android.divvydrive.IsBankasi.model;

/**
 * The user's active subscription record.
 */
public class clsKullaniciAbonelikBilgileri {
    private String KullaniciAbonelikPaketKriterKodu;

    public String getKullaniciAbonelikPaketKriterKodu() {
        return KullaniciAbonelikPaketKriterKodu;
    }
}
