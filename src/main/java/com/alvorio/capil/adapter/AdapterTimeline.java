/*
 * Shows the user's submitted requests as a list. Each row gives the request type, the date part of
 * its time, a status circle and label, and a letter icon. The status_pengurusan code decides what
 * a tap does: code 0 opens RevisiActivity for revision, codes 1 and 2 open TimelineActivity with
 * the tracking details, and codes 3 and 4 only show a Snackbar message. Rows come from the list
 * handed to the constructor and are read by position on each bind.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.RevisiActivity;
import com.alvorio.capil.activity.TimelineActivity;
import com.alvorio.capil.model.DataPicture;
import com.alvorio.capil.model.Pengajuan;
import com.alvorio.capil.utils.ColorGenerator;
import com.alvorio.capil.utils.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdapterTimeline extends RecyclerView.Adapter<AdapterTimeline.MyViewHolder> implements Serializable {
    /**
     * The constructor replaces this with its own list, so the ArrayList here is only an initial
     * value.
     */
    private List<Pengajuan> listPengajuan = new ArrayList<Pengajuan>();
    private Activity activity;
    /**
     * Sent as the url extra with every tap that opens another screen.
     */
    private ArrayList<DataPicture> picturesList = new ArrayList<>();

    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * The builder and drawable for the letter icon are rebuilt on every bind and hold only the
     * last bound row's values.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    private TextDrawable drawable;

    public AdapterTimeline(Activity activity, List<Pengajuan> listPengajuan) {
        this.activity = activity;
        this.listPengajuan = listPengajuan;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pengurusan, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Pengajuan pengajuan = listPengajuan.get(position);
        holder.jenis_pengurusan.setText(pengajuan.getJenis_pengurusan());
        // Keeps only the text before the first space, so a value of 'A B' shows 'A'. The time must
        // not be null.
        String waktuPengurusan[] = pengajuan.getWaktu_pengurusan().split(" ");
        holder.waktu.setText(waktuPengurusan[0]);
        //status
        if (pengajuan.status_pengurusan.equals("0")) {
            holder.status.setBackgroundResource(R.drawable.circle_belum);
            holder.kategori.setText("Berkas ini Perlu Direvisi");
            holder.body.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, RevisiActivity.class);
                            intent.putExtra("pengurusan_id", pengajuan.getId());
                            // The position is sent as a string extra, not an int.
                            intent.putExtra("position", String.valueOf(position));
                            intent.putExtra("url", picturesList);
                            intent.putExtra("waktu", pengajuan.getWaktu_pengurusan());
                            activity.startActivity(intent);
                        }
                    }
            );
        } else if (pengajuan.status_pengurusan.equals("1")) {
            holder.status.setBackgroundResource(R.drawable.circle_selesai);
            holder.kategori.setText("Selesai");

            // Codes 1 and 2 send identical extras to TimelineActivity and differ only in their
            // label and circle.
            holder.body.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(activity, TimelineActivity.class);
                                                   intent.putExtra("pengurusan_id", pengajuan.getId());
                                                   intent.putExtra("position", String.valueOf(position));
                                                   intent.putExtra("url", picturesList);
                                                   intent.putExtra("posisi", pengajuan.getUrutan());
                                                   intent.putExtra("no_traking", pengajuan.getNoTraking());
                                                   intent.putExtra("stepper", pengajuan.getStepper());
                                                   intent.putExtra("status", pengajuan.getStatus_pengurusan());
                                                   activity.startActivity(intent);
                                               }
                                           }
            );

        } else if (pengajuan.status_pengurusan.equals("2")) {

            // Code 2 means in progress and shows the current stage number from getStepper.
            holder.kategori.setText("Tahap " + pengajuan.getStepper());
            holder.status.setBackgroundResource(R.drawable.circle_on);


            holder.body.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(activity, TimelineActivity.class);
                                                   intent.putExtra("pengurusan_id", pengajuan.getId());
                                                   intent.putExtra("position", String.valueOf(position));
                                                   intent.putExtra("url", picturesList);
                                                   intent.putExtra("posisi", pengajuan.getUrutan());
                                                   intent.putExtra("no_traking", pengajuan.getNoTraking());
                                                   intent.putExtra("stepper", pengajuan.getStepper());
                                                   intent.putExtra("status", pengajuan.getStatus_pengurusan());
                                                   activity.startActivity(intent);
                                               }
                                           }
            );

        } else if (pengajuan.status_pengurusan.equals("3")) {
            // Rows with code 3 or 4 stay on this screen, and a tap only shows a message.
            holder.kategori.setText("Dalam Proses Pemeriksaan revisi");
            holder.status.setBackgroundResource(R.drawable.circle_on);
            holder.body.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Snackbar.make(v, "Harap Menunggu Revisi sementra diperiksa", Snackbar.LENGTH_LONG)
                                                           .setAction("Action", null).show();
                                               }
                                           }
            );
        } else if (pengajuan.status_pengurusan.equals("4")) {
            holder.status.setBackgroundResource(R.drawable.circle_belum);
            holder.kategori.setText("Berkas Ini Ditolak");

            holder.body.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Snackbar.make(v, "Berkas Ini Ditolak", Snackbar.LENGTH_LONG)
                                                           .setAction("Action", null).show();
                                               }
                                           }
            );
        }
        // A bordered, rounded square with the first letter of the request type. charAt(0) needs a
        // non-empty type name.
        mDrawableBuilder = TextDrawable.builder().beginConfig().withBorder(4).endConfig().roundRect(100);
        drawable = mDrawableBuilder.build(String.valueOf(
                pengajuan.getJenis_pengurusan().charAt(0)), mColorGenerator.getColor(pengajuan.getJenis_pengurusan())
        );

        // The drawable is set as both placeholder and error image, so the letter icon shows while
        // loading and when the load fails. The override keeps the request at 100 by 100 pixels.
        Glide.with(activity.getApplicationContext())
                .load("")
                .apply(new RequestOptions()
                        .override(100, 100)
                        .placeholder(drawable)
                        .error(drawable))
                .into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return listPengajuan.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView jenis_pengurusan, kategori, steper, waktu;
        public ImageView icon;
        public Button status;
        public RelativeLayout body;

        public MyViewHolder(View view) {
            super(view);
            jenis_pengurusan = view.findViewById(R.id.txt_jenis_pengurusan);
            kategori = view.findViewById(R.id.txt_kategori);
            steper = view.findViewById(R.id.txt_steper);
            waktu = view.findViewById(R.id.txt_waktu);
            icon = view.findViewById(R.id.txt_icon);
            status = view.findViewById(R.id.btn_status);
            body = view.findViewById(R.id.body);

        }
    }


}
