/*
 * Stand-in for the alert banner library com.irozon.sneaker (not served by the registry): a banner with
 * title, message and an optional button, added at the top of an activity's content or of a given view.
 */
package com.irozon.sneaker;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Sneaker {
    private final ViewGroup hedef;
    private LinearLayout banner;

    public Sneaker(ViewGroup hedef) {
        this.hedef = hedef;
    }

    /**
     * Must run on the UI thread. A null or empty title or button text leaves that part out.
     */
    public Sneaker show(String baslik, String mesaj, int renk, boolean otomatikGizle, boolean yuvarlakKose,
                        boolean dokununcaGizle, String butonYazisi, int butonRengi, View.OnClickListener butonDinleyici) {
        banner = new LinearLayout(hedef.getContext());
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setPadding(32, 24, 32, 24);
        GradientDrawable arkaPlan = new GradientDrawable();
        arkaPlan.setColor(renk);
        arkaPlan.setCornerRadius(yuvarlakKose ? 24 : 0);
        banner.setBackground(arkaPlan);
        if (baslik != null && !baslik.isEmpty()) {
            banner.addView(yazi(baslik, true));
        }
        banner.addView(yazi(mesaj, false));
        if (butonYazisi != null && !butonYazisi.isEmpty()) {
            Button buton = new Button(hedef.getContext());
            buton.setText(butonYazisi);
            buton.setTextColor(Color.WHITE);
            buton.setBackgroundColor(butonRengi);
            buton.setOnClickListener(butonDinleyici);
            banner.addView(buton);
        }
        if (dokununcaGizle) {
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });
        }
        if (hedef instanceof LinearLayout) {
            hedef.addView(banner, 0);
        } else {
            hedef.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        if (otomatikGizle) {
            final LinearLayout gosterilen = banner;
            // The auto-hide delay is fixed at 3000 ms here, while the Sneaker library lets a
            // caller set the duration.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hedef.removeView(gosterilen);
                }
            }, 3000);
        }
        return this;
    }

    public void hide() {
        if (banner != null) {
            hedef.removeView(banner);
        }
    }

    private TextView yazi(String metin, boolean kalin) {
        TextView textView = new TextView(hedef.getContext());
        textView.setText(metin);
        textView.setTextColor(Color.WHITE);
        if (kalin) {
            textView.setTypeface(null, android.graphics.Typeface.BOLD);
        }
        return textView;
    }
}
