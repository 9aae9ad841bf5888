package com.oblanor.android.microloan.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblanor.android.microloan.AppState;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONArray;

/**
 * The HTTP layer under api.ApiClient: one loopj client per process with a persistent cookie
 * store (the login session is the cookie login_sess), shared with the WebView pages. Paths are
 * relative to AppState.getApiUrl(), which ends in "/".
 */
public class ApiClient {
    /**
     * The API base URL as last set; AppState.setApiUrl keeps it current.
     */
    public static String baseUrl = AppState.DEFAULT_API_URL;

    private static ApiClient instance;

    private final AsyncHttpClient client = new AsyncHttpClient() {
        // loopj hands every request one shared context, where each request also puts its connection;
        // two requests at once could then run on the other's closed connection and fail. Each
        // request writes to a context of its own that still reads the cookie store from the shared one.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };
    private final PersistentCookieStore cookieStore;

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    private ApiClient(Context context) {
        cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        baseUrl = AppState.getInstance().getApiUrl();
    }

    private String start(String relPath, ResponseHandlerInterface handler) {
        if (handler instanceof com.oblanor.android.microloan.api.ApiClient.ResponseHandler) {
            ((com.oblanor.android.microloan.api.ApiClient.ResponseHandler) handler).startRequest(relPath);
        }
        return AppState.getInstance().getApiUrl() + relPath;
    }

    public void get(String relPath, RequestParams params, ResponseHandlerInterface handler) {
        client.get(start(relPath, handler), params, handler);
    }

    public void post(String relPath, RequestParams params, ResponseHandlerInterface handler) {
        client.post(start(relPath, handler), params, handler);
    }

    /**
     * Sends the array as a JSON body.
     */
    public void post(String relPath, JSONArray body, ResponseHandlerInterface handler) {
        client.post(null, start(relPath, handler),
                new StringEntity(body.toString(), "UTF-8"), "application/json", handler);
    }

    /**
     * Used only for termite/submit; the flag marks a slow call and changes nothing on the wire.
     */
    public void post(String relPath, RequestParams params, boolean slow, ResponseHandlerInterface handler) {
        post(relPath, params, handler);
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * Takes the cookies of a WebView "Cookie:" header ("a=b; c=d") into the store, for the API's
     * domain (AppState's apiHost, else the API URL's host).
     */
    public void saveCookies(Context context, String cookieHeader) {
        if (TextUtils.isEmpty(cookieHeader)) return;
        String domain = AppState.getInstance().getApiHost();
        if (TextUtils.isEmpty(domain)) {
            domain = Uri.parse(AppState.getInstance().getApiUrl()).getHost();
        }
        for (String pair : cookieHeader.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            cookie.setDomain(domain);
            cookie.setPath("/");
            cookieStore.addCookie(cookie);
        }
    }
}
