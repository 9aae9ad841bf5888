/*
 * Lets the user take an ID photo with the system camera, shrinks it off the main thread into a
 * file, shows it and uploads it. Tapping the image checks the lock state and the permissions, and
 * openCamera then starts a capture with request code 21. onActivityResult takes the returned
 * Bitmap and hands it to ImageCompressTask, which writes photoFile and enables submit. Submitting
 * uploads photoFile, and on success its path is stored in appState so onCreate can show the image
 * on a later visit.
 */
package com.oblanor.android.microloan.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.BitmapUtils;
import com.oblanor.android.microloan.Util.DialogUtils;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.Util.ImageFileHelper;

import java.io.File;
import java.io.FileNotFoundException;

public class IdentifyActivity extends UserBaseActivity {

    @Bind(R.id.identify_icon)
    ImageView identityImageView;
    @Bind(R.id.identify_confirm_btn)
    Button mSubmitBtn;
    /**
     * Null until ImageCompressTask saves a photo; it is written on the worker thread and read by
     * the click handler and the upload.
     */
    File photoFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_identify;
    }

    @OnClick({R.id.identify_icon, R.id.identify_confirm_btn})
    public void handleClick(View view) {

        switch (view.getId()) {
            case R.id.identify_icon://拍照
                // While info is locked, the camera is never opened; only the dialog is shown.
                if (appState.isInfoLocked()){
                    EventTracker.onEvent(this, tag, "拍照(有申请进行中)");
                    DialogUtils.showUserInfoLockedDialog(this);
                    return;
                }
                EventTracker.onEvent(this, tag, "拍照");
                // When permissions are missing, the request is sent and the camera is opened later
                // from onRequestPermissionsResult instead.
                if (checkCameraPermissions())
                    openCamera();
                break;
            case R.id.identify_confirm_btn://提交
                // A missing or non-regular file gives a toast instead of an upload.
                if (photoFile != null && photoFile.exists() && photoFile.isFile()) {
                    EventTracker.onEvent(this, tag, "提交图片");
                    uploadPhoto();
                } else {
                    Toast.makeText(IdentifyActivity.this, "请先拍照再上传", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private boolean checkCameraPermissions() {
        // Both camera and fine location are needed; if either is missing, both are requested with
        // code 1, which onRequestPermissionsResult matches.
        if (!hasPermission(Manifest.permission.CAMERA) || !hasPermission(Manifest.permission
                .ACCESS_FINE_LOCATION)) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return false;
        }
        return true;
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 21 is the value onActivityResult checks. No output location is given, so
        // the image comes back inside the result intent.
        startActivityForResult(intent, 21);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 21 && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The image is read from the "data" extra; a missing or non-Bitmap value is
                    // ignored silently.
                    Object photo = extras.get("data");
                    if (photo != null && photo instanceof Bitmap) {
                        new ImageCompressTask().execute((Bitmap) photo);
                    }
                }
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground on a worker
     * thread, so the file writing stays off the UI thread.
     */
    private class ImageCompressTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return compressImage(params);
        }

        protected Bitmap compressImage(Bitmap[] params) {
            //缩小图片尺寸
            Bitmap resized = BitmapUtils.scaleDown(params[0], 2048);
            resized = BitmapUtils.resize(resized, 300);
            // If saveBitmap gives null, photoFile stays null and a later submit only shows the
            // toast.
            photoFile = ImageFileHelper.saveBitmap(resized);
            if (photoFile != null && photoFile.exists()) {
                Log.d(tag, "file size:" + photoFile.length());
                Log.d(tag, "image size w=" + resized.getWidth() + " h=" + resized.getHeight());
            }
            return resized;
        }

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onImageReady(bitmap);
        }

        protected void onImageReady(Bitmap bitmap) {
            identityImageView.setImageBitmap(bitmap);
            // Submit is enabled without checking photoFile; the click handler checks the file
            // again before uploading.
            mSubmitBtn.setEnabled(true);
            showLoading(false);
        }

    }


    private void uploadPhoto() {
        if (photoFile != null && photoFile.exists()) {
            showLoading(true);
            try {
                api.uploadIdPhoto(photoFile, new ToastCallback<String>() {
                    @Override
                    public void onSuccess(String o) {
                        showLoading(false);
                        // Disabling submit stops a repeat upload of the same photo until
                        // onImageReady re-enables it for a new one.
                        mSubmitBtn.setEnabled(false);
                        // The stored path is what onCreate reads to redisplay the photo.
                        appState.setPhotoPath(photoFile.getAbsolutePath());
                        Toast.makeText(IdentifyActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        // The apply-step refresh runs only when from is 0.
                        if (from == 0) {
                            refreshApplyStep();
                        }
                    }

                    @Override
                    public void onError(String msg, String errorCode, String errorField) {
                        super.onError(msg, errorCode, errorField);
                        showLoading(false);
                        Toast.makeText(IdentifyActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showLoading(false);
                Toast.makeText(this, "文件未找到，请重写选择照片", Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(IdentifyActivity.this, "请先拍照", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Submit starts disabled; a photo restored from the stored path does not enable it, only a
        // fresh capture does.
        mSubmitBtn.setEnabled(false);
        final String path = appState.getPhotoPath();
        if (!TextUtils.isEmpty(path)) {
            // Loading waits for layout because the view's width is 0 before it is measured.
            identityImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        // The width is passed for both bounds, so the stored image is fitted into
                        // a square as wide as the view.
                        Bitmap bitmap = BitmapUtils.loadScaledBitmap(new File(path), identityImageView
                                .getWidth(), identityImageView.getWidth());
                        if (bitmap != null)
                            identityImageView.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The listener removes itself after the first layout, even if loading threw,
                    // so the image loads once.
                    identityImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which is CAMERA since it was listed first; the
                // location result is not examined.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openCamera();
                break;
        }
    }
}
