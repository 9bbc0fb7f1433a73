/*
 * Shows a list of clsDosyaMetaData items as rows built from the satir_for_upload_req_answers
 * layout, each with the item's file name and date. Each row's "detay" button reports taps back to
 * the caller through CustomClickListener, along with the row position. The adapter keeps the
 * caller's list by reference, so changes to that list need RecyclerView's notify calls before the
 * rows update.
 */
package com.miralix.android.divvydrive.Yukleme_u130stekleri;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miralix.android.divvydrive.Dosyalar_Sayfasi.model.clsDosyaMetaData;
import com.miralix.android.divvydrive.Fotograflar_Sayfasi.SquareImageView;
import com.miralix.android.divvydrive.R;

import java.util.ArrayList;

public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater layoutInflater;
    private ArrayList<clsDosyaMetaData> upload_requests;

    public interface CustomClickListener {
        /**
         * Called with the tapped button view and the position the row had when it was last bound.
         */
        void detailClick(View view, int position);
    }

    private CustomClickListener listener;

    // data is passed into the constructor
    public AnswersAdapter(Activity activity, ArrayList<clsDosyaMetaData> requests, CustomClickListener listener) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stored as the same list object the caller passed in, so getItemCount and binding always
        // read its current contents.
        this.upload_requests = requests;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return upload_requests.size();
    }



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.g_filename_tv.setText(upload_requests.get(position).getDosyaAdi());
        holder.g_date_tv.setText(upload_requests.get(position).getTarih());
        // Moves the button above its sibling views in the same parent, so an overlapping view in
        // the row cannot cover it or take its taps.
        holder.moreButton.bringToFront();
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time rather than the holder's current
                // adapter position.
                listener.detailClick(v, position);
            }
        });
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.satir_for_upload_req_answers, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView g_filename_tv, g_date_tv;
        ImageButton moreButton;
        SquareImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            g_filename_tv = itemView.findViewById(R.id.g_filename_tv);
            g_date_tv = itemView.findViewById(R.id.g_date_tv);
            moreButton = itemView.findViewById(R.id.detay);
            imageView = itemView.findViewById(R.id.dosyaturu);
        }
    }
}
