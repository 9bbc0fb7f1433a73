/*
 * Wraps the com.irozon.sneaker banner with one fixed colour per kind, and success, error, warning
 * and info all pass their colour to one private method. The short forms hide on their own and on
 * touch. The warning form always uses square corners and hides on touch. goster posts to the UI
 * thread, picks the given view or the activity's content view as the parent, and keeps the last
 * banner shown so hide can remove it.
 */
package com.miralix.android.divvydrive;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's alert banners, over com.irozon.sneaker. Shown at the top of the activity, or inside the given
 * view (a dialog's); callable from any thread, the banner is shown on the UI thread.
 */
public class Sneaker {
    public interface SneakerListener {
        void onButtonClick(com.irozon.sneaker.Sneaker sneaker);
    }

    /**
     * Background colours by kind; the last two are the normal and highlighted button colours.
     */
    private static final int BASARI = Color.rgb(46, 125, 50), HATA = Color.rgb(198, 40, 40),
            UYARI = Color.rgb(239, 108, 0), BILGI = Color.rgb(21, 101, 192),
            BUTON = Color.rgb(97, 97, 97), BUTON_VURGULU = Color.rgb(255, 143, 0);

    private Activity activity;
    private View view;
    /**
     * Only the most recent banner is kept, so hide cannot reach an earlier one that is still
     * showing.
     */
    private com.irozon.sneaker.Sneaker sonSneaker;

    public Sneaker(Activity activity) {
        this(activity, null);
    }

    public Sneaker(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void success(String mesaj) {
        success(null, mesaj, true, false, true);
    }

    public void success(String baslik, String mesaj, boolean otomatikGizle, boolean yuvarlakKose, boolean dokununcaGizle) {
        goster(BASARI, baslik, mesaj, otomatikGizle, yuvarlakKose, dokununcaGizle, null, false, null);
    }

    public void error(String mesaj) {
        error(null, mesaj, true, false, true);
    }

    public void error(String baslik, String mesaj, boolean otomatikGizle, boolean yuvarlakKose, boolean dokununcaGizle) {
        goster(HATA, baslik, mesaj, otomatikGizle, yuvarlakKose, dokununcaGizle, null, false, null);
    }

    public void error(String baslik, String mesaj, boolean otomatikGizle, boolean yuvarlakKose, boolean dokununcaGizle,
                      String butonYazisi, boolean butonVurgulu, SneakerListener listener) {
        goster(HATA, baslik, mesaj, otomatikGizle, yuvarlakKose, dokununcaGizle, butonYazisi, butonVurgulu, listener);
    }

    public void warning(String mesaj) {
        warning(null, mesaj, true);
    }

    public void warning(String baslik, String mesaj, boolean otomatikGizle) {
        goster(UYARI, baslik, mesaj, otomatikGizle, false, true, null, false, null);
    }

    public void info(String baslik, String mesaj, boolean otomatikGizle, boolean yuvarlakKose, boolean dokununcaGizle,
                     String butonYazisi, boolean butonVurgulu, SneakerListener listener) {
        goster(BILGI, baslik, mesaj, otomatikGizle, yuvarlakKose, dokununcaGizle, butonYazisi, butonVurgulu, listener);
    }

    /**
     * sonSneaker is set inside the posted runnable, so a hide call made before that runnable runs
     * finds nothing to hide.
     */
    public void hide() {
        if (sonSneaker != null) {
            sonSneaker.hide();
        }
    }

    private void goster(final int renk, final String baslik, final String mesaj, final boolean otomatikGizle, final boolean yuvarlakKose,
                        final boolean dokununcaGizle, final String butonYazisi, final boolean butonVurgulu, final SneakerListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A given view must be a ViewGroup, or the cast throws on the UI thread.
                ViewGroup hedef = view != null ? (ViewGroup) view : (ViewGroup) activity.findViewById(android.R.id.content);
                final com.irozon.sneaker.Sneaker sneaker = new com.irozon.sneaker.Sneaker(hedef);
                sonSneaker = sneaker.show(baslik, mesaj, renk, otomatikGizle, yuvarlakKose, dokununcaGizle, butonYazisi,
                        butonVurgulu ? BUTON_VURGULU : BUTON, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener gets the banner built here, not the value show
                                // returned.
                                listener.onButtonClick(sneaker);
                            }
                        });
            }
        });
    }
}
