/*
 * Reply of the ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol call, whose quota error code and
 * error text Gson fills from JSON keys spelled exactly like the fields.
 */
package com.miralix.android.divvydrive.NewUploadManager.Model;

public class ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrolResponse {
    private int KotaHataKodu;
    private String Hata;

    public int getKotaHataKodu() {
        return KotaHataKodu;
    }

    public String getHata() {
        return Hata;
    }
}
