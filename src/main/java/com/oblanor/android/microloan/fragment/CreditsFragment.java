/*
 * Shows either the user panel or the not-logged-in panel, based on the shared session, each time
 * the fragment starts. onStart calls updateUserView, which fills the name, the identity number
 * formatted through CardNumberFormatter and the phone number. It reloads the avatar bitmap only
 * when the session's photo path differs from the last one used. When the icon has not been laid
 * out yet, the load waits for the first layout pass. Every bound click goes to onItemClick, which
 * maps the view id to a ClickTarget and passes it to the inherited delegate.
 */
package com.oblanor.android.microloan.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.BitmapUtils;
import com.oblanor.android.microloan.Util.CardNumberFormatter;
import com.oblanor.android.microloan.model.ApplicationDetail;

import java.io.File;
import java.io.FileNotFoundException;

public class CreditsFragment extends BaseFragment<CreditsFragment.ItemClickListener> {

    @Bind(R.id.user_icon)
    ImageView mUserIcon;
    @Bind(R.id.userNameTextView)
    TextView userNameTextView;
    @Bind(R.id.userIdentityTextView)
    TextView userIdentityTextView;
    @Bind(R.id.userCellphoneTextView)
    TextView userCellphoneTextView;

    @Bind(R.id.tv_version)
    TextView mVersion;
    @Bind(R.id.ll_not_login)
    View userNotLoginLayout;
    @Bind(R.id.userLinearLayout)
    View userLinearLayout;
    /**
     * Holds the photo path last used for the avatar. It starts as null, so the first non-empty
     * session path always triggers a load.
     */
    private String avatarPath;

    private void updateUserView() {
        // The user is read before the login check. When logged in with a null user, name, identity
        // and avatar keep their old content, while the phone and the panel visibility still
        // update.
        ApplicationDetail user = session.getApplicationDetail();
        if (session.isLoggedIn()) {
            if (user != null) {
                userNameTextView.setText(user.getName());
                if (!TextUtils.isEmpty(user.getIdentityId())) {
                    // Only an 18-character identity number is formatted and shown. For example, a
                    // 15-character number leaves whatever text the view already had.
                    if (user.getIdentityId().length() == 18) {
                        userIdentityTextView.setText(CardNumberFormatter.formatIdentityNumber(user.getIdentityId()));
                    }
                }
                // The avatar reload is skipped while the stored photo path equals the cached avatarPath.
                if (!TextUtils.equals(session.getPhotoPath(), avatarPath)) {
                    avatarPath = session.getPhotoPath();
                    if (!TextUtils.isEmpty(avatarPath)) {
                        //将设置改到布局完毕的回调中
                        if (mUserIcon.getWidth() > 0) {
                            loadUserIcon();
                        } else {
                            mUserIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    loadUserIcon();
                                    // The listener removes itself after one call, so one deferred
                                    // registration leads to exactly one load.
                                    mUserIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            });
                        }
                    }
                }
            }
            String cellphone = session.getUserPhone();
            userCellphoneTextView.setText(cellphone);
            userLinearLayout.setVisibility(View.VISIBLE);
            userNotLoginLayout.setVisibility(View.GONE);
        } else {
            //未登录和登陆后切换的登陆界面
            userNotLoginLayout.setVisibility(View.VISIBLE);
            userLinearLayout.setVisibility(View.GONE);
        }

    }


    public static CreditsFragment newInstance() {
        return new CreditsFragment();
    }


    private void loadUserIcon() {
        try {
            // The width is passed for both dimensions, so the request is square. For example, an
            // icon 120 px wide asks for about 120x120.
            Bitmap bitmap = BitmapUtils.loadScaledBitmap(new File(avatarPath), mUserIcon.getWidth(), mUserIcon.getWidth());
            if (bitmap != null) {
                mUserIcon.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            // Clearing the stored path stops repeated attempts. On the next updateUserView, the
            // session path "" differs from avatarPath, so avatarPath becomes "" and the isEmpty
            // check skips loading. The icon keeps its current image.
            session.setPhotoPath("");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_credits;
    }

    /**
     * onItemClick produces every constant. ACCOUNT comes from two views, user_info and ll_account.
     */
    public enum ClickTarget {
        PERSONAL_INFO, ISP_INFO, FINANCE_INFO, LEND_CARD, CONTACT, DISCOUNT, HISTORY, ACCOUNT, LOGIN,PHOTO
    }

    public interface ItemClickListener {
        void onTargetClick(ClickTarget target);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mVersion is usable only after super.onCreateView has produced the view; setting it any
        // earlier would hit a null field.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mVersion.setText("v1.4.0");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing on every start means the panels follow login or logout and photo changes made
        // while the fragment was not visible.
        updateUserView();
    }


    @OnClick({R.id.btn_login, R.id.user_icon, R.id.user_info, R.id.ll_personal, R.id.ll_isp, R.id.ll_finance, R.id.ll_lend_card, R.id.ll_contact, R.id.ll_discount, R.id.ll_history, R.id.ll_account})
    public void onItemClick(View view) {
        // Every id listed in @OnClick has a case below, so a click on any bound view replaces this
        // null before the delegate is called.
        ClickTarget target = null;
        switch (view.getId()) {
            case R.id.btn_login:
                target = ClickTarget.LOGIN;
                break;
            case R.id.user_icon:
                target = ClickTarget.PHOTO;
                break;
            // The user info area and the account row lead to the same target.
            case R.id.user_info:
            case R.id.ll_account:
                target = ClickTarget.ACCOUNT;
                break;
            case R.id.ll_personal:
                target = ClickTarget.PERSONAL_INFO;
                break;
            case R.id.ll_isp:
                target = ClickTarget.ISP_INFO;
                break;
            case R.id.ll_finance:
                target = ClickTarget.FINANCE_INFO;
                break;
            case R.id.ll_lend_card:
                target = ClickTarget.LEND_CARD;
                break;
            case R.id.ll_contact:
                target = ClickTarget.CONTACT;
                break;
            case R.id.ll_discount:
                target = ClickTarget.DISCOUNT;
                break;
            case R.id.ll_history:
                target = ClickTarget.HISTORY;
                break;
        }
        delegate.onTargetClick(target);
    }


}
