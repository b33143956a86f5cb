/*
 * Shows categories and their stations on two pages of a ViewFlipper. The category list is fetched
 * once when the view is created. Choosing a category stores its id, flips to the station page,
 * resets paging and requests page 1. Scrolling to the list end requests the next page while more
 * may exist. The chosen id and page number are shared by the load-more listener and the response
 * handlers, which use them to drop pages that no longer match what is shown. The back key first
 * hides the player, then returns from stations to categories and clears them.
 */
package com.lannedor.radioonline.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lannedor.radioonline.AppController;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.activities.MainActivity;
import com.lannedor.radioonline.adapter.CategoryExpandableListAdapter;
import com.lannedor.radioonline.adapter.StationListAdapter;
import com.lannedor.radioonline.model.Category;
import com.lannedor.radioonline.model.Station;
import com.lannedor.radioonline.utils.AppFunction;
import com.lannedor.radioonline.utils.CacheRequest;
import com.lannedor.radioonline.utils.Constants;
import com.lannedor.radioonline.utils.Debug;
import com.lannedor.radioonline.utils.JsonParser;
import com.lannedor.radioonline.utils.RequestUrlConstant;
import com.lannedor.radioonline.utils.widget.LoadMoreListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryChannelFragment extends Fragment implements RequestUrlConstant, StationListAdapter.StationInterfaceClick, CategoryExpandableListAdapter.CategoryInterfaceClick {

    private ViewFlipper viewFlipper;
    private ExpandableListView categoryListView;
    /**
     * Replaced, not refilled, on each successful category response, so the adapter built right
     * after it must be recreated too. Its size decides whether the empty layout shows.
     */
    private SparseArray<Category> categoryArrayList = new SparseArray<Category>();
    private CategoryExpandableListAdapter categoryListAdapter;
    private LoadMoreListView stationListView;
    private ArrayList<Station> stationArrayList = new ArrayList<>();
    private StationListAdapter stationListAdapter;
    /**
     * Set false when a page comes back with no stations, which stops further load-more requests.
     * Only chooseCategory sets it true again.
     */
    private Boolean isMoreStation = true;
    /**
     * One-based page of the current category. Raised before a load-more request and lowered again
     * when that later page fails, so the next scroll asks for the same page.
     */
    private int pageStation = 1;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    /**
     * -1 means no category is chosen, and load-more does nothing while it holds that value.
     */
    private int selectedIdCategory = -1;

    @Override
    public void onResume() {
        super.onResume();
        // The root view must take focus to receive key events, since the key listener is attached
        // to it rather than to the activity.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Debug.e("CategoryChannelFragment", "KEYCODE_BACK" + keyCode);
                // Acts on the press rather than the release, so one back press is handled once.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Debug.e("CategoryChannelFragment", "KEYCODE_BACK if");

                        // An open player takes priority: closing it consumes the press and leaves
                        // the shown page unchanged.
                        if (((MainActivity) getActivity()).checkPlayerStatus()) {
                            ((MainActivity) getActivity()).hidePlayer();
                            return true;
                        }
                        // Child 1 is the station page. Clearing the stations here means the next
                        // category starts from an empty list; on the category page false is
                        // returned, so the press goes on to the activity.
                        if (viewFlipper.getDisplayedChild() == 1) {
                            viewFlipper.showPrevious();
                            stationArrayList.clear();
                            stationListAdapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_channel, container, false);
        initViews(view);
        getAllCategoryRequest();
        return view;
    }

    private void initViews(View view) {
        viewFlipper = view.findViewById(R.id.viewFlipper);

        stationListView = view.findViewById(R.id.listView_station);
        categoryListView = view.findViewById(R.id.expandableListView_category);
        progressBar = view.findViewById(R.id.progressBar_category);
        emptyLayout = view.findViewById(R.id.ln_empty_list);

        stationListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // For example, with page 1 shown and more pages possible, reaching the end sets
                // pageStation to 2 and requests it. Otherwise the load-more state is ended at once
                // so the list does not wait for a request that is never sent.
                if (isMoreStation && selectedIdCategory != -1) {
                    pageStation = pageStation + 1;
                    getStationsByCategoryRequest(selectedIdCategory);
                } else {
                    stationListView.onLoadMoreComplete();
                }
            }
        });

        // setting list adapter
        stationListAdapter = new StationListAdapter(getActivity(), stationArrayList, this);
        stationListView.setAdapter(stationListAdapter);


    }

    /**
     * Sends key, parent_id "0" and type as GET query parameters built by AppFunction.getUrlGET. It
     * shows the progress bar and hides the empty layout until a response or error arrives.
     */
    private void getAllCategoryRequest() {

        HashMap<String, String> params = new HashMap<>();
        params.put(key, api_key);
        params.put(parent_id, "0");
        params.put(type, "json");
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        CacheRequest request = new CacheRequest(Request.Method.GET, AppFunction.getUrlGET(url_all_category, params), new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    // The body is decoded with the charset named in the response headers.
                    String dataString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    try {
                        JSONObject rootObj = new JSONObject(dataString);
                        JSONObject respObj = rootObj.getJSONObject("response");
                        int statusCode = respObj.getInt("statusCode");
                        // On any other status the previous categories stay in place, and the empty
                        // layout reflects their count.
                        if (statusCode == STATUS_200) {
                            JSONArray categoryListObj = respObj.getJSONObject("data").getJSONObject("genrelist").getJSONArray("genre");
                            //Adding JSONArray to a list
                            ArrayList<Category> cList = JsonParser.getCategoryList(categoryListObj);

                            categoryArrayList.clear();
                            categoryArrayList = AppFunction.getCategoryListSparseArray(cList);

                            // The fragment is passed as the click callback, so a tap on a category
                            // reaches chooseCategory.
                            categoryListAdapter = new CategoryExpandableListAdapter(getActivity(), categoryArrayList, CategoryChannelFragment.this);
                            categoryListView.setAdapter(categoryListAdapter);

                            progressBar.setVisibility(View.GONE);
                            AppFunction.showEmptyLayout(categoryArrayList.size(), categoryListView, emptyLayout);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            AppFunction.showEmptyLayout(categoryArrayList.size(), categoryListView, emptyLayout);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        AppFunction.showEmptyLayout(categoryArrayList.size(), categoryListView, emptyLayout);
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A fragment that has left its activity has nothing left to show.
                if (getActivity() == null) {
                    return;
                }
                // The message text comes from AppFunction.getErrorRequest for this error.
                Toast.makeText(getActivity(), AppFunction.getErrorRequest(volleyError, getActivity()), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                AppFunction.showEmptyLayout(categoryArrayList.size(), categoryListView, emptyLayout);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches one page of stations of a category as audio/mpeg. The limit parameter is
     * "offset,count", with the offset from AppFunction.getOffset(pageStation) and the count from
     * Constants.limit.
     */
    private void getStationsByCategoryRequest(int categoryId) {

        HashMap<String, String> params = new HashMap<>();
        params.put(key, api_key);
        params.put(genre_id, String.valueOf(categoryId));
        params.put(mt, "audio/mpeg");
        params.put(type, "json");
        params.put(limit, AppFunction.getOffset(pageStation) + "," + Constants.limit);
        // Captured so the response can tell whether the page is still the one being shown when it
        // arrives; categoryId is captured the same way.
        final int requestPage = pageStation;

        // Only the first page uses the central progress bar, and later pages are tracked by the
        // list's load-more state.
        if (pageStation == 1) {
            progressBar.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        CacheRequest request = new CacheRequest(Request.Method.GET, AppFunction.getUrlGET(url_station_genre, params), new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                // A page of another category, or one asked for before the category was chosen
                // again, is dropped; it only ends the list's load-more state.
                if (categoryId != selectedIdCategory || requestPage != pageStation) {
                    stationListView.onLoadMoreComplete();
                    return;
                }
                try {
                    String dataString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    try {
                        JSONObject rootObj = new JSONObject(dataString);
                        JSONObject respObj = rootObj.getJSONObject("response");
                        int statusCode = respObj.getInt("statusCode");
                        // Any other status code is handled as malformed JSON below.
                        if (statusCode == STATUS_200) {
                            JSONArray stationListObj = respObj.getJSONObject("data").getJSONObject("stationlist").getJSONArray("station");
                            //Adding JSONArray to a list
                            List<Station> stationList = JsonParser.getStationList(stationListObj);
                            // Page 1 replaces the list, and later pages are appended to it.
                            if (pageStation == 1) {
                                stationArrayList.clear();
                            }
                            // An empty page marks the end of the category, so onLoadMore stops
                            // asking until chooseCategory resets the flag.
                            if (stationList.size() > 0) {
                                stationArrayList.addAll(stationList);
                                stationListAdapter.notifyDataSetChanged();
                            } else {
                                //No more pages to load
                                isMoreStation = false;
                            }

                            // The first page settles the progress bar and empty layout. A later
                            // page only ends the load-more state.
                            if (pageStation == 1) {
                                progressBar.setVisibility(View.GONE);
                                AppFunction.showEmptyLayout(stationArrayList.size(), stationListView, emptyLayout);
                            } else {
                                // Notify adapter that data update is complete
                                stationListView.onLoadMoreComplete();
                            }


                        } else {
                            throw new JSONException("statusCode " + statusCode);
                        }

                    } catch (JSONException e) {
                        // A later page ends its load-more state and is asked for again.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        if (pageStation > 1) {
                            // For example, if page 3 fails, pageStation goes back to 2, so the
                            // next scroll raises it to 3 and requests it again.
                            pageStation = pageStation - 1;
                            stationListView.onLoadMoreComplete();
                        }
                        AppFunction.showEmptyLayout(stationArrayList.size(), stationListView, emptyLayout);
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A fragment that has left its activity has nothing left to show.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), AppFunction.getErrorRequest(volleyError, getActivity()), Toast.LENGTH_LONG).show();
                // As above, a page no longer shown only ends the load-more state.
                if (categoryId != selectedIdCategory || requestPage != pageStation) {
                    stationListView.onLoadMoreComplete();
                    return;
                }
                // Mirrors the JSON failure path: page 1 hides the progress bar, and a later page
                // steps the counter back by one.
                if (pageStation == 1) {
                    progressBar.setVisibility(View.GONE);
                    AppFunction.showEmptyLayout(stationArrayList.size(), stationListView, emptyLayout);
                } else {
                    pageStation = pageStation - 1;
                    stationListView.onLoadMoreComplete();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public void chooseCategory(Category category) {
        // The id is stored before the check, so choosing a category with id -1 also disables
        // load-more without flipping pages.
        selectedIdCategory = category.getId();
        if (selectedIdCategory != -1) {
            // Moves to the station page; paging is reset before the request so it asks for page 1
            // of this category.
            viewFlipper.showNext();
            pageStation = 1;
            isMoreStation = true;
            getStationsByCategoryRequest(selectedIdCategory);
        }

    }

    @Override
    public void openStation(Station station) {
        ((MainActivity) getActivity()).openPlayerStation(station);
    }

    @Override
    public void openStationInfo() {

    }
}
