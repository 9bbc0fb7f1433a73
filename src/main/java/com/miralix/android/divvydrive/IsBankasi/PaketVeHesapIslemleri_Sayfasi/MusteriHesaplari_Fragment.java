/*
 * Starts loading as soon as it is built. The stored authorization id is posted to the
 * customer-accounts URL, each account in the JSON array is turned into one text row, and on the
 * main thread the rows appear in a list dialog, or an error message is shown. The islemTuru
 * argument is not read here.
 */
package com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.miralix.android.divvydrive.IsBankasi.IsBankasiApi.IBYetkiID;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.Sneaker;
import com.miralix.android.divvydrive.WebRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the bank customer's accounts with the stored authorization and shows them in a dialog.
 */
public class MusteriHesaplari_Fragment {
    private Activity activity;

    public MusteriHesaplari_Fragment(Activity activity, int islemTuru) {
        this.activity = activity;
        new MusteriHesaplariGetirTask().execute();
    }

    private class MusteriHesaplariGetirTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            // Sends whatever id IBYetkiID holds, whatever its age, because gecerliMi is not
            // consulted here.
            String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getIsBankasiMusteriHesaplariGetir(), IBYetkiID.getInstance().getYetkiID(activity));
            try {
                JSONArray hesaplar = new JSONArray(response);
                String[] satirlar = new String[hesaplar.length()];
                for (int i = 0; i < hesaplar.length(); i++) {
                    JSONObject hesap = hesaplar.getJSONObject(i);
                    // For example, branch "Merkez", number "123", balance 10.5 and currency "TRY"
                    // give "Merkez 123: 10.5 TRY". Because the balance is read with get, a numeric
                    // or text balance prints as is. Any missing key throws, and the whole list
                    // becomes null.
                    satirlar[i] = hesap.getString("SubeAdi") + " " + hesap.getString("HesapNo") + ": " + hesap.get("Bakiye") + " " + hesap.getString("ParaBirimi");
                }
                return satirlar;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] satirlar) {
            // A null result covers a failed request, a non-array reply and any missing field; no
            // partial list is shown.
            if (satirlar == null) {
                new Sneaker(activity).error(activity.getString(R.string.not_success));
                return;
            }
            // With a null item listener, tapping a row only closes the dialog. An empty array
            // shows the title and button with no rows.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.customer_accounts)
                    .setItems(satirlar, null)
                    .setPositiveButton(R.string.alert_ok, null)
                    .show();
        }
    }
}
