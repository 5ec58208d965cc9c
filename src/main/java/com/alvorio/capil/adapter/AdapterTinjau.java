/*
 * Read-only review list of the document rows, showing each title, its photo loaded by Glide from
 * the stored path, and an ok or cancel icon. As rows are bound it keeps a parallel list of
 * DataPicture entries. Tapping a photo opens DetailPicture with the tapped position and that list.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvorio.capil.R;
import com.alvorio.capil.model.DataPicture;
import com.alvorio.capil.model.Syarat;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdapterTinjau extends RecyclerView.Adapter<AdapterTinjau.MyViewHolder> implements Serializable {
    private Activity activity;
    private List<Syarat> syaratList;
    private ArrayList<DataPicture> picturesList = new ArrayList<>();

    public AdapterTinjau(Activity activity, List<Syarat> syarat) {
        this.activity = activity;
        syaratList = syarat;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_syarat, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Syarat syarat = syaratList.get(position);
        holder.judulSyarat.setText(syarat.getSyarat());
        // Glide takes the stored path string directly; a row without a path gets the cancel icon
        // below.
        Glide.with(activity.getApplicationContext())
                .load(syarat.getUriGambar()).into(holder.imgSyarat);
        if (syarat.getUriGambar() != null) {
            holder.status.setBackgroundResource(R.drawable.ic_ok);
        } else {
            holder.status.setBackgroundResource(R.drawable.ic_cancel);
        }

        // One entry a row, whose id is the row position as a string: a row bound again, as when
        // scrolling back to it, replaces its own entry.
        DataPicture dt = new DataPicture();
        dt.setId(String.valueOf(position));
        dt.setUrl(syaratList.get(position).getUriGambar());
        if (position < picturesList.size()) {
            picturesList.set(position, dt);
        } else {
            picturesList.add(dt);
        }

        holder.imgSyarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list holds entries only for rows bound so far, and the position extra is
                // sent as a string.
                Intent intent = new Intent(activity, DetailPicture.class);
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("url", picturesList);
                activity.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return syaratList.size();
    }


    /**
     * Uses the same item_syarat layout as the capture list, but only the title, image and status
     * widgets are filled in.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView judulSyarat, descSyarat;
        public ImageView imgSyarat;
        public Button status;
        public RelativeLayout body;

        public MyViewHolder(View view) {
            super(view);
            judulSyarat = view.findViewById(R.id.txt_title);
            descSyarat = view.findViewById(R.id.txt_deksripsi);
            imgSyarat = view.findViewById(R.id.img_berkas);
            status = view.findViewById(R.id.btn_status);
            body = view.findViewById(R.id.body);
        }
    }


}
