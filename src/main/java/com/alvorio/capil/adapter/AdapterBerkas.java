/*
 * Fills a RecyclerView with one row per Berkas, each row loading the item's image URL through
 * Glide, first as a half-size thumbnail and then in full, with a circle crop. Tapping an image
 * opens DetailOnePicture with the row position and the image URL as extras. The adapter reads
 * berkasList directly, so a caller that changes the list must notify the adapter itself.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.alvorio.capil.model.Berkas;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AdapterBerkas extends RecyclerView.Adapter<AdapterBerkas.MyViewHolder> {

    private Activity activity;
    Context mContext;
    private ArrayList<Berkas> berkasList;
    /**
     * Item view of the most recently created holder; each MyViewHolder constructor overwrites it.
     */
    View viewHolder;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button status;
        public ImageView imgBerkas;
        public RelativeLayout body;

        public MyViewHolder(View viewHolder) {
            super(viewHolder);
            imgBerkas = viewHolder.findViewById(R.id.img_picture);
            AdapterBerkas.this.viewHolder = viewHolder;
        }
    }


    public AdapterBerkas(Activity activity, Context mContext, ArrayList<Berkas> berkasList) {
        this.mContext = mContext;
        this.berkasList = berkasList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Berkas berkas = berkasList.get(position);

        // Any exception thrown while starting the Glide load is caught and dropped, so binding
        // goes on and the click listener below is still set.
        try {
            Glide.with(activity.getApplicationContext())
                    .load(berkas.getUrlImg())
                    .thumbnail(0.5f)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.imgBerkas);
        } catch (Exception e) {

        }

        holder.imgBerkas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, DetailOnePicture.class);

                // The position travels as a string, e.g. row 3 arrives as "3", so the receiving
                // screen has to read it with getStringExtra.
                i.putExtra("position", String.valueOf(position));
                i.putExtra("url", berkas.getUrlImg());
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list size, so an empty list shows no rows.
        return berkasList.size();
    }
}
