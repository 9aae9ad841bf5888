package com.oblanor.android.microloan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.k;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.oblanor.android.microloan.AppState;
import com.oblanor.android.microloan.activity.BaseActivity;
import com.oblanor.android.microloan.api.ApiClient;

/**
 * Base class for the app's fragments. It inflates getLayoutId(), binds ButterKnife views, logs
 * each lifecycle call under LIFE_CYCLE, and obtains the shared ApiClient and AppState. T is the
 * type the host is stored as in delegate.
 */
public abstract class BaseFragment<T> extends k {

    protected final String logTag = "LIFE_CYCLE";
    protected T delegate;
    protected final String className = getClass().getSimpleName();
    protected BaseActivity activity;
    protected ApiClient loanApi;
    protected AppState session;

    private void logLifecycle(String method) {
        Log.i(logTag, "[Fragment]" + className +" --> "+ method);
    }

    protected abstract int getLayoutId();

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        super.a(inflater, container, bundle);
        // attachToRoot is false, so the caller adds the returned view to container.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {

        super.a(requestCode, resultCode, data);
        logLifecycle("onActivityResult");

    }

    @Override
    public void a(Context context) {

        super.a(context);

        logLifecycle("onAttach");

        // The host must be a BaseActivity. The check runs before the casts so the message names
        // this fragment.
        if (!(context instanceof BaseActivity)) {
            throw new ClassCastException("activity must extends BaseActivity of " + className);
        }

        try {
            this.activity = (BaseActivity) context;
            this.delegate = (T) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("activity must implements delegate of " + className);
        }

    }

    @Override
    public void a(Bundle savedInstanceState) {

        super.a(savedInstanceState);
        c(true);
        logLifecycle("onCreate");
        // loanApi and session are set only here, so subclass code using them must run after this
        // call.
        loanApi = ApiClient.getInstance();
        session = AppState.getInstance();

    }

    @Override
    public void a(Menu menu) {

        super.a(menu);
        logLifecycle("onPrepareOptionsMenu");
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {

        // Clearing first makes this fragment's menu start empty instead of adding to items already
        // present.
        menu.clear();
        super.a(menu, inflater);
        logLifecycle("onCreateOptionsMenu");
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {

        super.a(view, savedInstanceState);
        logLifecycle("onViewCreated");
    }
    protected void startActivity(Class c) {
        a(new Intent(j(), c));
    }
    /**
     * Does nothing while delegate is null or not a BaseActivity.
     */
    public void showProgress(boolean showLoading) {

        if (delegate != null && delegate instanceof BaseActivity) {

            ((BaseActivity) delegate).showLoading(showLoading);

        }

    }

    @Override
    public void d() {

        logLifecycle("onDetach");
        super.d();
    }

    @Override
    public void d(Bundle savedInstanceState) {

        super.d(savedInstanceState);
        logLifecycle("onActivityCreated");

    }

    @Override
    public void e() {

        super.e();
        logLifecycle("onStart");

    }

    @Override
    public void e(Bundle outState) {

        super.e(outState);
        logLifecycle("onSaveInstanceState");

    }

    @Override
    public void f() {

        super.f();
        logLifecycle("onStop");
    }

    @Override
    public void g() {

        logLifecycle("onDestroyView");
        super.g();
    }

    @Override
    public void q() {

        super.q();
        logLifecycle("onResume");

    }

    @Override
    public void r() {

        super.r();
        logLifecycle("onPause");

    }

    @Override
    public void s() {

        super.s();
        logLifecycle("onDestroy");

    }

    @Override
    public String toString() {

        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    }

}
