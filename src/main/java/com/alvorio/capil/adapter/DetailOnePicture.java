package com.alvorio.capil.adapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.alvorio.capil.R;
import com.alvorio.capil.model.DataPicture;

import java.util.ArrayList;

/**
 * Full-screen view of a single picture: the one url becomes a one-page pager. The position is the
 * row it came from; ViewPager clamps it to the only page.
 */
public class DetailOnePicture extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        String position = getIntent().getStringExtra("position");
        DataPicture picture = new DataPicture();
        picture.setId(position);
        picture.setUrl(getIntent().getStringExtra("url"));
        ArrayList<DataPicture> list = new ArrayList<>();
        list.add(picture);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FullScreenImageAdapter(this, true, list));
        pager.setCurrentItem(Integer.parseInt(position));
    }
}
