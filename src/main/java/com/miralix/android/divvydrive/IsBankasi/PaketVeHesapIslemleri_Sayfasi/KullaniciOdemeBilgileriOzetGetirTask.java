/*
 * Posts "ticket~TR" to the payment-summary URL in the background and parses the reply with Gson.
 * The result goes to MusteriHesapPaketListeners' listener on the main thread.
 */
package com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.miralix.android.divvydrive.DillerEnum;
import com.miralix.android.divvydrive.IsBankasi.model.clsKullaniciOdemeBilgileriOzet;
import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.Ticket;
import com.miralix.android.divvydrive.WebRequest;

/**
 * Loads the user's payment summary and hands it, or null, to the listener.
 */
public class KullaniciOdemeBilgileriOzetGetirTask extends AsyncTask<String, Void, clsKullaniciOdemeBilgileriOzet> {
    private Activity activity;
    private MusteriHesapPaketListeners.KullaniciOdemeBilgileriOzetGetirListener listener;

    public KullaniciOdemeBilgileriOzetGetirTask(Activity activity, MusteriHesapPaketListeners.KullaniciOdemeBilgileriOzetGetirListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected clsKullaniciOdemeBilgileriOzet doInBackground(String... params) {
        // For example, a ticket "t1" gives "t1~TR".
        String param = Ticket.getInstance(activity).getWholeTicket() + "~" + DillerEnum.TR;
        String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getKullaniciOdemeBilgileriOzetGetir(), param);
        try {
            // Gson returns null for a null or empty reply, and malformed JSON throws into the
            // catch. Either way the listener receives null and must handle it.
            return new Gson().fromJson(response, clsKullaniciOdemeBilgileriOzet.class);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(clsKullaniciOdemeBilgileriOzet ozet) {
        // Called even when the result is null, so each run gets exactly one callback.
        listener.onResponse(ozet);
    }
}
