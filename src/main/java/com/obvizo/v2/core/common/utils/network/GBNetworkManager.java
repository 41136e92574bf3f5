package com.obvizo.v2.core.common.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP client of the app (HttpURLConnection) and network state. Every request method blocks until
 * the reply is read, so they must run off the main thread (see GBThreadPoolExecutor).
 */
public class GBNetworkManager {
    private static final String TAG = "GBNetworkManager";

    /**
     * Connect and read timeout used when a caller passes -1.
     */
    private static final int DEFAULT_TIMEOUT_MS = 8000;

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=utf-8";

    /**
     * Created on the first instance() call and kept for the life of the process, together with the
     * network callback it registers.
     */
    private static GBNetworkManager sInstance;

    /**
     * True while the device has a connection; updated when a network comes or goes.
     */
    public final MutableLiveData<Boolean> mHasNetworkConnectionLiveData;

    /**
     * Connections in progress, by the URL given to the request method.
     */
    private final Map<String, HttpURLConnection> mActiveConnections = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the JSON object of an asynchronous request, on the main thread.
     */
    public interface RequestResponseListener {
        /**
         * @param object the reply as JSON, or null when the request failed or the body is not a
         *               JSON object
         */
        void onRequestResponse(JSONObject object);
    }

    private GBNetworkManager() {
        // Seeded with the current state, so observers get a value before the first callback
        // arrives.
        mHasNetworkConnectionLiveData = new MutableLiveData<>(isNetworkAvailable());
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        getConnectivityManager().registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // postValue because network callbacks run on a ConnectivityManager thread, not the
                // main thread.
                mHasNetworkConnectionLiveData.postValue(true);
            }

            @Override
            public void onLost(Network network) {
                // Losing one network does not mean being offline (Wi-Fi can go while mobile data
                // stays), so the state is read again instead of posting false.
                mHasNetworkConnectionLiveData.postValue(isNetworkAvailable());
            }
        });
    }

    /**
     * Synchronized so that two threads never create two instances and register two callbacks.
     */
    public static synchronized GBNetworkManager instance() {
        if (sInstance == null) {
            sInstance = new GBNetworkManager();
        }
        return sInstance;
    }

    //region network state
    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getConnectivityManager().getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean hasNetwork() {
        return isNetworkAvailable();
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) GBApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    //endregion

    //region requests
    public HttpResult get(String url, Map<String, String> params) {
        return get(url, params, null, -1);
    }

    /**
     * GET with the params added to the query string (values URL-encoded).
     * @param timeout in milliseconds, -1 for the default
     */
    public HttpResult get(String url, Map<String, String> params, Map<String, String> headers, int timeout) {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            // "&" is used when the URL already has a query: "a?x=1" with {y: "2"} gives
            // "a?x=1&y=2".
            fullUrl += (url.contains("?") ? "&" : "?") + Utils.getParamsToString(params);
        }
        // The plain url, not fullUrl, is the key, so disconnectHTTPConnection(url) finds the
        // request.
        return execute(url, fullUrl, "GET", headers, null, null, timeout);
    }

    /**
     * POST of the params as a form (application/x-www-form-urlencoded).
     */
    public HttpResult post(String url, Map<String, String> params) {
        // params must not be null here, unlike in get.
        byte[] body = Utils.getParamsToString(params).getBytes(StandardCharsets.UTF_8);
        return execute(url, url, "POST", null, CONTENT_TYPE_FORM, body, -1);
    }

    public HttpResult postWithJson(String url, JSONObject json) {
        return postWithJson(url, json, null, -1);
    }

    public HttpResult postWithJson(String url, JSONObject json, Map<String, String> headers, int timeout) {
        return executeWithJson(url, "POST", json, headers, timeout);
    }

    /**
     * POST of a body that is already JSON text.
     */
    public HttpResult postWithJson(String url, String jsonBody, Map<String, String> headers, int timeout) {
        // jsonBody must not be null.
        return execute(url, url, "POST", headers, CONTENT_TYPE_JSON, jsonBody.getBytes(StandardCharsets.UTF_8), timeout);
    }

    public HttpResult putWithJson(String url, JSONObject json, Map<String, String> headers, int timeout) {
        return executeWithJson(url, "PUT", json, headers, timeout);
    }

    public HttpResult patchWithJson(String url, JSONObject json, Map<String, String> headers, int timeout) {
        return executeWithJson(url, "PATCH", json, headers, timeout);
    }

    /**
     * DELETE with a JSON body; a null json sends no body.
     */
    public HttpResult deleteWithJson(String url, JSONObject json, Map<String, String> headers, int timeout) {
        return executeWithJson(url, "DELETE", json, headers, timeout);
    }

    /**
     * GET on a worker thread; the listener gets the reply as JSON on the main thread.
     */
    public void getAsJsonObject(String url, final RequestResponseListener listener) {
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url) {
            @Override
            public void run() {
                HttpResult result = get(mUrl, null);
                // Any reply other than 2xx gives null, even when its error body is JSON.
                final JSONObject json = result.is2XX() ? parseJsonObject(result) : null;
                // The listener is always called, with null on failure, and on the main thread so
                // it can touch views.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestResponse(json);
                    }
                });
            }
        });
    }

    /**
     * Closes the connection of a request still in progress for this URL (the URL given to the
     * request method); that request then ends without a response.
     */
    public void disconnectHTTPConnection(String url) {
        // Only one connection per key is tracked: a second request to the same URL replaces the
        // first in the map, so this closes the latest one.
        HttpURLConnection connection = mActiveConnections.remove(url);
        if (connection != null) {
            connection.disconnect();
        }
    }
    //endregion

    private HttpResult executeWithJson(String url, String method, JSONObject json, Map<String, String> headers, int timeout) {
        // A null json sends no body and so no Content-Type either.
        byte[] body = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
        return execute(url, url, method, headers, CONTENT_TYPE_JSON, body, timeout);
    }

    /**
     * @param key the URL the caller knows the request by, used by disconnectHTTPConnection
     * @param fullUrl the URL actually requested (with the query string)
     */
    private HttpResult execute(String key, String fullUrl, String method, Map<String, String> headers, String contentType, byte[] body, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fullUrl).openConnection();
            // Registered before any network I/O (openConnection does not connect), so the request
            // can be closed while it is still connecting.
            mActiveConnections.put(key, connection);
            // Zero and negative values take the default: -1 gives 8000 ms. For HttpURLConnection,
            // 0 would otherwise mean waiting forever.
            int timeoutMs = timeout > 0 ? timeout : DEFAULT_TIMEOUT_MS;
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // The method must be set before getOutputStream, because it cannot change once the
            // connection is made.
            setRequestMethod(connection, method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type given in
                // headers.
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int code = connection.getResponseCode();
            // getInputStream throws for codes 400 and above, so error bodies come from
            // getErrorStream. That stream is null when there is no body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResult(code, readFully(in), getHeaders(connection));
        } catch (IOException e) {
            GBLog.e(TAG, method + " " + fullUrl + " failed: " + e.getMessage());
            // An I/O failure (no network, timeout, closed connection) is returned as code -1 with
            // no body rather than thrown.
            return new HttpResult(-1, null, null);
        } finally {
            if (connection != null) {
                // The two-argument remove drops only this exact connection, so a newer request
                // under the same key stays registered.
                mActiveConnections.remove(key, connection);
                connection.disconnect();
            }
        }
    }

    /**
     * Some HttpURLConnection implementations refuse PATCH; the request is then sent as a POST
     * carrying the real method in the X-HTTP-Method-Override header.
     */
    private static void setRequestMethod(HttpURLConnection connection, String method) throws ProtocolException {
        try {
            // HttpURLConnection accepts only GET, POST, HEAD, OPTIONS, PUT, DELETE and TRACE, and
            // throws ProtocolException for any other method such as PATCH.
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-HTTP-Method-Override", method);
        }
    }

    private static JSONObject parseJsonObject(HttpResult result) {
        try {
            // Exception is caught rather than only JSONException, so any failure, including a
            // missing body, gives null.
            return new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
        } catch (Exception e) {
            GBLog.e(TAG, "The reply is not a JSON object", e);
            return null;
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        // The stream is closed once read, which lets the connection be released.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    /**
     * Header names are matched without regard to case, as HTTP defines them.
     */
    private static Map<String, List<String>> getHeaders(HttpURLConnection connection) {
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line comes with a null name.
            if (header.getKey() != null) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        return headers;
    }
}
