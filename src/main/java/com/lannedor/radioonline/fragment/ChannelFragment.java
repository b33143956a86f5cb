/*
 * Hosts three tabs (All, Styles, Favorites) in a ViewPager with a TabLayout, and a banner ad view
 * below them. The banner is loaded only when AdMob is enabled in Constants and the stored ads-free
 * flag is false; otherwise it is hidden. A receiver listening for the ads-removed broadcast hides
 * the banner; it is registered in onResume and unregistered in onDestroy.
 */
package com.lannedor.radioonline.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.adapter.ViewPagerAdapter;
import com.lannedor.radioonline.utils.Constants;
import com.lannedor.radioonline.utils.Debug;
import com.lannedor.radioonline.utils.PreferencesManager;

public class ChannelFragment extends Fragment {

    /**
     * Assigned in loadBannerAds on both branches, so the receiver can hide it whenever it has been
     * created.
     */
    private AdView mAdView;

    @Override
    public void onResume() {
        super.onResume();
        Debug.e("ChannelFragment", "onResume");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_BROADCAST_ADS_REMOVED);
        // Registered on the application context, so the matching unregister in onDestroy must use
        // that same context. It stays registered while paused, so a purchase that completes while
        // another screen is on top still hides the banner.
        getActivity().getApplicationContext().registerReceiver(removeAdsReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getApplicationContext().unregisterReceiver(removeAdsReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = view.findViewById(R.id.result_tabs);
        // Must follow setupViewPager, so the pager already has its adapter when the tabs are built
        // from it.
        tabLayout.setupWithViewPager(viewPager);
        loadBannerAds(view);
        return view;
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new AllChannelFragment(), "All");
        adapter.addFragment(new CategoryChannelFragment(), "Styles");
        adapter.addFragment(new FavoriteChannelFragment(), "Favorites");
        // With three pages and a limit of 3, every page stays created, so switching tabs keeps,
        // for example, the open station list on the Styles tab.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    private BroadcastReceiver removeAdsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Extract data included in the Intent
            String action = intent.getAction();
            Debug.e("removeAdsReceiver", "Action : " + action);
            if (action == null) {
                return;
            }
            if (action.equals(Constants.ACTION_BROADCAST_ADS_REMOVED)) {
                // Hides the banner at once, without waiting for the view to be recreated and
                // loadBannerAds to read the stored flag.
                mAdView.setVisibility(View.GONE);
            }

        }
    };

    private void loadBannerAds(View view) {
        if (Constants.isAdMobEnabled && !PreferencesManager.getStoredAdsFree(getActivity())) {
            mAdView = view.findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("A1C9A331D0CB3546BCA9AC62A70943BC").build();
            mAdView.loadAd(adRequest);
        } else {
            // The view is still looked up when ads are off, so the field is set and the banner
            // space stays hidden.
            mAdView = view.findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }


    }
}
