/*
 * Shows the revision rows for one pengurusan_id. onCreate reads the id and waktu from the intent
 * and the user's nama and token from the session, then starts getRevisi. getRevisi appends parsed
 * Revisi rows to listRevisi and the array indexes of rows that have a revisi_id to itemRevisi.
 * Both lists are the same objects AdapterRevisi holds, so notifyDataSetChanged is enough to show
 * them. Pull-to-refresh clears both lists, builds a fresh adapter and loads again, and the HTTP
 * status decides between showing rows, showing a toast or logging out.
 */
package com.alvorio.capil.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.adapter.AdapterRevisi;
import com.alvorio.capil.model.Revisi;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RevisiActivity extends AppCompatActivity implements Serializable, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private Button btnRevisi, btnBatal;
    SessionManager sessionManager;
    private String pengurusan_id, waktu;
    private TextView nama, tgl;
    String token;
    /**
     * Replaced on each refresh; onActivityResult and the revise button always use whichever
     * adapter is current.
     */
    public AdapterRevisi mAdapter;
    SwipeRefreshLayout swipe;
    /**
     * Shared with the adapter by reference: listRevisi holds the rows and itemRevisi the positions
     * of rows that carry a revisi_id.
     */
    private ArrayList<Revisi> listRevisi = new ArrayList<>();
    List<Integer> itemRevisi = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revisi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");


        // Session class instance
        sessionManager = new SessionManager(getApplicationContext(),this);
        btnRevisi = findViewById(R.id.btn_revisi);
        nama = findViewById(R.id.txt_nama);
        tgl = findViewById(R.id.txt_waktu);
        btnBatal = findViewById(R.id.btn_batal);
        swipe = findViewById(R.id.swipe_refresh_layout);
        // Without extras, pengurusan_id and waktu stay null, and the request is sent with a null
        // id.
        if (getIntent().getExtras() != null) {
            pengurusan_id = getIntent().getStringExtra("pengurusan_id");
            waktu = getIntent().getStringExtra("waktu");

        }

        try {
            // Any exception from showing MainActivity's loader is ignored; the callbacks hide the
            // loader again.
            MainActivity.getInstance().showLoader();
        }catch (Exception e){}

        //get user data from session
        HashMap<String, String> user = sessionManager.getUserDetails();

        nama.setText(user.get("nama"));
        tgl.setText(waktu);

        token =  user.get("token");
        // The load starts before the adapter exists. This works because Retrofit delivers the
        // callback later on the main thread, after onCreate has assigned mAdapter.
        getRevisi(pengurusan_id, token);

        recyclerView = findViewById(R.id.recycler_revisi);


        // A single-column grid, so the rows stack as in a vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterRevisi(this,listRevisi,this,itemRevisi);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setHasFixedSize(true);



        swipe.setColorSchemeResources(R.color.purple_500,R.color.yello,R.color.blue_500, R.color.pink);
        swipe.setOnRefreshListener(this);

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRevisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting is left to the adapter's getData, which works on the shared lists.
                mAdapter.getData();
            }
        });

    }

    @Override
    public void onRefresh() {
        // Cleared before refetching because getRevisi only appends; a new adapter counts only the
        // new rows' photos.
        listRevisi.clear();
        itemRevisi.clear();
        mAdapter = new AdapterRevisi(this,listRevisi,this,itemRevisi);
        recyclerView.setAdapter(mAdapter);
        getRevisi(pengurusan_id, token);
    }

    private void getRevisi(String pengurusanId,String token) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> call = apiService.getRevisi(pengurusanId,token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
                try {
                // A 200 parses rows, a 500 shows a toast, and any other status logs the user out
                // through the session.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonRootObject = new JSONObject(response.body().string());
                        int success = jsonRootObject.getInt("success");
                        String msg = jsonRootObject.getString("msg");
                        if (success == 1) {
                            JSONArray jsonArray = null;
                            try {
                                // When success is 1, msg carries the rows as a JSON array in text
                                // form.
                                jsonArray = new JSONArray(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    Revisi objItem = new Revisi();

                                    objItem.setIdRevisi(jsonObject.getString("revisi_id"));
                                    objItem.setIdBerkas(jsonObject.getString("berkas_id"));
                                    objItem.setPengurusanId(jsonObject.getString("pengurusan_id"));
                                    objItem.setNamaBerkas(jsonObject.getString("nama_berkas"));
                                    // The display URL points into the images-400 folder under
                                    // BASE_URL_IMG, while setBerkasLama below keeps the bare file
                                    // name.
                                    objItem.setUrlBerkas(ApiClient.BASE_URL_IMG + "berkas/images-400/" + jsonObject.getString("url_berkas"));
                                    objItem.setWaktuKirimRevisi(jsonObject.getString("waktu_kirim_revisi"));
                                    objItem.setCatatan(jsonObject.getString("catatan"));
                                    objItem.setBerkasLama(jsonObject.getString("url_berkas"));

                                    // Android's getString turns a JSON null into the text null, so
                                    // rows without a revisi_id still reach this check and are
                                    // marked as not revised.
                                    if (jsonObject.isNull("revisi_id")) {
                                        objItem.setRevisi(false);
                                    } else {
                                        objItem.setRevisi(true);
                                        objItem.setStatus(0);
                                        // Records the row's index in the server array and starts
                                        // its status at 0.
                                        itemRevisi.add(i);
                                    }
                                    listRevisi.add(objItem);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A single notify after the loop redraws all the appended rows
                            // together.
                            mAdapter.notifyDataSetChanged();
                            swipe.setRefreshing(false);
                        } else {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        swipe.setRefreshing(false);
                    }
                } else if (response.code() == 500) {
                    Toast.makeText(getApplicationContext(), "server tidak merespon", Toast.LENGTH_LONG).show();
                } else {
                    sessionManager.logoutUser();

                }
                }catch (Exception e){}
                swipe.setRefreshing(false);
                MainActivity.getInstance().hideLoader();

                }


            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                Log.e("error ret", t.toString());
                swipe.setRefreshing(false);
                MainActivity.getInstance().hideLoader();
            }
        });
    }

    /**
     * Converts dp to pixels with the display density and rounds the result; at density 2.0, 8 dp
     * gives 16.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the current adapter, and super is not called.
        mAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back key.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // here the super has been skipped to prevent opening default menu
            return true;
        } else
            return super.dispatchKeyEvent(event);
    }
}
