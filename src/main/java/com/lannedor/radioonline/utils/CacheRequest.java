package com.lannedor.radioonline.utils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Caches every response for fixed times, whatever cache headers the server sends.
 */
public class CacheRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> mListener;
    private final Response.ErrorListener mErrorListener;


    public CacheRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        mListener = listener;
        mErrorListener = errorListener;
    }

    /**
     * Subclasses must implement this to parse the raw network response
     * and return an appropriate response type. This method will be
     * called from a worker thread.  The response will not be delivered
     * if you return null.
     *
     * @param response Response from the network
     * @return The parsed response, or null in the case of an error
     */
    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {

        // Responses without usable cache headers still get a fresh entry, so they are cached too.
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        if (cacheEntry == null) {
            cacheEntry = new Cache.Entry();
        }
        // 12 h = 43,200,000 ms. After this soft TTL the cached data is still delivered while a
        // refresh runs. The product fits in an int.
        final long cacheHitButRefreshed = 12 * 60 * 60 * 1000; // in 12 hours cache will be hit, but also refreshed on background
        // 24 h = 86,400,000 ms. After this the entry is no longer used and the network is hit
        // first.
        final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache entry expires completely
        long now = System.currentTimeMillis();
        long softExpire = now + cacheHitButRefreshed;
        long ttl = now + cacheExpired;
        cacheEntry.data = response.data;
        cacheEntry.softTtl = softExpire;
        cacheEntry.ttl = ttl;
        String headerValue;
        // Lookups use the exact keys "Date" and "Last-Modified". A missing header leaves that
        // entry field at its default.
        headerValue = response.headers.get("Date");
        if (headerValue != null) {
            cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        headerValue = response.headers.get("Last-Modified");
        if (headerValue != null) {
            cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        cacheEntry.responseHeaders = response.headers;


        // The raw NetworkResponse is delivered unchanged, so callers parse the body themselves.
        return Response.success(response, cacheEntry);
    }

    /**
     * Subclasses must implement this to perform delivery of the parsed
     * response to their listeners.  The given response is guaranteed to
     * be non-null; responses that fail to parse are not delivered.
     *
     * @param response The parsed response returned by
     *                 {@link #parseNetworkResponse(NetworkResponse)}
     */
    @Override
    protected void deliverResponse(NetworkResponse response) {

        mListener.onResponse(response);
    }

    /**
     * Subclasses can override this method to parse 'networkError' and return a more specific error.
     * <p/>
     * <p>The default implementation just returns the passed 'networkError'.</p>
     *
     * @param volleyError the error retrieved from the network
     * @return an NetworkError augmented with additional information
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        return super.parseNetworkError(volleyError);
    }

    /**
     * Delivers the error to the error listener.
     *
     * @param error The error to deliver
     */
    @Override
    public void deliverError(VolleyError error) {

        mErrorListener.onErrorResponse(error);
    }
}
