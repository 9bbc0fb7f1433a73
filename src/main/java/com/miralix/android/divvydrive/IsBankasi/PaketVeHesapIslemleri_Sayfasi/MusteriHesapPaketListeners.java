/*
 * Holds the callback through which KullaniciOdemeBilgileriOzetGetirTask delivers a payment
 * summary, or null.
 */
package com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi;

import com.miralix.android.divvydrive.IsBankasi.model.clsKullaniciOdemeBilgileriOzet;

public class MusteriHesapPaketListeners {

    public interface KullaniciOdemeBilgileriOzetGetirListener {
        void onResponse(clsKullaniciOdemeBilgileriOzet clsKullaniciOdemeBilgileriOzet);
    }
}
