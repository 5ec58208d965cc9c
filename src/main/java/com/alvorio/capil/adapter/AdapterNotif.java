/*
 * Shows notifications, each row with the title, the first space-separated part of its time text,
 * and a rounded letter tile built from the title's first character. Tapping a row asks the server
 * through Retrofit to mark that notification read, using the token stored in SessionManager. It
 * then switches MainActivity's frame to PageTimeline at once, without waiting for the reply. The
 * session field is created in onCreateViewHolder and read by the click handler and the reply
 * callback, so it exists by the time any row can be tapped. The activity passed in must be a
 * MainActivity, since it is cast to one.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.model.Notif;
import com.alvorio.capil.page.PageTimeline;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.ColorGenerator;
import com.alvorio.capil.utils.SessionManager;
import com.alvorio.capil.utils.TextDrawable;
import com.alvorio.capil.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterNotif extends RecyclerView.Adapter<AdapterNotif.MyViewHolder> implements Serializable{

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView jenis_pengurusan, kategori, waktu , steper;
        public ImageView icon;
        public RelativeLayout body;

        public MyViewHolder(View view) {
            super(view);
            jenis_pengurusan = view.findViewById(R.id.txt_jenis_pengurusan);
            kategori = view.findViewById(R.id.txt_kategori);
            steper = view.findViewById(R.id.txt_steper);
            waktu = view.findViewById(R.id.txt_waktu);
            icon = view.findViewById(R.id.txt_icon);
            body = view.findViewById(R.id.body);
        }
    }

    private Activity activity;
    /**
     * Read again from the session on every tap, just before the request.
     */
    private String token;
    private TextDrawable drawable;
    private TextDrawable.IBuilder mDrawableBuilder;
    private SessionManager session;
    /**
     * The empty list here is replaced by the constructor argument.
     */
    private List<Notif> listNotif=new ArrayList<>();
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;



    public AdapterNotif(Activity activity, List<Notif> listNotif) {
        this.activity         = activity;
        this.listNotif    =listNotif;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notif, parent, false);
        // A new SessionManager is made for every created holder and overwrites the shared field.
        session         = new SessionManager(activity.getApplicationContext(), activity);
        return new AdapterNotif.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdapterNotif.MyViewHolder holder, final int position) {
        final Notif notif = listNotif.get(position);
        holder.jenis_pengurusan.setText(notif.getTitle());
        // Only the part before the first space is shown: a waktu of "A B" shows "A", and text with
        // no space is shown whole.
        String waktu[]=notif.getWaktu().split(" ");
        holder.steper.setText(waktu[0]);

        // The builder is rebuilt on every bind with border width 4 and corner radius 100.
        mDrawableBuilder = TextDrawable.builder()
                .beginConfig()
                .withBorder(4)
                .endConfig()
                .roundRect(100);

        // The color comes from ColorGenerator keyed by the full title, so rows with the same title
        // get the same tile color.
        drawable = mDrawableBuilder.build(String.valueOf(notif.getTitle().charAt(0)), mColorGenerator.getColor(notif.getTitle()));
        // The letter tile is set as both the placeholder and the error drawable of a 100 by 100
        // request.
        Glide.with(activity.getApplicationContext())
                .load("")
                .apply(new RequestOptions().override(100, 100).placeholder(drawable)
                        .error(drawable))
                .into(holder.icon);

        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                token = session.getUserDetails().get("token");
                readNotif(notif.getId(), token);

                // The switch runs right after the request is queued, so the timeline can open
                // before the server has marked the notification read.
                Utils.switchFragment(R.id.frame, new PageTimeline(), (MainActivity) activity);
            }
        });
    }

    //mark the notification as read; logs out on 400/401
    private void readNotif(String id, String token){
        // A fresh ApiInterface is built for each call, and enqueue sends the request off the main
        // thread, delivering onResponse or onFailure later.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> result = apiService.readNotif(id, token);

        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    // Only 400 and 401 are acted on; any other code, success included, gets no
                    // further handling.
                    if(response.code() == 400 || response.code() == 401){
                        session.logoutUser();
                    }
                } catch (Exception e){
                    // An exception raised while logging out is shown as a long toast instead of
                    // propagating.
                    Toast.makeText(activity.getApplicationContext(), "error try kedua", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged, with no message to the user.
                Log.e("error ret", t.toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listNotif.size();
    }
}
