/*
 * Runs the bank login off the main thread by posting the user's whole ticket to the bank login
 * URL, then reads "YetkiID" from the JSON reply. The result reaches the listener on the main
 * thread, through onFinish with the id or onError with "GIRIS_BASARISIZ". girisYap never calls
 * onCancel; IsBankasiIleGirisYapmalisiniz calls it from its cancel button.
 */
package com.miralix.android.divvydrive.IsBankasi.IsBankasiApi;

import android.app.Activity;
import android.os.AsyncTask;

import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.Ticket;
import com.miralix.android.divvydrive.WebRequest;

import org.json.JSONObject;

/**
 * The bank login for the signed-in user: its outcome, an authorization id, goes to the listener.
 */
public class IsBankasiLoginController {

    public interface IsBankasiLoginListener {
        void onFinish(String yetkiID);

        void onCancel();

        void onError(String errorCode);
    }

    private Activity activity;

    public IsBankasiLoginController(Activity activity) {
        this.activity = activity;
    }

    public void girisYap(final IsBankasiLoginListener listener) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getIsBankasiGiris(), Ticket.getInstance(activity).getWholeTicket());
                try {
                    // A reply that is not JSON, or that lacks "YetkiID", throws and becomes null.
                    // A present but empty id still counts as a success.
                    return new JSONObject(response).getString("YetkiID");
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String yetkiID) {
                // onPostExecute runs on the main thread, so listeners may touch views directly.
                if (yetkiID != null) {
                    listener.onFinish(yetkiID);
                } else {
                    listener.onError("GIRIS_BASARISIZ");
                }
            }
        }.execute();
    }
}
