/*
 * Spinner adapter that labels each Kependudukan entry with its getStatus_kependudukan text in the
 * item_sp layout, for both the closed spinner and its open list. The list given to the constructor
 * is both the ArrayAdapter's backing data and the one read by position here, so the two stay in
 * step.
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
import com.alvorio.capil.model.Kependudukan;

import java.util.List;

public class AdapterSpKependudukan extends ArrayAdapter<Kependudukan> {
    Context context;
    List<Kependudukan> item;

    public AdapterSpKependudukan(Context context, List<Kependudukan> item) {
        super(context, R.layout.item_sp, item);
        this.context = context;
        this.item = item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its txtLabel text is replaced, while a new
        // one is inflated without a parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sp, null);
        }
        TextView textView = convertView.findViewById(R.id.txtLabel);
        textView.setText(item.get(position).getStatus_kependudukan());
        return convertView;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        // Renders the selected entry the same way as a drop-down row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sp, null);
        }
        TextView textView = convertView.findViewById(R.id.txtLabel);
        textView.setText(item.get(position).getStatus_kependudukan());
        return convertView;
    }
}
