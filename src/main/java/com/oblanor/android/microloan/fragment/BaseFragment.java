/*
 * Base for the app's fragments: onCreateView inflates the layout a subclass names in getLayoutId
 * and binds ButterKnife fields to it, onAttach requires the host to be a BaseActivity and keeps it
 * both as activity and as the delegate of type T, and onCreate fetches the shared ApiClient and
 * AppState so subclasses can use loanApi and session while building their views. Every lifecycle
 * callback also writes a line under the LIFE_CYCLE tag naming the concrete class, and showProgress
 * lets subclasses drive the host's loading indicator.
 */
package com.oblanor.android.microloan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public abstract class BaseFragment<T> extends Fragment {

    protected final String logTag = "LIFE_CYCLE";
    protected T delegate;
    /**
     * getClass() gives the runtime subclass, so this holds a name such as LoanFragment rather than
     * BaseFragment, and it appears in log lines and exception messages.
     */
    protected final String className = getClass().getSimpleName();
    protected BaseActivity activity;
    protected ApiClient loanApi;
    protected AppState session;

    private void logLifecycle(String method) {
        Log.i(logTag, "[Fragment]" + className +" --> "+ method);
    }

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        super.onCreateView(inflater, container, bundle);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        logLifecycle("onActivityResult");

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        logLifecycle("onAttach");

        // A host that is not a BaseActivity fails here, before any field is assigned.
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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        logLifecycle("onCreate");
        // Fetched in onCreate, which runs before onCreateView, so subclasses can already read
        // session and loanApi while building their views.
        loanApi = ApiClient.requireInstance();
        session = AppState.getInstance();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        logLifecycle("onPrepareOptionsMenu");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops every item the menu holds at this point, so only items added after
        // this call remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        logLifecycle("onCreateOptionsMenu");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        logLifecycle("onViewCreated");
    }
    /**
     * Builds an explicit Intent from the host activity to the given class.
     */
    protected void startActivity(Class c) {
        startActivity(new Intent(getActivity(), c));
    }
    /**
     * Does nothing when delegate is null, as before onAttach, or when it is not a BaseActivity.
     */
    public void showProgress(boolean showLoading) {

        if (delegate != null && delegate instanceof BaseActivity) {

            ((BaseActivity) delegate).showLoading(showLoading);

        }

    }

    @Override
    public void onDetach() {

        logLifecycle("onDetach");
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        logLifecycle("onActivityCreated");

    }

    @Override
    public void onStart() {

        super.onStart();
        logLifecycle("onStart");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        logLifecycle("onSaveInstanceState");

    }

    @Override
    public void onStop() {

        super.onStop();
        logLifecycle("onStop");
    }

    @Override
    public void onDestroyView() {

        logLifecycle("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();
        logLifecycle("onResume");

    }

    @Override
    public void onPause() {

        super.onPause();
        logLifecycle("onPause");

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        logLifecycle("onDestroy");

    }

    @Override
    public String toString() {

        // Same shape as Object.toString but with the simple class name, e.g.
        // LoanFragment@1b6d3586.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    }

}
