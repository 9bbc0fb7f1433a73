/*
 * Posts "ticket~TR" to the active-subscription URL in the background and parses the reply with
 * Gson. The class has no onPostExecute, so callers override it to use the result, as
 * PaketBilgisi_Fragment does.
 */
package com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.miralix.android.divvydrive.DillerEnum;
import com.miralix.android.divvydrive.IsBankasi.model.clsKullaniciAbonelikBilgileri;
import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.Ticket;
import com.miralix.android.divvydrive.WebRequest;

/**
 * Loads the user's active subscription record; null when it can't be had.
 */
public class KullanicininAbonelikBilgileriAktifKaydiniGetirTask extends AsyncTask<String, Void, clsKullaniciAbonelikBilgileri> {
    private Activity activity;

    public KullanicininAbonelikBilgileriAktifKaydiniGetirTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected clsKullaniciAbonelikBilgileri doInBackground(String... params) {
        String param = Ticket.getInstance(activity).getWholeTicket() + "~" + DillerEnum.TR;
        String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getKullanicininAbonelikBilgileriAktifKaydiniGetir(), param);
        try {
            // A null or empty reply makes Gson return null, and malformed JSON is caught; both
            // yield null.
            return new Gson().fromJson(response, clsKullaniciAbonelikBilgileri.class);
        } catch (Exception ex) {
            return null;
        }
    }
}
