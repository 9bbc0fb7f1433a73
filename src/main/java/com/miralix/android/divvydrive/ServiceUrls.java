/*
 * Builds full service URLs from string resources read through CommonFeaturesController. Every
 * getter rebuilds the address from the resources on each call and caches nothing. Each method name
 * is appended to the base address that getServisAdresi forms.
 */
package com.miralix.android.divvydrive;

/**
 * Service addresses: protocol + domain + "/DASMainMobileServices/Service.svc/" + method.
 */
public class ServiceUrls {
    private static ServiceUrls instance;

    public static ServiceUrls getInstance() {
        if (instance == null) {
            instance = new ServiceUrls();
        }
        return instance;
    }

    public String getProtocol() {
        // The protocol resource must carry its own separator, since nothing is put between it and
        // the domain.
        return CommonFeaturesController.getCommonFeaturesInstance().getString(R.string.protocol);
    }

    public String getRouting_ip() {
        return CommonFeaturesController.getCommonFeaturesInstance().getString(R.string.domain);
    }

    public String getServisAdresi() {
        // The address ends with a slash, which Retrofit requires of a base URL it resolves
        // relative paths against.
        return getProtocol() + getRouting_ip() + "/DASMainMobileServices/Service.svc/";
    }

    public String getKlasorIcerigiGetir() {
        return getServisAdresi() + "KlasorIcerigiGetir";
    }

    public String getKlasorIndirmeLinkiKaydet() {
        return getServisAdresi() + "KlasorIndirmeLinkiKaydet";
    }

    public String getKlasorIndirmeLinkiMailAt() {
        return getServisAdresi() + "KlasorIndirmeLinkiMailAt";
    }

    public String getKlasorIndirmeLinkiGuncelle() {
        return getServisAdresi() + "KlasorIndirmeLinkiGuncelle";
    }

    public String getMailHesabiKaydet() {
        return getServisAdresi() + "MailHesabiKaydet";
    }

    public String getMailHesabiGuncelle() {
        return getServisAdresi() + "MailHesabiGuncelle";
    }

    public String getMailGirisTest() {
        return getServisAdresi() + "MailGirisTest";
    }

    public String getKullanicininAbonelikBilgileriAktifKaydiniGetir() {
        return getServisAdresi() + "KullanicininAbonelikBilgileriAktifKaydiniGetir";
    }

    public String getKullaniciOdemeBilgileriOzetGetir() {
        return getServisAdresi() + "KullaniciOdemeBilgileriOzetGetir";
    }

    public String getIsBankasiGiris() {
        return getServisAdresi() + "IsBankasiGiris";
    }

    public String getIsBankasiMusteriHesaplariGetir() {
        return getServisAdresi() + "IsBankasiMusteriHesaplariGetir";
    }
}
