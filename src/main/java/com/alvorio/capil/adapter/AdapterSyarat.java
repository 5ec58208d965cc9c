/*
 * Lists the required documents of a request and lets the user photograph each one with the camera
 * app. Tapping a row records its position and starts the camera with an output file under the
 * public Pictures folder. The camera result comes back to the host activity, which must hand it to
 * onActivityResult here; that method stores the file path on the row and raises the row counter
 * jum. getData moves on to the review screen with the rows only once jum has reached the row
 * count. The pending file Uri and row position are each held in a single field, so only one
 * capture can be pending at a time.
 */
package com.alvorio.capil.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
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
import com.alvorio.capil.activity.TinjauActivity;
import com.alvorio.capil.model.Syarat;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AdapterSyarat extends RecyclerView.Adapter<AdapterSyarat.MyViewHolder> {
    /**
     * Name of the folder under the public Pictures directory that holds the photos; it also serves
     * as the log tag.
     */
    private static final String IMAGE_DIRECTORY_NAME = "esmama";
    public static String encodedImageStr1;
    public static byte[] imageBytes;
    ArrayList<Bitmap> selectedImages = new ArrayList<Bitmap>();
    /**
     * Incremented on the first successful capture of each row. getData compares it with the row
     * count.
     */
    int jum = 0;
    /**
     * Root view of the most recently created row holder, set in MyViewHolder; getData shows its
     * Snackbar on it.
     */
    View viewHolder;
    MyViewHolder holderx;
    /**
     * Row whose photo is being taken, set by the tap listeners and read when the camera result
     * arrives.
     */
    int imageCapturedPosition;
    private Activity activity;
    private ArrayList<Syarat> syaratList;
    /**
     * Target file of the pending capture; onActivityResult reads its path back, so captureImage
     * must have set it first.
     */
    private Uri fileUri;
    private String lokasi_foto;

    public AdapterSyarat(Activity activity, ArrayList<Syarat> syarat) {
        this.activity = activity;
        syaratList = syarat;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_syarat, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Syarat syarat = syaratList.get(position);
        holder.judulSyarat.setText(syarat.getSyarat());
        // The model's bitmap shows first; the Glide load below replaces it when a photo path is
        // set.
        holder.imgSyarat.setImageBitmap(syarat.getBitmap());
        // The status icon marks whether this row already has a photo.
        if (syarat.getUriGambar() != null) {
            holder.status.setBackgroundResource(R.drawable.ic_ok);
        } else {
            holder.status.setBackgroundResource(R.drawable.ic_cancel);
        }

        holder.imgSyarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is fixed at bind time, and notifyDataSetChanged after each capture
                // rebinds every row, so the listeners get fresh positions.
                imageCapturedPosition = position;
                captureImage();
            }
        });

        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imageCapturedPosition = position;
                captureImage();
            }
        });

        // With no photo path, toString throws and the empty catch skips the load, so the row keeps
        // the bitmap set above.
        try {
            Glide.with(activity.getApplicationContext()).load(syarat.getUriGambar()
                    .toString()).into(holder.imgSyarat);
        } catch (Exception e) {

        }




    }

    @Override
    public int getItemCount() {
        return syaratList.size();
    }

    private void captureImage() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // start the image capture Intent
        fileUri = getOutputMediaFileUri(1);
        // Without a picture folder the camera has nowhere to write, so it is not started.
        if (fileUri == null) {
            Toast.makeText(activity.getApplicationContext(),
                    "gagal Mengambil Gambar", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // Request code 1 is the one onActivityResult checks, and the result is delivered to the
        // activity, not to this adapter.
        activity.startActivityForResult(intent, 1);
    }


    /** Null when the picture folder cannot be made. */
    public Uri getOutputMediaFileUri(int mediaTypeImage) {
        File file = getOutputMediaFile(mediaTypeImage);
        return file == null ? null : Uri.fromFile(file);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // if the result is capturing Image
            if (requestCode == 1) {

                if (resultCode == Activity.RESULT_OK) {

                    // successfully captured the image
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // First decode of the captured file at full size.
                    options.inSampleSize = 1;
                    Bitmap _bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);


                    try {
                        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                        // An inSampleSize of 8 keeps one pixel in eight along each side, so a
                        // 4000x3000 photo gives a 500x375 bitmap.
                        scaledOptions.inSampleSize = 8;
                        _bitmap = BitmapFactory.decodeFile(fileUri.getPath(), scaledOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A retaken row is counted once, so jum stays the number of rows with a photo.
                    if (syaratList.get(imageCapturedPosition).getUriGambar() == null) {
                        jum = jum + 1;
                    }
                    // Stores the local file path, not the Uri; onBindViewHolder and the review
                    // screen load the photo from this string.
                    syaratList.get(imageCapturedPosition).setUriGambar(fileUri.getPath());
                    // Rebinds all rows so this one shows its photo and the ok icon.
                    notifyDataSetChanged();
                    return;
                }
            }
            // Reached for any result other than a successful capture with code 1, including
            // results for other request codes.
            if (resultCode == Activity.RESULT_CANCELED) {

                // user cancelled Image capture
                Toast.makeText(activity,
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();

            } else {
                // failed to capture image
                Toast.makeText(activity,
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(),
                    "gagal Mengambil Gambar", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Builds, but does not create, a timestamped JPEG path in the photo folder, making the folder
     * first if needed. Returns null when the folder cannot be made or the type is not 1.
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");

        } else {
            return null;
        }

        return mediaFile;
    }

    public void getData(String jenis_pengurusan_id, String kategori_id, String status_id) {
        // jum counts rows with a photo, so reaching the row count means every row has one.
        if (jum >= getItemCount()) {
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), TinjauActivity.class);
            // The rows go to the review screen with their stored paths, together with the three
            // ids from the caller.
            intent.putExtra("data", syaratList);
            intent.putExtra("jenis_pengurusan_id", jenis_pengurusan_id);
            intent.putExtra("kategoriId", kategori_id);
            intent.putExtra("statusId", status_id);
            activity.startActivity(intent);
        } else {
            // Otherwise asks the user to fill every row, shown on the last created row view.
            Snackbar.make(viewHolder, R.string.jangan_kosong, Snackbar.LENGTH_LONG).setAction("action", null).show();
        }
    }


    /**
     * Finds the row widgets once for each inflated item_syarat view and records that view for
     * getData's Snackbar.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView judulSyarat;
        public TextView descSyarat;
        public ImageView imgSyarat;
        public Button status;
        public RelativeLayout body;

        public MyViewHolder(View itemView) {
            super(itemView);
            judulSyarat = itemView.findViewById(R.id.txt_title);
            descSyarat = itemView.findViewById(R.id.txt_deksripsi);
            imgSyarat = itemView.findViewById(R.id.img_berkas);
            status = itemView.findViewById(R.id.btn_status);
            body = itemView.findViewById(R.id.body);
            viewHolder = itemView;


        }

    }

}
