/*
 * Rule tests for the utils classes, each fed direct inputs with no UI. JsonParser's station and
 * style parsing is checked for skipped entries and nested sub-styles. AppFunction is checked for
 * URL building, name capitalisation, genre joining, paging offsets and error texts. CacheRequest
 * is checked for the cache entry it builds from response headers.
 */
package com.lannedor.radioonline.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lannedor.radioonline.R;
import com.lannedor.radioonline.model.Category;
import com.lannedor.radioonline.model.Station;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void jsonParserSkipsBadEntriesLeavesOutStationsWithoutIdAndNestsSubStyles() throws Exception {
        // Of the three entries, only the first is a station with an id; the one without an id and
        // the bare number are left out.
        List<Station> stations = JsonParser.getStationList(new JSONArray(
                "[{\"id\":7,\"name\":\"A\",\"br\":\"fast\",\"genre\":\"Rock\"}, {\"name\":\"no id\"}, 5]"));
        assertEquals(1, stations.size());
        assertEquals(7, stations.get(0).getId());
        // br is "fast", not a number, so only that field falls back while the rest of the station
        // is kept.
        assertEquals("a field that fails keeps its default", 0, stations.get(0).getBr());
        assertEquals("Rock", stations.get(0).getGenre());

        // The bare string "x" is skipped, and sub-styles nest through genrelist.genre two levels
        // deep, Rock > Punk > Ska.
        ArrayList<Category> styles = JsonParser.getCategoryList(new JSONArray("[\"x\", {\"id\":1,\"name\":\"Rock\","
                + "\"count\":3,\"haschildren\":true,\"genrelist\":{\"genre\":[{\"id\":11,\"name\":\"Punk\","
                + "\"haschildren\":true,\"genrelist\":{\"genre\":[{\"id\":111,\"name\":\"Ska\"}]}}]}}]"));
        assertEquals(1, styles.size());
        assertEquals(3, styles.get(0).getCount());
        Category punk = styles.get(0).getChildren().get(0);
        assertEquals("Punk", punk.getName());
        assertEquals("Ska", punk.getChildren().get(0).getName());
        // Ska has no genrelist, so its children are an empty list rather than null.
        assertEquals(0, punk.getChildren().get(0).getChildren().size());
    }

    @Test
    public void appFunctionBuildsUrlsNamesGenresOffsetsAndErrorTexts() {
        Map<String, String> params = new LinkedHashMap<>();
        // With no parameters the result is the base URL followed by "?".
        assertEquals("http://x/?", AppFunction.getUrlGET("http://x/", new HashMap<>(params)));
        params.put("a b", "rock & roll");
        params.put("f", "json");
        String url = AppFunction.getUrlGET("http://x/s", new HashMap<>(params));
        // HashMap order is not fixed, so both orders pass; form encoding turns the space into "+"
        // and "&" into "%26".
        assertTrue(url, url.equals("http://x/s?a+b=rock+%26+roll&f=json") || url.equals("http://x/s?f=json&a+b=rock+%26+roll"));

        // The double space collapses to one, so "rock  and roll" gives "Rock And Roll".
        assertEquals("Rock And Roll", AppFunction.capsFirst("rock  and roll"));

        Station station = new Station();
        station.setGenre("Rock");
        station.setGenre3("Pop");
        station.setGenre5("Jazz");
        // Unset genre2 and genre4 are skipped, and the set genres are joined with ", ".
        assertEquals("Rock, Pop, Jazz", AppFunction.getGenresStation(station));

        assertEquals(0, AppFunction.getOffset(1));
        // Page 1 starts at offset 0 and page 3 at offset 100.
        assertEquals(100, AppFunction.getOffset(3));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.message_error_network),
                AppFunction.getErrorRequest(new NoConnectionError(), context));
        assertEquals(context.getString(R.string.message_error_server),
                AppFunction.getErrorRequest(new ServerError(), context));
        assertEquals(context.getString(R.string.message_error_parse),
                AppFunction.getErrorRequest(new ParseError(), context));
        assertEquals(context.getString(R.string.message_error_timeout),
                AppFunction.getErrorRequest(new TimeoutError(), context));
        // A plain VolleyError matches none of the mapped types and gives an empty string.
        assertEquals("", AppFunction.getErrorRequest(new VolleyError(), context));
    }

    @Test
    public void cacheRequestKeepsEveryResponseFixedTimesWithItsDates() {
        CacheRequest request = new CacheRequest(Request.Method.GET, "http://x/", null, null);
        Map<String, String> headers = new HashMap<>();
        // Despite no-cache, the entry gets a soft TTL of 12 hours and a TTL of 24 hours from now,
        // checked within 60 seconds.
        headers.put("Cache-Control", "no-cache");
        headers.put("Date", "Thu, 01 Jan 2026 00:00:00 GMT");
        long now = System.currentTimeMillis();
        Cache.Entry entry = request.parseNetworkResponse(new NetworkResponse("{}".getBytes(), headers)).cacheEntry;
        assertTrue(Math.abs(entry.softTtl - now - 12 * 3600 * 1000L) < 60000);
        assertTrue(Math.abs(entry.ttl - now - 24 * 3600 * 1000L) < 60000);
        // serverDate is the Date header in epoch milliseconds.
        assertEquals(1767225600000L, entry.serverDate);
        assertEquals("a missing Last-Modified stays unset", 0, entry.lastModified);
        assertEquals("{}", new String(entry.data));

        headers.put("Last-Modified", "Fri, 02 Jan 2026 00:00:00 GMT");
        entry = request.parseNetworkResponse(new NetworkResponse("{}".getBytes(), headers)).cacheEntry;
        // Last-Modified is parsed the same way, 86,400,000 ms, one day, after the Date header.
        assertEquals(1767312000000L, entry.lastModified);
    }
}
