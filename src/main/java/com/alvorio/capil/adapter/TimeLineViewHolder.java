/*
 * Keeps references to one timeline row's views, looked up once by id when the row is inflated, so
 * that TimeLineAdapter can fill them on every bind without searching the view tree again. The
 * fields are package-private so that adapter can write to them directly.
 */
package com.alvorio.capil.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvorio.capil.R;
import com.github.vipulasri.timelineview.TimelineView;

import de.hdodenhof.circleimageview.CircleImageView;

public class TimeLineViewHolder extends RecyclerView.ViewHolder {

    CircleImageView txtIcon;
    TextView txtTitle;
    TextView txtKategori;
    TextView txtSteper;
    TextView txtWaktu;
    TimelineView mTimelineView;
    TextView txtSelesai;
    Button btnStatus;

    public TimeLineViewHolder(View itemView, int viewType) {
        super(itemView);

        txtIcon = itemView.findViewById(R.id.txt_icon);
        txtTitle = itemView.findViewById(R.id.txt_title);
        txtKategori = itemView.findViewById(R.id.txt_kategori);
        txtSteper = itemView.findViewById(R.id.txt_steper);
        txtWaktu = itemView.findViewById(R.id.txt_waktu);
        // This view draws the marker that the adapter sets according to whether the stage is done,
        // current or still ahead.
        mTimelineView = itemView.findViewById(R.id.time_marker);
        txtSelesai = itemView.findViewById(R.id.txt_selesai);
        btnStatus = itemView.findViewById(R.id.btn_status);
    }
}
