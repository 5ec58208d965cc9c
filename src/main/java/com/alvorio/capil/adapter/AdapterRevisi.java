/*
 * Runs the revision screen for a submission: each row shows one document, and rows flagged for
 * revision can be retaken with the camera and then uploaded together. A tap on such a row stores
 * the row position and a new file Uri in shared fields and starts the camera. The hosting activity
 * must pass its onActivityResult here, so that the photo path replaces the row's URL and the row's
 * status becomes 1. getData compares the count of newly photographed documents with the size of
 * itemRevisi. When they match, it asks for confirmation and runs UploadRevisi, which sends the
 * listed documents as one multipart POST and reacts to the HTTP status and JSON reply.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvorio.capil.R;
import com.alvorio.capil.activity.MainActivity;
import com.alvorio.capil.model.DataPicture;
import com.alvorio.capil.model.Revisi;
import com.alvorio.capil.rest.ApiClient;
import com.alvorio.capil.utils.AndroidMultiPartEntity;
import com.alvorio.capil.utils.ResizeImage;
import com.alvorio.capil.utils.SessionManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

public class AdapterRevisi  extends RecyclerView.Adapter<AdapterRevisi.MyViewHolder>{

    private Activity activity;
    public static byte[] bytes;
    private ArrayList<Revisi> revisiList;
    private ProgressDialog progres;
    /**
     * Folder under the public Pictures directory where captured photos are written.
     */
    private static final String IMAGE_DIRECTORY_NAME = "esmama";
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Passed to startActivityForResult and checked in onActivityResult.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1;
    /**
     * Output Uri of the latest camera request; onActivityResult reads it, so only one capture can
     * be pending at a time.
     */
    private Uri fileUri;
    /**
     * imageCapturedPosition is the row waiting for a photo, statusCode the last upload's HTTP
     * status, and jum_pilih_foto the number of rows whose status went from 0 to 1.
     */
    int statusCode, imageCapturedPosition, jum_pilih_foto = 0;
    /**
     * Byte count the upload progress is measured against.
     */
    long totalSize = 0;
    SessionManager session;
    /**
     * Captured in onCreateViewHolder and sent as the Authorization header of the upload.
     */
    String token;
    /**
     * Item view of the most recently created holder, used as the Snackbar anchor in getData.
     */
    View viewHolder;

    MyViewHolder holderx;
    Uri uriGambar;
    Context mContext;
    /**
     * Positions in revisiList that need a new photo; getData checks their count and uploadFile
     * sends exactly these rows, so each entry must be a valid index.
     */
    List<Integer> itemRevisi = new ArrayList<>();
    ArrayList<Bitmap> selectedImages = new ArrayList<>();
    private ArrayList<DataPicture> picturesList = new ArrayList<>();


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, desc,info, waktu;
        public Button status;
        public ImageView imgBerkas;
        public RelativeLayout body;

        public MyViewHolder(View viewHolder) {
            super(viewHolder);
            title = viewHolder.findViewById(R.id.txt_title);
            desc  = viewHolder.findViewById(R.id.txt_deksripsi);
            info  = viewHolder.findViewById(R.id.txt_info);
            waktu  = viewHolder.findViewById(R.id.txt_waktu);
            status  = viewHolder.findViewById(R.id.btn_status);
            imgBerkas = viewHolder.findViewById(R.id.img_berkas);
            body = viewHolder.findViewById(R.id.body);
            AdapterRevisi.this.viewHolder = viewHolder;
        }
    }


    public AdapterRevisi(Activity activity, ArrayList<Revisi> revisiList,Context mContext, List itemRevisi) {
        this.activity = activity;
        this.revisiList = revisiList;
        this.mContext = mContext;
        this.itemRevisi = itemRevisi;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_revisi, parent, false);
        // Session and token are rebuilt every time a holder is created.
        session = new SessionManager(mContext, activity);
        token = session.getUserDetails().get("token");

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Revisi revisi = revisiList.get(position);

        holder.title.setText(revisi.getNamaBerkas());
        // Every row starts with the ok icon; only a row still waiting for its photo is switched to
        // cancel below.
        holder.status.setBackgroundResource(R.drawable.ic_ok);
        // A reused row holder keeps no note, hint or tap of the document it showed before.
        holder.desc.setText(revisi.getIsRevisi() ? revisi.getCatatan() : "");
        holder.info.setText("");
        holder.body.setOnClickListener(null);
        // Loads the server URL, or after a capture the local file path stored by onActivityResult.
        Glide.with(activity.getApplicationContext())
                .load(revisi.getUrlBerkas())
                .into(holder.imgBerkas);

        // A document to revise takes its photo on a tap, and a taken one is retaken the same way.
        if (revisi.getIsRevisi()){
           holder.body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position is kept so onActivityResult knows which row the photo
                    // belongs to.
                    imageCapturedPosition = position;
                    captureImage();
                }
            });
        }

        //set status revisi
        if (revisi.getIsRevisi() && revisi.getStatus()==0){
           // Status 0 means no new photo yet, so the note stays and the cancel icon marks the row.
           holder.desc.setText(revisi.getCatatan());
           holder.status.setBackgroundResource(R.drawable.ic_cancel);
        }else if (revisi.getIsRevisi()){
            // A flagged row with status other than 0 already has its new photo, so it keeps the ok
            // icon and gets the red hint to tap again to replace it.
            holder.info.setTextColor(Color.RED);
            holder.info.setText("ketuk untuk mengganti berkas");
        }

        holder.imgBerkas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image opens the full view whatever the revision state, with the
                // current URL, which is the local path after a capture.
                Intent i = new Intent(activity, DetailOnePicture.class);
                i.putExtra("position", String.valueOf(position));
                i.putExtra("url", revisi.getUrlBerkas());
                activity.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return revisiList.size();
    }

    //capture image
    private void captureImage() {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // no picture folder, no place for the camera to write to
        if (fileUri == null) {
            Toast.makeText(activity, "Tidak Bisa Mengambil Foto", Toast.LENGTH_SHORT).show();
            return;
        }

        // With EXTRA_OUTPUT the camera writes the full image to fileUri, so onActivityResult reads
        // the file rather than the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // The result arrives at the activity, which must forward it to this adapter's
        // onActivityResult.
        activity.startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        // Null when the folder cannot be created or the type is not an image.
        return file == null ? null : Uri.fromFile(file);
    }

    //handle the camera result forwarded from the activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Other request codes are ignored, a cancelled capture changes nothing, and any other
            // result code shows the failure toast.
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;

                BitmapFactory.decodeFile(fileUri.getPath(), options);

                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 8;
                    BitmapFactory.decodeFile(fileUri.getPath(), opts);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // a document retaken again ("ketuk untuk mengganti berkas") is counted once
                if (revisiList.get(imageCapturedPosition).getStatus() == 0) {
                    // With three rows to revise, a first photo on a status-0 row makes the count
                    // 1; retaking that row, now status 1, keeps it at 1.
                    jum_pilih_foto++;
                }
                // Storing the local path as urlBerkas makes both the row's image and the later
                // upload use the new photo.
                revisiList.get(imageCapturedPosition).setUrlBerkas(fileUri.getPath());
                revisiList.get(imageCapturedPosition).setStatus(1);
                // Rebinding all rows shows the ok icon and the red hint on the captured row.
                notifyDataSetChanged();
            } else if (resultCode != Activity.RESULT_CANCELED) {
                Toast.makeText(activity, "Tidak Bisa Mengambil Foto", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception ep) {
            // Any exception here, such as a null fileUri, is printed and the result is dropped.
            ep.printStackTrace();
        }
    }

    //output media
    private static File getOutputMediaFile(int type) {

        // Creates the folder on first use; if creation fails no file can be named.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // The name is IMG_ followed by the yyyyMMdd_HHmmss stamp of the current time and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    //dialog submit
    private void formSubmit() {
        // Confirmation dialog built on mContext, with the from_submit layout as its body.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.from_submit, null));
        builder.setIcon(R.mipmap.ic_launcher);

        builder.setTitle("Konfirmasi");
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The upload starts only from OK; "Tinjau Lagi" or a back press just
                        // closes the dialog.
                        new UploadRevisi().execute();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("Tinjau Lagi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.show();
    }


    //get Data Submit
    public void getData() {
       // With three positions in itemRevisi and two photos taken, the Snackbar reads "1 Berkas
       // Belum Anda Revisi"; with all three taken, the dialog opens.
       if (jum_pilih_foto == itemRevisi.size()){
           formSubmit();
       }else
           Snackbar.make(
                   viewHolder,
                   String.valueOf(itemRevisi.size() - jum_pilih_foto) + " Berkas Belum Anda Revisi ",
                   Snackbar.LENGTH_LONG)
                   .setAction("action", null).show();
    }

    //upload revisi
    private class UploadRevisi extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the main thread here and dismissed in onPostExecute.
            progres = new ProgressDialog(mContext);
            progres.setMessage("Upload Berkas Revisi....");
            progres.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progres.setIndeterminate(true);
            progres.setProgress(0);
            progres.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Receives the percentage published by the transfer listener.
            progres.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread; the returned string goes to onPostExecute.
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
            // 0 until this upload gets an answer, whatever an earlier one got
            statusCode = 0;

            HttpClient httpClient = new DefaultHttpClient();
            // POSTs to BASE_URL plus "SimpanRevisi", with the stored token as the whole
            // Authorization header value.
            HttpPost httpPost = new HttpPost(ApiClient.BASE_URL + "SimpanRevisi");
            httpPost.setHeader("Authorization",token);
            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Percent of bytes sent so far, e.g. 50,000 of 200,000 gives 25.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                List<File> uploadFile = new ArrayList<>();
                ResizeImage image = new ResizeImage(mContext);
                for (int i = 0; i < itemRevisi.size(); i++) {
                    // The stored path is parsed as a Uri and turned back into a file path by
                    // ResizeImage, then saveBitmapToFile with 70 produces the file that is
                    // attached.
                    uriGambar = Uri.parse(revisiList.get(itemRevisi.get(i)).getUrlBerkas());
                    uploadFile.add(new File(image.getRealPathFromURI(uriGambar)));
                    // For itemRevisi [0, 2], row 0 fills berkas_baru0, berkas_id0 and berkas_lama0
                    // and row 2 fills the parts ending in 1; the suffix is the loop index, not the
                    // row position.
                    entity.addPart("nama_berkas[]", new StringBody(revisiList.get(itemRevisi.get(i)).getNamaBerkas()));
                    entity.addPart("berkas_baru" + i, new FileBody(image.saveBitmapToFile(uploadFile.get(i),70)));
                    entity.addPart("berkas_id" + i, new StringBody(revisiList.get(itemRevisi.get(i)).getIdBerkas()));
                    entity.addPart("berkas_lama" + i, new StringBody(revisiList.get(itemRevisi.get(i)).getBerkasLama()));
                    totalSize += uploadFile.get(i).length();

                }

                // pengurusan_id comes from the first row, so revisiList must not be empty.
                entity.addPart("pengurusan_id", new StringBody(revisiList.get(0).getPengurusanId()));

                // Progress is measured against the length of the whole multipart body.
                totalSize = entity.getContentLength();
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                HttpEntity r_entity = response.getEntity();
                statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 reply's body is read; any other status is kept in statusCode for
                // onPostExecute to branch on.
                if (statusCode == 200) {
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + response;
                }

            } catch (ClientProtocolException e) {
                // A failed send returns the exception text, and statusCode stays 0 when no
                // response arrived.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            // The connection manager is shut down after both the success and the exception paths.
            httpClient.getConnectionManager().shutdown();

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            // The server response is logged at error level whatever the outcome.
            Log.e("ASYNTAX ERROR", "Response from server: " + result);

            try {
                // A 200 goes to JSON handling, 500 or 0 shows the no-response toast, and any other
                // code, such as 401 or 404, logs the user out.
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The reply must carry an integer "success" and a string "msg"; if either
                        // is missing, the error is only logged and no toast appears.
                        int status = json.getInt("success");
                        String msg = json.getString("msg");

                        if (status == 1){
                            Toast.makeText(mContext,msg, Toast.LENGTH_LONG).show();
                            Intent i = new Intent(mContext, MainActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is
                            // not an Activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(i);
                        } else
                            Toast.makeText(mContext,msg, Toast.LENGTH_LONG).show();
                    } catch (Exception ep) {
                        Log.e("error json", ep.toString());
                    }
                } else if (statusCode == 500 || statusCode == 0) {
                    // 0: no answer came (no connection, or the files could not be sent)
                    Toast.makeText(mContext, "server tidak merespon", Toast.LENGTH_LONG).show();
                } else
                    session.logoutUser();
                super.onPostExecute(result);
                // The progress dialog is closed only after the reply has been handled.
                if (progres != null) {
                    progres.dismiss();
                }
            } catch (Exception h) {
            }
        }

    }
}
