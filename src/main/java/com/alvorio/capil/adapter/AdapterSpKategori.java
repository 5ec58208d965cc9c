/*
 * Spinner adapter that shows each Kategori as its getKategori text in the item_sp layout, for both
 * the closed spinner and its drop-down list. Both views read the same list that was handed to
 * ArrayAdapter, so a position picks the same entry in either.
 */
package com.alvorio.capil.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvorio.capil.R;
import com.alvorio.capil.model.Kategori;

import java.util.List;

public class AdapterSpKategori extends ArrayAdapter<Kategori> {
    Context context;
    List<Kategori> item;

    public AdapterSpKategori(Context context, List<Kategori> item) {
        super(context, R.layout.item_sp, item);
        this.context = context;
        this.item = item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new item_sp view is inflated only when the spinner passes no old
        // one to reuse, and its label is overwritten either way.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sp, null);
        }
        TextView textView = convertView.findViewById(R.id.txtLabel);
        textView.setText(item.get(position).getKategori());
        return convertView;
    }

    @Override

    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {

        // Draws the selected entry the same way as a drop-down row, so the closed spinner shows
        // its getKategori text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sp, null);
        }

        TextView textView = convertView.findViewById(R.id.txtLabel);
        textView.setText(item.get(position).getKategori());
        return convertView;

    }
}
