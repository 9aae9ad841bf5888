package com.oblanor.android.microloan.activity.user;

import android.os.Bundle;

/**
 * Carrier (运营商信息) step: NewUserInfoActivity's H5 page "isp". Its JsBridge ends the step: the
 * next step opens (from 0), or the screen closes (from 1).
 */
public class IspInfoActivity extends NewUserInfoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("EXTRA_PAGE", "isp");
        super.onCreate(savedInstanceState);
    }
}
