/*
 * Pager adapter that shows one full-screen image per DataPicture, each page with a close button
 * that finishes the host activity. The single flag chooses the source: when true the stored url is
 * loaded as it is, otherwise it is taken as a path on the server and prefixed with
 * ApiClient.BASE_URL_IMG.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alvorio.capil.R;
import com.alvorio.capil.model.DataPicture;
import com.alvorio.capil.rest.ApiClient;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    private ArrayList<DataPicture> _imagePaths;
    private LayoutInflater inflater;
    /**
     * Unboxed in instantiateItem, so a null passed to the constructor throws there.
     */
    private Boolean single = false;

    // constructor
    public FullScreenImageAdapter(Activity activity, Boolean single, ArrayList<DataPicture> imagePaths) {
        this._activity = activity;
        this._imagePaths = imagePaths;
        this.single = single;
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated layout roots returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflates the page without attaching it and then adds it to the container itself. The
        // returned root is the key that isViewFromObject compares and destroyItem removes.
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);

        ImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        Button btnClose = viewLayout.findViewById(R.id.btnClose);
        if (single) {
            Glide.with(_activity)
                    .load(_imagePaths.get(position).getUrl())
                    .into(imgDisplay);
        } else {
            // For example, a stored url of 'a.jpg' loads BASE_URL_IMG followed by 'a.jpg'.
            Glide.with(_activity)
                    .load(ApiClient.BASE_URL_IMG + _imagePaths.get(position).getUrl())
                    .into(imgDisplay);
        }
        // close button click event
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing any page ends the whole activity, not just the pager.
                _activity.finish();
            }
        });

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

}
