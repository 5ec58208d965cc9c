package com.alvorio.capil.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes photos small enough to upload: the longer side at most 1024 px, saved as JPEG in the
 * cache directory.
 */
public class ResizeImage {

    private static final int MAX_SIDE = 1024;

    private Context context;

    public ResizeImage(Context context) {
        this.context = context;
    }

    /**
     * The file path behind a content: uri (the MediaStore DATA column); for any other uri, such as
     * a plain path or a file: uri, its path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        if ("content".equals(contentUri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return contentUri.getPath();
    }

    /**
     * Writes a copy of the image, its longer side scaled down to at most 1024 px, as a JPEG of the
     * given quality (0-100) into the cache directory under the same file name, and returns it.
     * Returns the original file when it cannot be read or written.
     */
    public File saveBitmapToFile(File file, int quality) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);

            // largest power of two that keeps the longer side at 1024 px or more
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            int sampleSize = 1;
            while (longer / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                return file;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int side = Math.max(width, height);
            if (side > MAX_SIDE) {
                float ratio = MAX_SIDE / (float) side;
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(width * ratio)),
                        Math.max(1, Math.round(height * ratio)), true);
            }

            File result = new File(context.getCacheDir(), file.getName());
            FileOutputStream out = new FileOutputStream(result);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
            } finally {
                out.close();
            }
            return result;
        } catch (Exception e) {
            return file;
        }
    }
}
