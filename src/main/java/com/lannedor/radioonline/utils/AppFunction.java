/*
 * Stateless static helpers that work only on their arguments. They build GET URLs, turn Volley
 * errors into localized messages, test and format strings, switch between a list view and an empty
 * view, and convert page numbers to offsets.
 */
package com.lannedor.radioonline.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.model.Category;
import com.lannedor.radioonline.model.Station;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppFunction {

    /**
     * Builds "URL?k1=v1&k2=v2" from URL-encoded keys and values, with the separator before every
     * entry except the first. Entry order follows the HashMap, so it is not fixed.
     */
    public static String getUrlGET(String URL, HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append('&');
            // UTF-8 is a charset every Java platform must support, so the catch is not reached in
            // practice. If it were, the "&" already appended would stay with no pair after it.
            try {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // An empty map still gives "URL?". With params {q: "a b"} the result is "URL?q=a+b",
        // because URLEncoder turns a space into "+".
        String urlGet = URL + "?" + result;
        Debug.e("getUrlGET", urlGet);
        return urlGet;
    }


    public static String getErrorRequest(VolleyError error, Context context) {

        String errorString = "";
        // The error is tested against its subclasses in order. NoConnectionError extends
        // NetworkError, so it gets the network message. A plain VolleyError, or any type not
        // listed here, returns the empty string.
        if (error instanceof NetworkError) {
            errorString = context.getString(R.string.message_error_network);
        } else if (error instanceof ServerError) {
            errorString = context.getString(R.string.message_error_server);
        } else if (error instanceof AuthFailureError) {
            errorString = context.getString(R.string.message_error_auth);
        } else if (error instanceof ParseError) {
            errorString = context.getString(R.string.message_error_parse);
        } else if (error instanceof TimeoutError) {
            errorString = context.getString(R.string.message_error_timeout);
        }
        return errorString;
    }

    public static boolean isEmptyString(String str) {
        // The four-letter text "null" counts as empty, which matches what org.json's getString
        // returns for a JSON null. A string made only of whitespace does not count as empty.
        if (str == null || str.equals("") || str.equals("null")) {
            return true;
        }

        return false;
    }

    public static void showEmptyLayout(int results, View listLayout, View emptyLayout) {

        // Only an exact zero shows the empty view. Any other count, including a negative one,
        // shows the list.
        if (results == 0) {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

    }

    public static String getDateNowString() {
        // The current time is formatted in the device's default time zone, and the default locale
        // can change which digits are used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String capsFirst(String input) {
        // The split happens on each run of whitespace, and only the first letter of each word is
        // changed. For example, "rock  and roll" becomes "Rock And Roll" and "hIP hop" becomes
        // "HIP Hop". Trailing whitespace leaves no empty last word, because split drops trailing
        // empty strings.
        String regex = "\\s*(\\s)\\s*";
        String[] words = input.split(regex);
        StringBuilder capString = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            // Empty input, or leading whitespace, leaves an empty first word with nothing to
            // capitalise.
            if (words[i].isEmpty()) {
                continue;
            }
            capString.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
            if (i < words.length - 1) {
                capString.append(' ');
            }
        }

        return capString.toString();
    }

    public static SparseArray<Category> getCategoryListSparseArray(ArrayList<Category> categoryArrayList) {

        SparseArray<Category> sparseArray = new SparseArray<>();
        for (int i = 0; i < categoryArrayList.size(); i++) {
            // Keys are the list positions 0 to n-1, in order. Appending keys in increasing order
            // lets SparseArray add each one at the end.
            sparseArray.append(i, categoryArrayList.get(i));
        }
        return sparseArray;
    }

    public static String getGenresStation(Station station) {

        // The first genre is used as it is, even when it is empty. Each later genre is added after
        // ", " only when it is not empty. For example, "Rock", "Pop", "", "Jazz", "" gives "Rock,
        // Pop, Jazz".
        String genresString = station.getGenre();

        if (!station.getGenre2().equals("")) {
            genresString = genresString.concat(", " + station.getGenre2());
        }

        if (!station.getGenre3().equals("")) {
            genresString = genresString.concat(", " + station.getGenre3());
        }

        if (!station.getGenre4().equals("")) {
            genresString = genresString.concat(", " + station.getGenre4());
        }

        if (!station.getGenre5().equals("")) {
            genresString = genresString.concat(", " + station.getGenre5());
        }
        return genresString;
    }

    //Function to hide soft keyboard
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS does not close a keyboard that was opened as forced.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static int getOffset(int page) {
        // Pages start at 1, so page 1 gives offset 0 and page 3 gives 100 when Constants.limit is
        // 50.
        return (page - 1) * Constants.limit;
    }

}
