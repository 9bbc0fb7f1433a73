/*
 * Builds a ListView in code, backed by an adapter that reads the dosyalar field. It then starts a
 * background request for the root folder's contents. The task posts the ticket, the user's root
 * parameter and the language to the folder-contents URL and parses the reply as a JSON array of
 * entries. On the main thread it swaps the list in and refreshes the view. The static instance is
 * set on each view creation, so outside code can call uploadFinishRefresh to run the same request
 * again.
 */
package com.miralix.android.divvydrive.Dosyalar_Sayfasi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.miralix.android.divvydrive.DillerEnum;
import com.miralix.android.divvydrive.Dosyalar_Sayfasi.LinklePaylas.KlasorLinklePaylasDialog;
import com.miralix.android.divvydrive.File_Folder;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.Ticket;
import com.miralix.android.divvydrive.Utils.Functions;
import com.miralix.android.divvydrive.WebRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Files screen: the entries of the signed-in user's root folder.
 */
public class Fragment_Folders extends Fragment {
    /**
     * Points to the most recently created view's fragment, and is null until the first
     * onCreateView.
     */
    public static Fragment_Folders instance;
    private List<File_Folder> dosyalar = new ArrayList<>();
    private BaseAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = this;
        ListView listView = new ListView(getActivity());
        adapter = new DosyaAdapter();
        listView.setAdapter(adapter);
        new KlasorIcerigiGetirTask().execute();
        return listView;
    }

    public void uploadFinishRefresh() {
        // Starts a new task, so a refresh running alongside an earlier one is possible; whichever
        // finishes last sets the list.
        new KlasorIcerigiGetirTask().execute();
    }

    private class KlasorIcerigiGetirTask extends AsyncTask<String, Void, List<File_Folder>> {
        @Override
        protected List<File_Folder> doInBackground(String... params) {
            Ticket ticket = Ticket.getInstance(getActivity());
            // The parameter is three '~'-separated parts. For example, a ticket "t1" and root
            // parameter "r9" give "t1~r9~TR".
            String param = ticket.getWholeTicket() + "~" + ticket.getMyDivvyDriveParam() + "~" + DillerEnum.TR;
            String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getKlasorIcerigiGetir(), param);
            try {
                // Gson returns null for a null or empty reply, and Arrays.asList then throws on
                // the null array. That case, and malformed JSON, end in the catch with an empty
                // list, which clears the screen. On success the list is fixed-size, so it cannot
                // be added to or removed from.
                return Arrays.asList(new Gson().fromJson(response, File_Folder[].class));
            } catch (Exception ex) {
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<File_Folder> liste) {
            // The field is replaced before notifyDataSetChanged because the adapter reads dosyalar
            // on every call; notifying first would redraw the old entries.
            dosyalar = liste;
            adapter.notifyDataSetChanged();
        }
    }

    private class DosyaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dosyalar.size();
        }

        @Override
        public Object getItem(int i) {
            return dosyalar.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so no state
            // carries over between rows.
            view = getLayoutInflater().inflate(R.layout.satir_for_link, viewGroup, false);
            final File_Folder dosya = dosyalar.get(i);
            Functions.getInstance(getActivity()).setFileImage(view.findViewById(R.id.dosyaturu), dosya, null);
            ((TextView) view.findViewById(R.id.dosyaadi)).setText(dosya.getAdi());
            View detay = view.findViewById(R.id.detay);
            // Only folder entries get the detail button; for files it is GONE and takes no space.
            detay.setVisibility(dosya.isKlasorMu() ? View.VISIBLE : View.GONE);
            detay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KlasorLinklePaylasDialog dialog = KlasorLinklePaylasDialog.getInstance();
                    // The dialog's parameters are set on each click before show, and the row's
                    // entry is captured as the final dosya.
                    dialog.initGuncellemeParametreleri(null, null, "", false);
                    dialog.setParameter(dosya);
                    dialog.show(getParentFragmentManager(), "");
                }
            });
            return view;
        }
    }
}
