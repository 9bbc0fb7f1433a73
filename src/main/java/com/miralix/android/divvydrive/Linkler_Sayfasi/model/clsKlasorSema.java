/*
 * A folder schema record that keeps only the folder name.
 */
package com.miralix.android.divvydrive.Linkler_Sayfasi.model;

public class clsKlasorSema {
    private String KlasorAdi;

    public String getKlasorAdi() {
        return KlasorAdi;
    }
}
