package com.alvorio.capil.adapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.alvorio.capil.R;
import com.alvorio.capil.model.DataPicture;

import java.util.ArrayList;

/**
 * Full-screen pager over a list of pictures, opened at the tapped position. The urls are full
 * addresses or local file paths.
 */
public class DetailPicture extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        ArrayList<DataPicture> list = (ArrayList<DataPicture>) getIntent().getSerializableExtra("url");
        String position = getIntent().getStringExtra("position");

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FullScreenImageAdapter(this, true, list));
        pager.setCurrentItem(Integer.parseInt(position));
    }
}
