/*
 * Lists shared-file links as rows that show a file-type icon and the file name. Each row sends a
 * row tap and a tap on its detail view to the listener, together with the link and its position in
 * the list.
 */
package com.miralix.android.divvydrive.Linkler_Sayfasi;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralix.android.divvydrive.Linkler_Sayfasi.model.Link;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.Sneaker;
import com.miralix.android.divvydrive.Utils.Functions;

import java.util.ArrayList;

public class LinkListesiAdapter extends BaseAdapter {

    /**
     * The callback for row taps. onClick fires for the whole row and onDetailClick for the detail
     * view inside it.
     */
    public interface LinkListesiListener{
        void onClick(Link link, int pozisyon);
        void onDetailClick(Link link, int pozisyon);
    }

    private LayoutInflater layoutInflater;
    /**
     * The caller's list is kept by reference, so a change made outside this class appears in the
     * rows once the adapter is refreshed.
     */
    private ArrayList<Link> linkler;
    private Activity activity;
    private Sneaker sneaker;
    private LinkListesiListener listesiListener;


    public LinkListesiAdapter(Activity activity, ArrayList<Link> arrayListLink, LinkListesiListener listesiListener) {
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
        view = layoutInflater.inflate(R.layout.satir_for_link, null);
        ImageView dosyaTuruImage = view.findViewById(R.id.dosyaturu);
        TextView dosyaAdi = view.findViewById(R.id.dosyaadi);

        final Link link = linkler.get(i);
        // The icon is chosen by the shared Functions helper from the link's file, with null as the
        // third argument. The link's file must be non-null here and on the next line.
        Functions.getInstance(this.activity).setFileImage(dosyaTuruImage, link.getFile(),null);

        dosyaAdi.setText(link.getFile().getAdi());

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
