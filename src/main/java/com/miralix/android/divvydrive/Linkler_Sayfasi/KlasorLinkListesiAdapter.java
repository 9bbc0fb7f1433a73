/*
 * Lists shared-folder links as rows that show only the folder name. Each row sends a row tap and a
 * tap on its detail view to the listener, together with the link and its position in the list.
 */
package com.miralix.android.divvydrive.Linkler_Sayfasi;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miralix.android.divvydrive.Linkler_Sayfasi.model.clsLinklePaylasimBilgileri;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.Sneaker;

import java.util.ArrayList;

public class KlasorLinkListesiAdapter extends BaseAdapter {

    /**
     * The callback for row taps. onClick fires for the whole row and onDetailClick for the detail
     * view inside it.
     */
    public interface LinkListesiListener{
        void onClick(clsLinklePaylasimBilgileri link, int pozisyon);
        void onDetailClick(clsLinklePaylasimBilgileri link, int pozisyon);
    }

    private LayoutInflater layoutInflater;
    /**
     * The caller's list is kept by reference, so a change made outside this class appears in the
     * rows once the adapter is refreshed.
     */
    private ArrayList<clsLinklePaylasimBilgileri> linkler;
    private Activity activity;
    private Sneaker sneaker;
    private LinkListesiListener listesiListener;


    public KlasorLinkListesiAdapter(Activity activity, ArrayList<clsLinklePaylasimBilgileri> arrayListLink, LinkListesiListener listesiListener) {
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.linkler = arrayListLink;
        this.sneaker = new Sneaker(activity);
        this.listesiListener = listesiListener;
    }

    @Override
    public int getCount() {
        return linkler.size();
    }

    @Override
    public Object getItem(int i) {
        return linkler.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is simply the position, so an item's ID changes whenever earlier items are added
        // or removed.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call, so the recycled view passed in is replaced rather
        // than reused.
        view = layoutInflater.inflate(R.layout.satir_for_link_klasor, null);
        TextView dosyaAdi = view.findViewById(R.id.dosyaadi);

        final clsLinklePaylasimBilgileri link = linkler.get(i);
        // The link's folder schema must be non-null, because the folder name is read through it.
        dosyaAdi.setText(link.getKlasorSema().getKlasorAdi());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listesiListener.onClick(link,i);
            }
        });

        // The detail view has its own listener, so a tap on it goes to onDetailClick and not to
        // the row listener above.
        view.findViewById(R.id.detay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listesiListener.onDetailClick(link,i);
            }
        });
        
        return view;
    }
}
