/*
 * Stand-in for the app's sign-in, which is not in this code: it asks the server (the stand-in beside it)
 * for a ticket for a user and keeps the session in the "Ticket" preferences, where Ticket reads it.
 */
package com.miralix.android.divvydrive.sunucu;

import android.content.Context;

import com.miralix.android.divvydrive.DillerEnum;
import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.WebRequest;

import org.json.JSONObject;

public class GirisStandIn {

    /**
     * True when the server took the user name and password.
     */
    public static boolean girisYap(Context context, String kullaniciAdi, String sifre) throws Exception {
        String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getServisAdresi() + "GirisYap",
                kullaniciAdi + "~" + sifre + "~" + DillerEnum.TR);
        JSONObject oturum = new JSONObject(response);
        if (!oturum.getBoolean("Sonuc")) {
            return false;
        }
        context.getSharedPreferences("Ticket", Context.MODE_PRIVATE).edit()
                .putString("WholeTicket", oturum.getString("Ticket"))
                .putString("KullaniciID", oturum.getString("KullaniciID"))
                .putString("MyDivvyDriveParam", oturum.getString("MyDivvyDriveParam"))
                .putString("Email", oturum.getString("Email"))
                .putString("KurumRef", oturum.getString("KurumRef"))
                .putString("SchemaParam", oturum.getString("Sema"))
                .commit();
        return true;
    }
}
