/*
 * Lists the service menu entries as cards, each with the entry's name and an icon fetched from
 * ApiClient.BASE_URL_IMG plus "icon/" and the entry's icon path. Tapping the icon checks the
 * stored user details through SessionManager. Without a NIK, the user is sent to PageSettings
 * inside MainActivity's frame; otherwise PengurusanActivity starts for that entry. The activity
 * passed in must be a MainActivity for the settings branch, since it is cast to one there.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.activity.PengurusanActivity;
import com.alvorio.capil.model.ModelMenu;
import com.alvorio.capil.page.PageSettings;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.utils.ColorGenerator;
import com.alvorio.capil.utils.SessionManager;
import com.alvorio.capil.utils.TextDrawable;
import com.alvorio.capil.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class AdapterMenu extends RecyclerView.Adapter<AdapterMenu.MyViewHolder> {
    private List<ModelMenu> menuList;
    private Context mContext;
    private Activity mActivity;
    private TextDrawable drawable;
    private TextDrawable.IBuilder mDrawableBuilder;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Set anew on every icon tap and used only inside that tap.
     */
    private SessionManager session;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public CardView body;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.categoryNameTextView);
            thumbnail = view.findViewById(R.id.img_card);
            body = view.findViewById(R.id.placeHolderCardView);

        }
    }


    public AdapterMenu(Activity activity, Context context, List<ModelMenu> menuList) {
        this.mContext = context;
        this.menuList = menuList;
        this.mActivity            =   activity;
    }

    @Override
    public AdapterMenu.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdapterMenu.MyViewHolder holder, final int position) {
        final ModelMenu menu = menuList.get(position);

        holder.title.setText(menu.getJenisPengurusan());
        // For an icon path "a.png" the request goes to BASE_URL_IMG + "icon/a.png".
        Glide.with(mContext)
                .load(ApiClient.BASE_URL_IMG + "icon/"+menu.getUrlIcon())
                .into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new SessionManager is built on each tap and kept in the shared session field.
                session = new SessionManager(mContext,mActivity);
                String nik = session.getUserDetails().get("nik");

                // A stored NIK equal to "not" counts as missing: the toast asks the user to
                // complete their personal data, and the frame switches to PageSettings instead of
                // opening the service.
                if (nik.equals("not")){
                    Toast.makeText(mContext, "Mohon Lengkapi dulu Data Diri Anda", Toast.LENGTH_LONG).show();
                    Utils.switchFragment(R.id.frame, new PageSettings(),(MainActivity) mActivity);
                }else {
                    Intent i = new Intent(mContext.getApplicationContext(), PengurusanActivity.class);
                    // The receiving activity gets the menu id under "jenis_pengurusan_id" and its
                    // display name under "jenis_pengurusan".
                    i.putExtra("jenis_pengurusan_id",menu.getId());
                    i.putExtra("jenis_pengurusan",menu.getJenisPengurusan());
                    mContext.startActivity(i);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // One card per menu entry; an empty list shows no cards.
        return menuList.size();
    }
}
