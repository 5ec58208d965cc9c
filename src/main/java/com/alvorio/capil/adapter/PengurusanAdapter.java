/*
 * Turns a list of Pengurusan records into RecyclerView rows, one per record, each inflated from
 * item_sp and showing the record's kependudukan text. The adapter keeps the caller's list by
 * reference and reads it on every bind, so changes to that list appear only after the RecyclerView
 * is notified. A private helper swaps a fragment into the frame container and adds the swap to the
 * back stack.
 */
package com.alvorio.capil.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.model.Pengurusan;

import java.util.List;

public class PengurusanAdapter extends RecyclerView.Adapter<PengurusanAdapter.MyViewHolder> {

    private Context mContext;
    private List<Pengurusan> listPengurusan;


    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView title;
        public ImageView thumbnail;
        public LinearLayout body;

        public MyViewHolder(View view) {
            super(view);
            // Only the label is looked up; onBindViewHolder writes into it and touches no other
            // view of the row.
            this.title = view.findViewById(R.id.txtLabel);

        }
    }


    public PengurusanAdapter(Context mContext, List<Pengurusan> listPengurusan) {
        this.mContext = mContext;
        this.listPengurusan = listPengurusan;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params but leaves attaching
        // it to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sp, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Pengurusan modelPengurusan = listPengurusan.get(position);
        holder.title.setText(modelPengurusan.getKependudukan());
    }

    @Override
    public int getItemCount() {
        return listPengurusan.size();
    }

    private void loadFragment(Fragment fragment) {
        // The cast needs the context given to the constructor to be a MainActivity; any other
        // context throws ClassCastException here.
        FragmentManager fm = ((MainActivity) mContext).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.frame, fragment);
        // Putting the replace on the back stack lets Back undo it and bring the previous fragment
        // back.
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
