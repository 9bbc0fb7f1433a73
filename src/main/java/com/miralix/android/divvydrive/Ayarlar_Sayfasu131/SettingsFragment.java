package com.miralix.android.divvydrive.Ayarlar_Sayfasu131;

public class SettingsFragment {
    /**
     * Set when the package dialog is opened for package and account selection.
     */
    public static boolean ayarlardanHesapDegistir = false;
}
