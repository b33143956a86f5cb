package com.lannedor.radioonline.utils;

public interface RequestUrlConstant {

    String api_key = "YOUR_API_KEY";
    String key = "k";

    /**
     * The endpoint URLs below are built from this base, so changing it moves all three. The
     * system property radioonline.api points the app at another directory.
     */
    String url_api = System.getProperty("radioonline.api", "https://api.shoutcast.com/");
    String url_all_category = url_api + "genre/secondary";
    String url_station_genre = url_api + "station/advancedsearch";
    String url_station_search = url_api + "legacy/stationsearch";
    // A station's stream URLs, as a .pls playlist; the system property radioonline.tunein moves it.
    String url_tunein = System.getProperty("radioonline.tunein", "http://yp.shoutcast.com")
            + "/sbin/tunein-station.pls";

    String parent_id = "parentid";
    String type = "f";
    String limit = "limit";

    String mt = "mt";
    String genre_id = "genre_id";

    int STATUS_200 = 200;
    int STATUS_304 = 304;
    int STATUS_400 = 400;
    int STATUS_401 = 401;
    int STATUS_403 = 403;
    int STATUS_404 = 404;

    /**
     * 20000 ms is 20 seconds.
     */
    int MY_SOCKET_TIMEOUT_MS = 20000; //set default timeout volley
}
