/*
 * Shows the list of Syarat passed in by intent for review and, once the user confirms, sends all
 * of them to the server in one multipart POST. onCreate reads the list and three ids from the
 * extras and the token from SessionManager. The Kirim button opens a confirmation dialog whose OK
 * starts UploadFileToServer. That task builds and sends the request on a background thread and
 * stores the HTTP status in the statusCode field. onPostExecute then reads that field on the main
 * thread and either returns to MainActivity, shows a toast, or logs the user out.
 */
package com.alvorio.capil.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.adapter.AdapterTinjau;
import com.alvorio.capil.model.Syarat;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.utils.AndroidMultiPartEntity;
import com.alvorio.capil.utils.ResizeImage;
import com.alvorio.capil.utils.SessionManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TinjauActivity extends AppCompatActivity implements Serializable {
    public AdapterTinjau mAdapter;
    private RecyclerView recyclerView;
    private Button btnKirim,btnBatal;
    /**
     * Starts empty and is replaced by the "data" extra when extras exist; both the adapter and the
     * upload read it.
     */
    private ArrayList<Syarat> listSyarat = new ArrayList<>();
    public ResizeImage resizeImage;
    SessionManager session;
    /**
     * Scratch field, overwritten for each item during the upload.
     */
    Uri uriGambar;
    String token;
    /**
     * Read from the intent and sent as jenis_pengurusan_id, kategori_id and status_kependudukan_id
     * in the upload.
     */
    private String jenis_pengurusan_id,statusId,kategoriId;

    /**
     * Denominator for the progress percentage. While parts are being added it holds a running sum
     * of the original file sizes; just before sending it is set to the whole entity's content
     * length.
     */
    long totalSize = 0;
    /**
     * Written by the background upload and read in onPostExecute. AsyncTask runs onPostExecute
     * only after doInBackground returns, so the read sees this upload's value.
     */
    int statusCode;
    private ProgressDialog progres;


    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tinjau);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        view = findViewById(android.R.id.content);
        session = new SessionManager(getApplicationContext(), this);
        resizeImage = new ResizeImage(this);
        btnKirim = findViewById(R.id.btn_kirim);
        btnBatal = findViewById(R.id.btn_batal);
        HashMap<String, String> user = session.getUserDetails();
        // Sent unchanged as the Authorization header of the upload.
        token = user.get("token");
        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formSubmit();
            }
        });

        btnBatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the review without sending anything.
                finish();
            }
        });



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The unchecked cast relies on the sender putting an ArrayList of Syarat under "data".
            listSyarat = (ArrayList<Syarat>) extras.getSerializable("data");

            jenis_pengurusan_id = getIntent().getStringExtra("jenis_pengurusan_id");
            kategoriId = getIntent().getStringExtra("kategoriId");
            statusId = getIntent().getStringExtra("statusId");

        }

        recyclerView = findViewById(R.id.recycler_tinjau);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterTinjau(this, listSyarat);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(true);



    }





    /**
     * Asks for confirmation first. Only the positive button starts an upload; "Tinjau Lagi" just
     * closes the dialog so the list can be checked again.
     */
    private void formSubmit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(TinjauActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogview = inflater.inflate(R.layout.from_submit, null);
        dialog.setView(dialogview);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle("Konfirmasi");
        dialog.setCancelable(true);


        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {



                // Each OK creates a new task, because an AsyncTask instance can be executed only
                // once.
                new UploadFileToServer().execute();

                arg0.dismiss();
            }
        });
        dialog.setNegativeButton("Tinjau Lagi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Runs the upload off the main thread; the progress dialog is kept in the activity field
     * progres so that onPostExecute can dismiss it.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            progres = new ProgressDialog(TinjauActivity.this);
            progres.setMessage("Sending Data");
            progres.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progres.setIndeterminate(true);
            progres.setProgress(0);
            progres.show();
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // updating progress bar value
            progres.setProgress(progress[0]);
        }
        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
            // 0 until this upload gets an answer, whatever an earlier one got
            statusCode = 0;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ApiClient.BASE_URL + "SimpanPengurusan");

            httppost.setHeader("Authorization",token);


            try {

                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Percent of bytes written so far: 50,000 of 200,000 bytes gives
                                // 0.25 * 100 = 25. The float cast keeps the division from
                                // truncating to 0.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });
                List<File> listGambar = new ArrayList<File>();
                // Items are handled in list order, each adding a syarat[] text part and a file
                // part named by its index; two items give syarat[], berkas0, syarat[], berkas1.
                for (int i = 0; i < listSyarat.size(); i++) {
                    uriGambar = Uri.parse(listSyarat.get(i).getUriGambar());
                    // ResizeImage turns the item's image URI into a file path before the file is
                    // opened.
                    File gambar = new File(resizeImage.getRealPathFromURI(uriGambar));
                    listGambar.add(gambar);
                    entity.addPart("syarat[]", new StringBody(listSyarat.get(i).getSyarat()));
                    // The part carries whatever saveBitmapToFile returns for this image with the
                    // argument 70.
                    entity.addPart("berkas" + i, new FileBody(resizeImage.saveBitmapToFile(listGambar.get(i), 70)));
                    totalSize = totalSize + listGambar.get(i).length();
                }


                entity.addPart("user_id",
                        new StringBody(session.getUserDetails().get("id")));
              entity.addPart("jenis_pengurusan_id",
                        new StringBody(jenis_pengurusan_id));
                entity.addPart("kategori_id",
                        new StringBody(kategoriId));
                entity.addPart("status_kependudukan_id",
                        new StringBody(statusId));

                // From here on, the percentage is measured against the full multipart body, text
                // parts included.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                // statusCode is a field; if execute throws, it stays 0 from the start of this
                // upload.
                statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }
            } catch (ClientProtocolException e) {
                // ClientProtocolException is a subclass of IOException, so it must be caught
                // first. Either way the result is the exception text and statusCode stays 0.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // Reached on every path caught above, releasing the client's connections.
            httpclient.getConnectionManager().shutdown();
            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("ASYNTAX ERROR", "Response from server: " + result);


            try {
                if (statusCode == 200) {

                    try {

                        // A 200 body must be JSON with success and msg; otherwise the error is
                        // only logged and the screen stays open without a toast.
                        JSONObject jsonRESULTS = new JSONObject(result);

                        int success = jsonRESULTS.getInt("success");
                        String pesan = jsonRESULTS.getString("msg");


                        if (success == 1) {

                            Toast.makeText(TinjauActivity.this.getApplicationContext(), pesan, Toast.LENGTH_LONG).show();
                            // A successful submit opens MainActivity as a new task and finishes
                            // this screen.
                            Intent a = new Intent(TinjauActivity.this.getApplicationContext(), MainActivity.class);
                            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(a);
                            finish();
                        } else {
                            Toast.makeText(TinjauActivity.this.getApplicationContext(), pesan, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Log.e("error json", e.toString());

                    }
                } else {

                    if (statusCode == 500) {
                        Toast.makeText(TinjauActivity.this.getApplicationContext(), "Terjadi Kesalahan di server", Toast.LENGTH_LONG).show();
                    } else if(statusCode == 404 || statusCode == 0){
                        // 0: no answer came (no connection, or the files could not be sent)
                        Toast.makeText(TinjauActivity.this.getApplicationContext(), "Server tidak merespon", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Any other status ends the session.
                        session.logoutUser();
                    }
                }

                super.onPostExecute(result);

                // The dialog is closed last, after any toast, navigation or logout has been
                // started.
                if (progres != null) {
                    progres.dismiss();


                }
            } catch (Exception e) {


            }


        }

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
