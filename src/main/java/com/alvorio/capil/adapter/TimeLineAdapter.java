/*
 * Draws a process's stages as a vertical timeline, one row per Timeline record, with the stage
 * title, its start time and, once finished, the officer and finish time. The posisi string given
 * at construction marks the current stage, and each row's urutan is compared with it to pick a
 * done, active or inactive marker. View types come from TimelineView, so the ends of the line are
 * drawn differently for the first and last rows. The SessionManager is built in
 * onCreateViewHolder, which RecyclerView always calls before any bind.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvorio.capil.R;
import com.alvorio.capil.model.Timeline;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.utils.DateTimeUtils;
import com.alvorio.capil.utils.SessionManager;
import com.alvorio.capil.utils.VectorDrawableUtils;
import com.bumptech.glide.Glide;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.ArrayList;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineViewHolder> {

    private ArrayList<Timeline> mFeedList;
    /**
     * Must hold an integer as text; it is parsed on every bind, and a non-numeric value throws
     * NumberFormatException there.
     */
    private String posisi;
    private Context mContext;
    private Activity mActivity;

    private SessionManager session;

    public TimeLineAdapter(ArrayList<Timeline> feedList, String posisi, Activity mActivity, Context mContext) {
        mFeedList = feedList;
        this.posisi = posisi;
        this.mActivity = mActivity;
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // TimelineView picks a line type from the position and the total count, so the first, last
        // and only rows get different line ends.
        return TimelineView.getTimeLineViewType(position, getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the context passed to the constructor with the parent's, which is the one Glide
        // and the marker drawables then use.
        mContext = parent.getContext();
        LayoutInflater mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view;

        view = mLayoutInflater.inflate(R.layout.item_timeline_line_padding, parent, false);

        // A new SessionManager is built for each created holder, and the most recent one serves
        // every later bind.
        session = new SessionManager(mContext, mActivity);

        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {

        Timeline timeline = mFeedList.get(position);
        // Both stage numbers are parsed on each bind, so a null or non-numeric urutan throws here.
        int steperTimeline = Integer.parseInt(timeline.getUrutan());
        int posisiTahap = Integer.parseInt(posisi);

        holder.txtTitle.setText("Tahap " + timeline.getSteper());

        if (timeline.isSelesai()) {
            holder.txtKategori.setText("Oleh "+timeline.getNama_petugas());
            // The finish time is read as yyyy-MM-dd HH:mm and shown as hh:mm a, dd-MMM-yyyy.
            holder.txtSelesai.setText(DateTimeUtils.parseDateTime(timeline.getWaktu_selesai(), "yyyy-MM-dd HH:mm", "hh:mm a, dd-MMM-yyyy"));
        } else {
            // a stage no officer has finished shows none, not those of a reused row
            holder.txtKategori.setText("");
            holder.txtSelesai.setText("");
        }
        holder.txtSteper.setText(DateTimeUtils.parseDateTime(timeline.getWaktu_mulai(), "yyyy-MM-dd HH:mm", "hh:mm a, dd-MMM-yyyy"));

        try {
            // The photo comes from the logged-in user's session, not from the timeline record, so
            // every row shows the same image; any exception thrown while starting the load is
            // swallowed so the row still binds.
            Glide.with(mContext)
                    .load(ApiClient.BASE_URL_IMG + "profil/images-100/" + session.getUserDetails().get("foto"))
                    .into(holder.txtIcon);
        } catch (Exception e){

        }

        // Stages before the current position are done, the current one is active, later ones inactive
        if (posisiTahap > steperTimeline) {
            // For example, with posisi "3", a row whose urutan is "2" takes this branch, "3" takes
            // the next and "4" the last.
            holder.mTimelineView.setMarker(ContextCompat.getDrawable(mContext, R.drawable.ic_marker),
                    ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else if (posisiTahap == steperTimeline) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_active,
                    R.color.colorPrimary));
        } else {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_inactive,
                    android.R.color.darker_gray));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return (mFeedList != null ? mFeedList.size() : 0);
    }

}
