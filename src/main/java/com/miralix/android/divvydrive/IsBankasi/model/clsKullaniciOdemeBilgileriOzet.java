/*
 * A read-only payment summary whose flags and counts come from the server as they are. Booleans
 * default to false and ints to 0 when absent. Each warning flag is separate, so any combination of
 * them can be true.
 */
package com.miralix.android.divvydrive.IsBankasi.model;

/**
 * The user's payment summary, as the server works it out.
 */
public class clsKullaniciOdemeBilgileriOzet {
    private boolean BorcluMu;
    /**
     * A whole number, so any amount with fractions cannot be held here.
     */
    private int ToplamBorc;
    /**
     * Text in the server's own format and not parsed here;
     * CommonFeaturesController.createDateFormat can reformat such text.
     */
    private String OdemeTarihi;
    private boolean BesGunUyarisiGoster;
    private boolean OnGunUyarisiGoster;
    private boolean SonGunUyarisiGoster;
    private boolean OdemeAlindiUyarisiGoster;
    private boolean FreemiumBitmisPaketSecmemis;
    private int OdenmeyenGunSayisi;
    private int PasiveCekmeyeKalanGun;

    public boolean isBorcluMu() {
        return BorcluMu;
    }

    public int getToplamBorc() {
        return ToplamBorc;
    }

    public String getOdemeTarihi() {
        return OdemeTarihi;
    }

    public boolean isBesGunUyarisiGoster() {
        return BesGunUyarisiGoster;
    }

    public boolean isOnGunUyarisiGoster() {
        return OnGunUyarisiGoster;
    }

    public boolean isSonGunUyarisiGoster() {
        return SonGunUyarisiGoster;
    }

    public boolean isOdemeAlindiUyarisiGoster() {
        return OdemeAlindiUyarisiGoster;
    }

    public boolean isFreemiumBitmisPaketSecmemis() {
        return FreemiumBitmisPaketSecmemis;
    }

    public int getOdenmeyenGunSayisi() {
        return OdenmeyenGunSayisi;
    }

    public int getPasiveCekmeyeKalanGun() {
        return PasiveCekmeyeKalanGun;
    }
}
