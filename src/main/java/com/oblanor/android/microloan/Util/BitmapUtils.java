package com.oblanor.android.microloan.Util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Photo files for the ID photo and the H5 pages' file chooser, in the same /51jiuji folder as
 * ImageFileHelper.
 */
public class BitmapUtils {

    /**
     * Decodes with a power-of-two sample size, so the result is at least reqWidth x reqHeight
     * where the file allows. Null when the file is not an image.
     */
    public static Bitmap loadScaledBitmap(File file, int reqWidth, int reqHeight) throws FileNotFoundException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Keeps the aspect ratio and caps the longer side at maxSide.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / longer,
                bitmap.getHeight() * maxSide / longer, true);
    }

    /**
     * Shrinks the image until it fits maxKb as the JPEG (quality 50) that ImageFileHelper saves.
     */
    public static Bitmap resize(Bitmap bitmap, int maxKb) {
        while (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            if (out.size() <= maxKb * 1024) {
                break;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4 / 5, bitmap.getHeight() * 4 / 5, true);
        }
        return bitmap;
    }

    /**
     * External /51jiuji, or the same folder under the app's files dir when external storage is
     * not available. Callers create it.
     */
    public static String getStorageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath() + "/51jiuji";
        }
        return new File(AppContext.getFilesDir(), "51jiuji").getPath();
    }

    /**
     * A camera intent that writes the photo to a new file in the storage dir.
     */
    public static Intent createCameraIntent() {
        File photo = new File(getStorageDir(), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        return intent;
    }

    /**
     * The file the camera was asked to write, else the file behind the result's Uri.
     */
    public static String getPathFromResult(Context context, Intent cameraIntent, Intent data) {
        Uri uri = cameraIntent == null ? null : (Uri) cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (uri == null && data != null) {
            uri = data.getData();
        }
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }
}
