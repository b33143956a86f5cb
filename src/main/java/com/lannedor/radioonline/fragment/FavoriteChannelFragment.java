/*
 * Lists the favorite stations read from the local database through DatabaseHandler, all at once
 * with no paging. The list is reloaded when the view is created, on swipe-to-refresh, and when the
 * favorite-station broadcast arrives. The broadcast receiver is registered on the application
 * context in onResume and unregistered from it in onDestroy. Tapping a station hands it to
 * MainActivity's player.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.radioonline.R;
import com.lannedor.radioonline.activities.MainActivity;
import com.lannedor.radioonline.adapter.StationListAdapter;
import com.lannedor.radioonline.helper.DatabaseHandler;
import com.lannedor.radioonline.model.Station;
import com.lannedor.radioonline.utils.AppFunction;
import com.lannedor.radioonline.utils.Constants;
import com.lannedor.radioonline.utils.Debug;
import com.lannedor.radioonline.utils.RequestUrlConstant;
import com.lannedor.radioonline.utils.widget.LoadMoreListView;

import java.util.ArrayList;

public class FavoriteChannelFragment extends Fragment implements StationListAdapter.StationInterfaceClick, RequestUrlConstant {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView stationListView;
    /**
     * The adapter is given this same list, so it is cleared and refilled in place, never replaced,
     * and changes show after notifyDataSetChanged.
     */
    private ArrayList<Station> stationArrayList = new ArrayList<>();
    private StationListAdapter stationListAdapter;
    private ProgressBar stationProgressBar;
    private LinearLayout emptyLayout;

    @Override
    public void onResume() {
        super.onResume();
        Debug.e("FavoriteChannelFragment", "onResume");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_BROADCAST_FAVORITE_STATION);
        getActivity().getApplicationContext().registerReceiver(mFavoriteReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_channel, container, false);
        initViews(view);
        getFavoritesStations(false);
        return view;
    }

    private void initViews(View view) {
        stationListView = view.findViewById(R.id.listView_station);
        // Refresh Layout
        mSwipeRefreshLayout = view.findViewById(R.id.station_swipe_refresh);
        stationProgressBar = view.findViewById(R.id.progressBar_station);
        emptyLayout = view.findViewById(R.id.ln_empty_list);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getFavoritesStations(true);
            }
        });


        // nothing more to load, favorites are shown in full
        stationListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Notify adapter that data update is complete
                stationListView.onLoadMoreComplete();
            }
        });

        // setting list adapter
        stationListAdapter = new StationListAdapter(getActivity(), stationArrayList, this);
        stationListView.setAdapter(stationListAdapter);
    }

    /**
     * Loads the favorite stations from the local database into the list
     */
    private void getFavoritesStations(Boolean isRefreshList) {
        stationArrayList.clear();
        if (!isRefreshList) {
            stationProgressBar.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        DatabaseHandler db = new DatabaseHandler(getActivity());

        // Get all station rows and add that to station arraylist
        stationArrayList.addAll(db.getAllFavoriteStations());
        stationListAdapter.notifyDataSetChanged();

        if (isRefreshList) {
            mSwipeRefreshLayout.setRefreshing(false);
            // Both paths end by choosing between list and empty layout from the new count, so zero
            // favorites shows the empty layout.
            AppFunction.showEmptyLayout(stationArrayList.size(), stationListView, emptyLayout);
        } else {
            stationProgressBar.setVisibility(View.GONE);
            AppFunction.showEmptyLayout(stationArrayList.size(), stationListView, emptyLayout);
        }
    }

    private BroadcastReceiver mFavoriteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Extract data included in the Intent
            String action = intent.getAction();
            Debug.e("mFavoriteReceiver", "Action : " + action);
            if (action == null) {
                return;
            }
            if (action.equals(Constants.ACTION_BROADCAST_FAVORITE_STATION)) {
                // A favorite change reloads through the progress bar path, not the swipe spinner.
                getFavoritesStations(false);
            }

        }
    };

    @Override
    public void openStation(Station station) {
        ((MainActivity) getActivity()).openPlayerStation(station);
    }

    @Override
    public void openStationInfo() {

    }

    @Override
    public void onDestroy() {
        // Unregistered from the application context, the same one used in onResume; another
        // context would not find the receiver.
        getActivity().getApplicationContext().unregisterReceiver(mFavoriteReceiver);
        super.onDestroy();
    }
}
