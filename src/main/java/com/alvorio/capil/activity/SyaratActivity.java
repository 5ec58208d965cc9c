/*
 * Lists the requirements for one jenis_pengurusan_id, kategori_id and status_kependudukan_id taken
 * from the intent. getSyarat fetches them with the session token and appends each id and syarat
 * pair to listSyarat, the same list AdapterSyarat holds. Only one load is kept in flight, through
 * callSyarat. Pull-to-refresh clears the list, swaps in a new adapter and loads again. The review
 * button hands the three ids to the adapter's getData, and activity results go to the current
 * adapter.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.adapter.AdapterSyarat;
import com.alvorio.capil.model.Syarat;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyaratActivity extends AppCompatActivity implements Serializable , SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView recyclerView;
    private Button btnTinjau,btnBatal;
    private SessionManager session;
    private String statusId,jenis_pengurusan_id,kategoriId,token;
    /**
     * Replaced on each refresh, so the button and onActivityResult reach only the adapter that
     * shows the latest load.
     */
    public AdapterSyarat mAdapter;
    SwipeRefreshLayout swipe;
    private ArrayList<Syarat> listSyarat = new ArrayList<>();
    /**
     * The latest request, kept so that the next getSyarat can cancel it.
     */
    private Call<ResponseBody> callSyarat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syarat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Any failure in reaching MainActivity's loader is ignored, here and in both callbacks.
        try {
            MainActivity.getInstance().showLoader();
        }catch (Exception e){

        }

        btnTinjau = findViewById(R.id.btn_tinjau);
        btnBatal = findViewById(R.id.btn_batal);
        swipe = findViewById(R.id.swipe_refresh_layout);

        // getStringExtra gives null for a missing extra, and that null is sent to the server as it
        // is.
        jenis_pengurusan_id = getIntent().getStringExtra("jenis_pengurusan_id");
        kategoriId = getIntent().getStringExtra("kategori_id");
        statusId = getIntent().getStringExtra("status_kependudukan_id");

        session = new SessionManager(getApplicationContext(),this);
        HashMap<String, String> user = session.getUserDetails();
        // token
        token =  user.get("token");
        // Called before the adapter is created; the callback runs later on the main thread, after
        // mAdapter has been set.
        getSyarat(jenis_pengurusan_id,kategoriId,statusId,token);

        recyclerView = findViewById(R.id.recycler_syarat);


        // A single-column grid, so the rows stack as in a vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterSyarat(this,listSyarat);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(true);


        swipe.setColorSchemeResources(R.color.purple_500,R.color.yello,R.color.blue_500, R.color.pink);
        swipe.setOnRefreshListener(this);

        btnTinjau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter receives the same three ids that the list was loaded with.
                mAdapter.getData(jenis_pengurusan_id,kategoriId,statusId);
            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onRefresh() {
        // Cleared first because getSyarat only appends; a new adapter counts only the new rows' photos.
        listSyarat.clear();
        mAdapter = new AdapterSyarat(this,listSyarat);
        recyclerView.setAdapter(mAdapter);
        getSyarat(jenis_pengurusan_id,kategoriId,statusId,token);
    }

    private void getSyarat( String jenis_pengurusan_id, String kategori_id, String status_kependudukan_id,String token) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // A load still on its way is cancelled, so its answer is not appended to the new one's.
        if (callSyarat != null) {
            callSyarat.cancel();
        }
        callSyarat = apiService.getSyarat(jenis_pengurusan_id,kategori_id,status_kependudukan_id,token);
        callSyarat.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
                // A 200 parses the list, a 500 shows a toast, and any other status logs out
                // through the session. In the 200 branch, success is not read, only msg.
                if (response.code() == 200){
                try {
                    JSONObject jsonRootObject = new JSONObject(response.body().string());

                    String  msg= jsonRootObject.getString("msg");

                        JSONArray jsonArray = null;
                        try {
                            // msg holds the rows as a JSON array in text form.
                            jsonArray = new JSONArray(msg);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // not a list: the server's message, shown as it is
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {

                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Syarat syarat = new Syarat();
                                syarat.setId(jsonObject.getString("id"));
                                syarat.setSyarat(jsonObject.getString("syarat"));
                                // Rows that fail to parse are skipped, and the rest are appended
                                // in server order.
                                listSyarat.add(syarat);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        mAdapter.notifyDataSetChanged();



                } catch (Exception e) {
                    Log.e("error_retrofit", e.toString());
                }
            } else if (response.code() == 500) {
                Toast.makeText(getApplicationContext(), "Server tidak merespon", Toast.LENGTH_LONG).show();
            }else{
                session.logoutUser();

                }
                // Runs for every response status, after the list has been updated.
                try {
                    MainActivity.getInstance().hideLoader();
                }catch (Exception e){

                }
                swipe.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                Log.e("error ret", t.toString());
                // On failure the loader and the spinner stop, as after a response.
                try {
                    MainActivity.getInstance().hideLoader();
                }catch (Exception e){

                }
                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * Converts dp to pixels with the display density and rounds the result; at density 3.0, 4 dp
     * gives 12.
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
}
