package com.obvizo.v2.core.common.utils.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Outcome of one HTTP request: the status code, the response headers and the body (the error body
 * for 4xx/5xx replies). A request that got no response at all has the code -1 and no body.
 */
public class HttpResult {

    private final int mHttpCode;
    private final byte[] mBody;
    /**
     * Null for a request that got no response; getHeaders then returns an empty map.
     */
    private final Map<String, List<String>> mHeaders;

    public HttpResult(int httpCode, byte[] body, Map<String, List<String>> headers) {
        mHttpCode = httpCode;
        mBody = body;
        mHeaders = headers;
    }

    public int getHTTPCode() {
        return mHttpCode;
    }

    public boolean is2XX() {
        return mHttpCode >= 200 && mHttpCode < 300;
    }

    /**
     * A new stream over the body on every call, or null when there is no body.
     */
    public InputStream getDownloadStream() {
        // A fresh stream each time, so the body can be read more than once; closing one stream
        // leaves the body intact.
        return mBody == null ? null : new ByteArrayInputStream(mBody);
    }

    /**
     * Response headers by name; names are matched without regard to case.
     */
    public Map<String, List<String>> getHeaders() {
        return mHeaders == null ? Collections.<String, List<String>>emptyMap() : mHeaders;
    }
}
