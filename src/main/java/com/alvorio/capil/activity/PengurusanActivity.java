/*
 * Two-step choice screen for one service type whose id and name arrive as intent extras.
 * Categories are loaded once on create. Each category selection clears the status list and loads
 * the statuses for that category, cancelling any status request still pending. Both loads go
 * through load, which parses the server's msg array into the matching list and refreshes the
 * spinners. Lanjut checks that both spinners point at real items and passes the service, category
 * and status ids to SyaratActivity.
 */
package com.alvorio.capil.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.adapter.AdapterSpKategori;
import com.alvorio.capil.adapter.AdapterSpKependudukan;
import com.alvorio.capil.model.Kategori;
import com.alvorio.capil.model.Kependudukan;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.rest.ApiInterface;
import com.alvorio.capil.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Chooses the category and then the residence status of one service type, and hands the three ids
 * to SyaratActivity.
 */
public class PengurusanActivity extends AppCompatActivity {
    private Spinner spKategori, spKependudukan;
    private SessionManager session;
    /**
     * token is the session key, read once in onCreate and sent with every request of this screen.
     */
    private String jenis_pengurusan_id, token;
    private List<Kategori> listKategori = new ArrayList<>();
    private List<Kependudukan> listKependudukan = new ArrayList<>();
    private AdapterSpKategori adapterKategori;
    private AdapterSpKependudukan adapterKependudukan;
    /**
     * The latest status request, kept so that a newer category selection can cancel it.
     */
    private Call<ResponseBody> callKependudukan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengurusan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        jenis_pengurusan_id = getIntent().getStringExtra("jenis_pengurusan_id");
        ((TextView) findViewById(R.id.txt_jenis_pengurusan)).setText(getIntent().getStringExtra("jenis_pengurusan"));

        session = new SessionManager(getApplicationContext(), this);
        token = session.getUserDetails().get("token");

        spKategori = findViewById(R.id.sp_kategori);
        spKependudukan = findViewById(R.id.sp_kependudukan);
        // load never replaces listKategori or listKependudukan; it only adds to them and then
        // notifies both adapters.
        adapterKategori = new AdapterSpKategori(this, listKategori);
        adapterKependudukan = new AdapterSpKependudukan(this, listKependudukan);
        spKategori.setAdapter(adapterKategori);
        spKependudukan.setAdapter(adapterKependudukan);

        // When the categories arrive, the spinner selects the first one and reports it through
        // onItemSelected, which loads its statuses, so no separate first status load is made.
        getKategori(jenis_pengurusan_id, token);

        spKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The statuses depend on the category, so the old ones go before the new load.
                listKependudukan.clear();
                adapterKependudukan.notifyDataSetChanged();
                // position indexes listKategori directly, which matches because that list is only
                // appended to; for example, position 1 sends the id of the second category the
                // server returned.
                getKependudukan(jenis_pengurusan_id, listKategori.get(position).getId(), token);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btnLanjut = findViewById(R.id.btn_lanjut);
        btnLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) while a
                // spinner has no selection, which the check below rejects.
                int posKategori = spKategori.getSelectedItemPosition();
                int posStatus = spKependudukan.getSelectedItemPosition();
                // A spinner keeps its old position until its next layout, so the lists bound it too.
                if (posKategori < 0 || posKategori >= listKategori.size()
                        || posStatus < 0 || posStatus >= listKependudukan.size()) {
                    Snackbar.make(v, "Pilih kategori dan status kependudukan", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                }
                Intent i = new Intent(getApplicationContext(), SyaratActivity.class);
                i.putExtra("jenis_pengurusan_id", jenis_pengurusan_id);
                i.putExtra("kategori_id", listKategori.get(posKategori).getId());
                i.putExtra("status_kependudukan_id", listKependudukan.get(posStatus).getId());
                startActivity(i);
            }
        });
    }

    private void getKategori(String jenis_pengurusan_id, String token) {
        // Categories are loaded only here, which is why listKategori is never cleared.
        load(ApiClient.getClient().create(ApiInterface.class).getKategoriPengurusan(jenis_pengurusan_id, token), true);
    }

    private void getKependudukan(String jenis_pengurusan_id, String kategori_id, String token) {
        // A load still on its way is cancelled, so its answer is not appended to the new choice's.
        if (callKependudukan != null) {
            // Retrofit reports a cancelled call through onFailure, so the cancelled request adds
            // nothing and still hides the loader.
            callKependudukan.cancel();
        }
        callKependudukan = ApiClient.getClient().create(ApiInterface.class).getKependudukan(jenis_pengurusan_id, kategori_id, token);
        load(callKependudukan, false);
    }

    /**
     * Appends the items of the answer's msg to the category list (kategori true) or to the
     * residence-status list.
     */
    private void load(Call<ResponseBody> call, final boolean kategori) {
        // The loader is MainActivity's ProgressBar, not a view of this screen.
        showLoader();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // A parse error, a missing key or a msg that is not an array goes to the
                        // catch, which only logs; items added before the error stay in the list,
                        // and the adapters are not notified.
                        JSONObject json = new JSONObject(response.body().string());
                        String msg = json.getString("msg");
                        if (json.getInt("success") == 1) {
                            // On success, msg holds a JSON array as text and is parsed a second
                            // time; for example, [{"id":"3","kategori":"Baru"}] adds one Kategori
                            // with id 3.
                            JSONArray jsonArray = new JSONArray(msg);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                if (kategori) {
                                    Kategori item = new Kategori();
                                    item.setId(obj.getString("id"));
                                    item.setKategori(obj.getString("kategori"));
                                    listKategori.add(item);
                                } else {
                                    Kependudukan item = new Kependudukan();
                                    item.setId(obj.getString("id"));
                                    item.setStatus_kependudukan(obj.getString("status_kependudukan"));
                                    listKependudukan.add(item);
                                }
                            }
                            // Both adapters are notified whichever list changed; for the other
                            // list this only redraws unchanged data.
                            adapterKategori.notifyDataSetChanged();
                            adapterKependudukan.notifyDataSetChanged();
                        } else {
                            // With success other than 1, msg is plain text and is shown as it is.
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("error_retrofit", e.toString());
                    }
                } else if (response.code() == 500) {
                    Toast.makeText(getApplicationContext(), "Server tidak merespon", Toast.LENGTH_LONG).show();
                } else {
                    // Any status other than 200 or 500 is taken as an ended session and logs the
                    // user out.
                    session.logoutUser();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("error ret", t.toString());
                hideLoader();
            }
        });
    }

    // MainActivity may be gone (null instance), which is ignored.
    private void showLoader() {
        try {
            MainActivity.getInstance().showLoader();
        } catch (Exception e) {

        }
    }

    private void hideLoader() {
        try {
            MainActivity.getInstance().hideLoader();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as Back and returns to the screen that started this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
