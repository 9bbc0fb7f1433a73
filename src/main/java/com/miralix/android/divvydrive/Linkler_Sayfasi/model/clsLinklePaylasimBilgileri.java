package com.miralix.android.divvydrive.Linkler_Sayfasi.model;

/**
 * A folder's share link, with the shared folder's schema.
 */
public class clsLinklePaylasimBilgileri {
    private clsKlasorSema KlasorSema;

    public clsKlasorSema getKlasorSema() {
        return KlasorSema;
    }
}
