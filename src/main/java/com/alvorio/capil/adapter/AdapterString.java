/*
 * Spinner adapter over a plain String array that puts each string into the txtLabel of item_sp,
 * for the closed spinner and the drop-down alike. It reads the array it was given directly by
 * position.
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

public class AdapterString extends ArrayAdapter<String> {
    Context context;
    String[] item;

    public AdapterString(Context context, String[] item) {
        super(context, R.layout.item_sp, item);
        this.context = context;
        this.item = item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflates item_sp only when no recycled view is passed in. Position must fall within the
        // array, or the index throws.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sp, null);
        }
        TextView textView = convertView.findViewById(R.id.txtLabel);
        textView.setText(item[position]);
        return convertView;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        // Shows the chosen string in the closed spinner using the same layout as the list rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_sp, null);
        }

        TextView textView = convertView.findViewById(R.id.txtLabel);
        textView.setText(item[position]);
        return convertView;

    }
}
