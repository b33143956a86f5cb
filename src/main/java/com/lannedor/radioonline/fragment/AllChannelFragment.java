/*
 * Shows all stations as a paged list: each page comes from one Volley CacheRequest, and its
 * results are appended to a list the StationListAdapter reads directly. Three triggers start a
 * request: the first load from onCreateView, a swipe refresh that goes back to page 1, and
 * load-more at the end of the list, which advances page while isMore holds. The state they share
 * is page, isMore and the list. Each request captures its own page number, so its callbacks can
 * spot a reply that a refresh has overtaken. Success and error both settle whichever indicator
 * began the request: the progress bar, the swipe spinner or the load-more footer.
 */
package com.lannedor.radioonline.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lannedor.radioonline.AppController;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.activities.MainActivity;
import com.lannedor.radioonline.adapter.StationListAdapter;
import com.lannedor.radioonline.model.Station;
import com.lannedor.radioonline.utils.AppFunction;
import com.lannedor.radioonline.utils.CacheRequest;
import com.lannedor.radioonline.utils.Constants;
import com.lannedor.radioonline.utils.JsonParser;
import com.lannedor.radioonline.utils.RequestUrlConstant;
import com.lannedor.radioonline.utils.widget.LoadMoreListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request names used below, such as key, limit, url_station_genre and STATUS_200, are not
 * declared here and resolve through the implemented RequestUrlConstant.
 */
public class AllChannelFragment extends Fragment implements StationListAdapter.StationInterfaceClick,
        RequestUrlConstant {

    /**
     * Handed to the adapter as the same instance. It is only cleared or appended to, never
     * replaced, so the adapter keeps seeing it.
     */
    private ArrayList<Station> stationArrayList = new ArrayList<>();
    private StationListAdapter stationListAdapter;
    private LoadMoreListView stationListView;
    private ProgressBar stationProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout emptyLayout;

    /**
     * Set to false once a page comes back empty, and back to true by a refresh.
     */
    private Boolean isMore = true;
    /**
     * Number of the last page asked for, starting at 1. A failed later page is stepped back so
     * that the next load-more asks for it again.
     */
    private int page = 1;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_channel,
                container, false);
        initViews(rootView);
        // The first load passes false, so it uses the full-screen progress bar rather than the
        // swipe spinner.
        getAllStationRequest(false);
        return rootView;
    }

    private void initViews(View rootView) {
        stationListView = rootView.findViewById(R.id.listView_station);
        mSwipeRefreshLayout = rootView.findViewById(R.id.station_swipe_refresh);
        stationProgressBar = rootView.findViewById(R.id.progressBar_station);
        emptyLayout = rootView.findViewById(R.id.ln_empty_list);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the response clear the list before adding, and the
                // pages after it can be loaded again.
                page = 1;
                isMore = true;
                getAllStationRequest(true);
            }
        });

        stationListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After an empty page no request goes out; the footer is just closed until a
                // refresh sets isMore again.
                if (isMore) {
                    page++;
                    getAllStationRequest(false);
                } else {
                    stationListView.onLoadMoreComplete();
                }
            }
        });

        // getActivity() supplies the context the adapter inflates rows with.
        stationListAdapter = new StationListAdapter(getActivity(), stationArrayList, this);
        stationListView.setAdapter(stationListAdapter);
    }

    /**
     * Request get all station
     */
    private void getAllStationRequest(Boolean isRefresh) {
        // Creating volley request obj
        HashMap<String, String> params = new HashMap<>();
        // genre_id, mt and type are sent with the same values for every page; only limit changes
        // with page.
        params.put(key, api_key);
        params.put(genre_id, "0");
        params.put(mt, "audio/mpeg");
        params.put(type, "json");
        // limit is sent as the offset from AppFunction.getOffset(page), then a comma, then the
        // page size Constants.limit.
        params.put(limit, AppFunction.getOffset(page) + "," + Constants.limit);
        // Captured per request, because page may change before the reply arrives, through a
        // refresh or another load-more.
        final int requestPage = page;
        // A refresh already shows the swipe spinner and later pages show the load-more footer.
        // Only a plain first-page load shows the progress bar and hides the empty layout.
        if (!isRefresh) {
            if (page == 1) {
                stationProgressBar.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }

        CacheRequest getRequest = new CacheRequest(Request.Method.GET,
                AppFunction.getUrlGET(url_station_genre, params),
                new Response.Listener<NetworkResponse>() {

                    @Override
                    public void onResponse(NetworkResponse response) {
                        // A later page asked for before a refresh went back to page 1 is dropped;
                        // it only ends the list's load-more state.
                        if (requestPage > page) {
                            stationListView.onLoadMoreComplete();
                            return;
                        }

                        try {
                            String jsonString = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers));
                            try {
                                // The reply is expected as response.statusCode plus
                                // response.data.stationlist.station; any missing key throws
                                // JSONException.
                                JSONObject objectRes = new JSONObject(jsonString)
                                        .getJSONObject("response");
                                int statusCode = objectRes.getInt("statusCode");
                                // Any other status code is handled as malformed JSON below.
                                if (statusCode == STATUS_200) {
                                    JSONObject dataObj = objectRes.getJSONObject("data");
                                    List<Station> stationTempList = JsonParser.getStationList(dataObj
                                            .getJSONObject("stationlist").getJSONArray("station"));
                                    // Checked when the reply arrives, so after a refresh has reset
                                    // page to 1, the old rows are cleared before the new first
                                    // page is added.
                                    if (page == 1) {
                                        stationArrayList.clear();
                                    }
                                    // An empty page ends paging: isMore turns false, and later
                                    // load-more calls only close the footer.
                                    if (stationTempList.size() > 0) {
                                        stationArrayList.addAll(stationTempList);
                                        stationListAdapter.notifyDataSetChanged();
                                    } else {
                                        isMore = false;
                                    }

                                    // A refresh reply stops the swipe spinner and a first-page
                                    // reply hides the progress bar; both then let
                                    // AppFunction.showEmptyLayout choose between the list and the
                                    // empty view by list size. Later pages only close the footer.
                                    if (isRefresh) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        AppFunction.showEmptyLayout(stationArrayList.size(),
                                                stationListView, emptyLayout);
                                    } else {
                                        if (page == 1) {
                                            stationProgressBar.setVisibility(View.GONE);
                                            AppFunction.showEmptyLayout(stationArrayList.size(),
                                                    stationListView, emptyLayout);
                                        } else {
                                            stationListView.onLoadMoreComplete();
                                        }
                                    }
                                } else {
                                    throw new JSONException("statusCode " + statusCode);
                                }
                            } catch (JSONException e) {
                                // On malformed JSON, the spinner and the swipe indicator are
                                // hidden, a later page ends its load-more state and is asked for
                                // again, and the current list size decides whether the empty
                                // layout shows.
                                e.printStackTrace();
                                stationProgressBar.setVisibility(View.GONE);
                                mSwipeRefreshLayout.setRefreshing(false);
                                if (page > 1) {
                                    page = page - 1;
                                    stationListView.onLoadMoreComplete();
                                }
                                AppFunction.showEmptyLayout(stationArrayList.size(),
                                        stationListView, emptyLayout);
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A fragment that has left its activity has nothing left to show.
                if (getActivity() == null) {
                    return;
                }
                // The error text comes from AppFunction.getErrorRequest, and it is shown even when
                // the reply is then dropped as overtaken.
                Toast.makeText(getActivity(), AppFunction.getErrorRequest(error, getActivity()),
                        Toast.LENGTH_LONG).show();
                // As above, a later page asked for before a refresh only ends the load-more state.
                if (requestPage > page) {
                    stationListView.onLoadMoreComplete();
                    return;
                }
                // A failure settles the same indicator a success would. A failed first page keeps
                // page at 1. A failed later page steps back: if page 3 fails, page becomes 2 and
                // the next load-more asks for 3 again.
                if (isRefresh) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    AppFunction.showEmptyLayout(stationArrayList.size(),
                            stationListView, emptyLayout);
                } else {
                    if (page == 1) {
                        stationProgressBar.setVisibility(View.GONE);
                        AppFunction.showEmptyLayout(stationArrayList.size(),
                                stationListView, emptyLayout);
                    } else {
                        page = page - 1;
                        stationListView.onLoadMoreComplete();
                    }
                }
            }
        });

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Opens the player through the host activity, which must be a MainActivity or the cast fails.
     */
    @Override
    public void openStation(Station station) {
        ((MainActivity) getActivity()).openPlayerStation(station);
    }

    @Override
    public void openStationInfo() {
    }
}
