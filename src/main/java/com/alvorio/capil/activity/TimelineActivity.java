/*
 * Shows the progress of one pengurusan: the header texts come from the launching intent, and two
 * lists are filled from the server using the token held by SessionManager. onCreate starts
 * getRevisi and getTimeLine before it builds the adapters. The Retrofit callbacks append parsed
 * rows to mDataList and mBerkasList, which back those adapters, and then notify them.
 * Pull-to-refresh clears both lists and repeats the two requests, and each request cancels its own
 * earlier call first. A 200 answer carries success and msg, with msg holding JSON array text on
 * success; a 500 shows a toast and any other status logs the user out.
 */
package com.alvorio.capil.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.adapter.AdapterBerkas;
import com.alvorio.capil.adapter.TimeLineAdapter;
import com.alvorio.capil.model.Berkas;
import com.alvorio.capil.model.Timeline;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own refresh listener, so onRefresh below runs when the user pulls the swipe
 * layout.
 */
public class TimelineActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Id sent with both requests; it is read from the intent extra of the same name and kept so a
     * refresh can reuse it.
     */
    public String pengurusan_id;
    public String waktu;
    private RecyclerView mRecyclerView;
    /**
     * Handed to mTimeLineAdapter in onCreate; only getTimeLine appends to it and only onRefresh
     * clears it.
     */
    private ArrayList<Timeline> mDataList = new ArrayList<>();
    /**
     * Handed to mAdapter in onCreate; only getRevisi appends to it and only onRefresh clears it.
     */
    private ArrayList<Berkas> mBerkasList = new ArrayList<>();
    public AdapterBerkas mAdapter;
    private RecyclerView recyclerView;
    private TimeLineAdapter mTimeLineAdapter;
    TextView txtTraking, txtStepper, txtStatus;
    SessionManager session;
    String token;
    String no_traking, stepper, posisi,status;
    SwipeRefreshLayout swipe;
    /**
     * The calls still in flight, kept so that a new load can cancel the previous one of the same
     * kind.
     */
    private Call<ResponseBody> callTimeline, callRevisi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        Toolbar toolbar = findViewById(R.id.toolbar);
        swipe = findViewById(R.id.swipe_refresh_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        try {
            // Any exception from showing the shared loader is swallowed, so the screen still
            // opens; the request callbacks hide the loader later.
            MainActivity.getInstance().showLoader();
        } catch (Exception e) {
        }
        // Without extras, every value read below stays null.
        if (getIntent().getExtras() != null) {

            pengurusan_id = getIntent().getStringExtra("pengurusan_id");
            waktu = getIntent().getStringExtra("waktu");
            posisi = getIntent().getStringExtra("posisi");
            no_traking = getIntent().getStringExtra("no_traking");
            stepper = getIntent().getStringExtra("stepper");
            status = getIntent().getStringExtra("status");

        }


        txtTraking = findViewById(R.id.txt_traking);
        txtStepper = findViewById(R.id.txt_steper);
        txtStatus = findViewById(R.id.txt_status);
        txtTraking.setText("No Traking " + no_traking);
        txtStepper.setText("Tahap " + stepper);
        // Only "1" and "2" set a text; any other status leaves whatever text the layout gives the
        // view.
        if (status.equals("1")) {
            txtStatus.setText("Selesai");
        } else if (status.equals("2")) {
            txtStatus.setText("Sementara");
        }



        session = new SessionManager(getApplicationContext(), this);
        HashMap<String, String> user = session.getUserDetails();
        // The token comes from the stored session and is passed to both API calls.
        token = user.get("token");

        // The requests start before the adapters exist. Retrofit on Android delivers callbacks on
        // the main thread, which stays busy with onCreate until it returns, so both adapters are
        // set before any callback touches them.
        getRevisi(pengurusan_id,token);
        getTimeLine(pengurusan_id,token);

        mRecyclerView = findViewById(R.id.timeline_recyclerView);
        // A grid with one column lays its rows out like a vertical list.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // mDataList is handed over here while still empty; getTimeLine fills it later and then
        // notifies this adapter.
        mTimeLineAdapter = new TimeLineAdapter(mDataList, posisi, this, getApplicationContext());
        mRecyclerView.setAdapter(mTimeLineAdapter);
        mRecyclerView.setHasFixedSize(true);

        recyclerView = findViewById(R.id.berkas_recyclerView);
        // The files scroll sideways in a single row.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterBerkas(this, getApplicationContext(),  mBerkasList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);


        swipe.setColorSchemeResources(R.color.purple_500, R.color.yello, R.color.blue_500, R.color.pink);


        // implement setOnRefreshListener event on SwipeRefreshLayout
        swipe.setOnRefreshListener(this);

    }


    /**
     * Loads the steps for id and appends one Timeline per array entry to mDataList. It never
     * clears the list, so a caller that reloads must clear it first, as onRefresh does.
     */
    private void getTimeLine(String id, String token) {
        // A load still on its way is cancelled, so its answer is not appended to the new one's.
        if (callTimeline != null) {
            callTimeline.cancel();
        }
        callTimeline = ApiClient.getClient().create(ApiInterface.class).getTimeline(id, token);

        callTimeline.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.code() == 200) {
                        // The body is read once as text. It must hold an int success and a string
                        // msg, otherwise the outer catch logs the error and control goes straight
                        // to hiding the loader.
                        JSONObject jsonRESULTS = new JSONObject(response.body().string());

                        int success = jsonRESULTS.getInt("success");
                        String pesan = jsonRESULTS.getString("msg");

                        if (success == 1) {
                            // If "msg" is not a valid array, jsonArray stays null. The loop then
                            // throws, the outer catch logs it, and the loader is still hidden
                            // below.
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(pesan);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    // A missing key in one entry throws inside this inner try, so
                                    // only that entry is dropped and the rest are still added.
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Timeline timeline = new Timeline();
                                    timeline.setId(jsonObject.getString("id"));
                                    timeline.setUrutan(jsonObject.getString("urutan"));
                                    timeline.setWaktu_mulai(jsonObject.getString("waktu_mulai"));
                                    timeline.setWaktu_selesai(jsonObject.getString("waktu_selesai"));
                                    // For a JSON null value, getString returns the text "null"
                                    // instead of throwing, so such a step is still added.
                                    timeline.setNama_petugas(jsonObject.getString("nama_petugas"));
                                    timeline.setSteper(jsonObject.getString("stepper"));

                                    // A step counts as done exactly when nama_petugas is not JSON
                                    // null; for example, {"nama_petugas": null} gives selesai
                                    // false.
                                    if (jsonObject.isNull("nama_petugas")) {
                                        timeline.setSelesai(false);
                                    } else {
                                        timeline.setSelesai(true);
                                    }


                                    mDataList.add(timeline);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            // The adapter is refreshed once, after the whole batch has been added,
                            // not once per row.
                            mTimeLineAdapter.notifyDataSetChanged();

                        } else {
                            // When success is not 1, msg is plain text and is shown to the user as
                            // is.
                            Toast.makeText(TimelineActivity.this.getApplicationContext(), pesan, Toast.LENGTH_LONG).show();

                        }
                    } else {

                        try {
                            if (response.code() == 500) {
                                Toast.makeText(TimelineActivity.this.getApplicationContext(), "Server Tidak Merespon", Toast.LENGTH_LONG).show();
                            } else {
                                // Any non-200 status other than 500, such as 401 or 404, ends the
                                // session.
                                session.logoutUser();
                            }
                        } catch (Exception e) {
                            Log.e("wah", e.toString());
                        }
                    }


                } catch (Exception e) {
                    Log.e("wah", e.toString());
                }

                // This runs after success or a handled error status; onFailure does the same. Both
                // requests stop the spinner, so whichever finishes first ends the refresh
                // indicator.
                MainActivity.getInstance().hideLoader();
                swipe.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors end here, and so does a call cancelled by the next load, because
                // Retrofit reports cancellation through onFailure.
                Log.e("error ret", t.toString());
                MainActivity.getInstance().hideLoader();
                swipe.setRefreshing(false);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Both lists are emptied and both adapters notified before reloading, because the loaders
        // only append; without this step every pull would duplicate the rows.
        mDataList.clear();
        mBerkasList.clear();
        mTimeLineAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        getTimeLine(pengurusan_id,token);
        getRevisi(pengurusan_id,token);
    }

    /**
     * Follows the same flow as getTimeLine, but for the file list: it cancels its own earlier
     * call, appends one Berkas per entry to mBerkasList, and notifies mAdapter.
     */
    private void getRevisi(String id, String token) {
        if (callRevisi != null) {
            callRevisi.cancel();
        }
        callRevisi = ApiClient.getClient().create(ApiInterface.class).getRevisi(id, token);

        callRevisi.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.code() == 200) {
                        JSONObject jsonRESULTS = new JSONObject(response.body().string());

                        int success = jsonRESULTS.getInt("success");
                        String pesan = jsonRESULTS.getString("msg");

                        if (success == 1) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(pesan);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // If msg is not a valid array, jsonArray stays null; the loop then
                            // throws and the outer catch logs the error.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Berkas berkas = new Berkas();
                                    berkas.setTitle(jsonObject.getString("nama_berkas"));
                                    // For example, url_berkas "a.jpg" gives BASE_URL_IMG +
                                    // "berkas/images-400/a.jpg".
                                    berkas.setUrlImg(ApiClient.BASE_URL_IMG + "berkas/images-400/" + jsonObject.getString("url_berkas"));

                                    mBerkasList.add(berkas);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(TimelineActivity.this.getApplicationContext(), pesan, Toast.LENGTH_LONG).show();

                        }
                    } else {

                        // Unlike getTimeLine, this branch has no inner try, so an exception here
                        // falls to the outer catch, and the loader is still hidden afterwards.
                        if (response.code() == 500) {
                            Toast.makeText(TimelineActivity.this.getApplicationContext(), "Server Tidak Merespon", Toast.LENGTH_LONG).show();
                        } else {
                            session.logoutUser();
                        }
                    }


                } catch (Exception e) {
                    Log.e("wah", e.toString());
                }

                MainActivity.getInstance().hideLoader();
                swipe.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("error ret", t.toString());
                MainActivity.getInstance().hideLoader();
                swipe.setRefreshing(false);
            }
        });

    }





    /**
     * Converts dp to whole pixels using the screen density; at density 2.0, 8 dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, acts as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
