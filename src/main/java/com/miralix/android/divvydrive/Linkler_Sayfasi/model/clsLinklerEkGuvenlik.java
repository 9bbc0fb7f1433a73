package com.miralix.android.divvydrive.Linkler_Sayfasi.model;

/**
 * One extra security entry of a link: a phone for SMS verification or an allowed IP.
 */
public class clsLinklerEkGuvenlik {
    private String LinklerRef;
    private String Deger;
    private int EkGuvenlikTur;

    public String getLinklerRef() {
        return LinklerRef;
    }

    public void setLinklerRef(String linklerRef) {
        LinklerRef = linklerRef;
    }

    public String getDeger() {
        return Deger;
    }

    public void setDeger(String deger) {
        Deger = deger;
    }

    public int getEkGuvenlikTur() {
        return EkGuvenlikTur;
    }

    public void setEkGuvenlikTur(int ekGuvenlikTur) {
        EkGuvenlikTur = ekGuvenlikTur;
    }
}
