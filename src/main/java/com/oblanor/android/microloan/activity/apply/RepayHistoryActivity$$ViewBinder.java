/*
 * Connects RepayHistoryActivity to its layout through ButterKnife: bind looks up the required
 * list_repayments view in source, casts it and stores it in mList, and unbind clears that field
 * back to null.
 */
package com.oblanor.android.microloan.activity.apply;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.oblanor.android.microloan.R;

public class RepayHistoryActivity$$ViewBinder<T extends RepayHistoryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list_repayments, "field 'mList'");
        target.mList = finder.castView(view, R.id.list_repayments, "field 'mList'");
    }

    @Override
    public void unbind(final T target) {
        target.mList = null;
    }
}
