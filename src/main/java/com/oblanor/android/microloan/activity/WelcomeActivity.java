/*
 * Two-page welcome pager shown on first boot, with a dot indicator that follows the selected page
 * and a button that leads into the app. Pressing the button loads the default product list into
 * AppState and then opens MainActivity, while the navigating flag blocks further requests until
 * one fails. WelcomePagerAdapter creates and caches one WelcomeFragment per page and passes the
 * page position as the "index" argument, from which each fragment picks its image.
 */
package com.oblanor.android.microloan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblanor.android.microloan.R;
import com.oblanor.android.microloan.Util.EventTracker;
import com.oblanor.android.microloan.model.RepaymentCalculator;

import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page whose dot is currently black, which onPageSelected turns white before marking the new
     * page.
     */
    private int currentPage;
    /**
     * One dot per page; the length must match the adapter's count of 2, because onPageSelected
     * indexes this array by page position.
     */
    private ImageView[] dots = new ImageView[2];

    /**
     * Set on a tap and cleared when the request fails, so at most one product request runs at a
     * time.
     */
    private boolean navigating = false;

    /**
     * Loads the default product list, stores it, then opens MainActivity and closes the welcome
     * screens. On error the base ToastCallback shows the message and hides the loading dialog, and
     * this screen stays open for another tap.
     */
    private void loadProductsAndOpenMain() {
        showLoading(true);
        api.getProductRange(new ToastCallback<List<RepaymentCalculator>>() {
            @Override
            public void onSuccess(List<RepaymentCalculator> result) {
                showLoading(false);
                appState.setLoanPlans(result);
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String msg, String errorCode, String errorField) {
                // The base call shows the toast and hides the dialog; clearing the flag lets the
                // next tap retry.
                super.onError(msg, errorCode, errorField);
                navigating = false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_go:
                // The tap is tracked every time, even when a pending request makes the tap do
                // nothing else.
                EventTracker.onEvent(this, tag, "确定");
                if (!navigating) {
                    loadProductsAndOpenMain();
                    navigating = true;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dots[0] = (ImageView) findViewById(R.id.iv_dot_0);
        dots[1] = (ImageView) findViewById(R.id.iv_dot_1);

        // ViewPager
        WelcomePagerAdapter pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());
        final ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        currentPage = 0;
        // Only the first page's dot is set here; the other keeps the image from the layout until a
        // page change.
        dots[currentPage].setImageResource(R.drawable.black_dot);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moving from page 0 to page 1 whitens dots[0], blackens dots[1] and sets
                // currentPage to 1.
                dots[currentPage].setImageResource(R.drawable.white_dot);
                dots[position].setImageResource(R.drawable.black_dot);
                currentPage = position;
            }
        });

        findViewById(R.id.bt_go).setOnClickListener(this);
    }

    /**
     * Public and static with a default constructor, so the fragment manager can recreate it; its
     * page index comes only from its arguments.
     */
    public static class WelcomeFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_welcome, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Bundle bundle = getArguments();
            int index = bundle.getInt("index");
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_picture);
            // Index 0 shows welcome_1, and any other index shows welcome_2.
            int imageId = index == 0 ? R.drawable.welcome_1 : R.drawable.welcome_2;
            imageView.setImageResource(imageId);
        }
    }

    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        /**
         * Caches each page's fragment, so repeated getItem calls for a position return the same
         * instance with its index argument already set.
         */
        private Fragment[] fragments = new Fragment[2];

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments[position] == null) {
                fragments[position] = new WelcomeFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                fragments[position].setArguments(bundle);
            }
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at 2, matching the fragments and dots arrays, which are indexed by page
            // position.
            return 2;
        }
    }
}
