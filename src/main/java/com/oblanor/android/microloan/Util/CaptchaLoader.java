package com.oblanor.android.microloan.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.oblanor.android.microloan.http.ApiClient;

import cz.msebera.android.httpclient.Header;

/**
 * Loads the image captcha for a phone number (GET captcha?mobile=...) through http.ApiClient, so
 * the server's captcha session is the cookie that the later SMS request sends.
 */
public class CaptchaLoader {

    public static void loadCaptcha(final ImageView imageView, String phone) {
        RequestParams params = new RequestParams();
        params.put("mobile", phone);
        ApiClient.getInstance(imageView.getContext()).get("captcha", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                imageView.setImageBitmap(null);
            }
        });
    }
}
