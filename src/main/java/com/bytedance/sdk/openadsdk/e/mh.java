/*
 * Holds the URI, HTTP method and headers of a WebView request. They are captured from a
 * WebResourceRequest, and an explicit url string takes precedence. Values are set once in the
 * constructor and exposed only through getters.
 */
package com.bytedance.sdk.openadsdk.e;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import java.util.Map;

public class mh {

    public mh(WebResourceRequest oWebResourceRequest, String url) {
        // A null request leaves all three fields null unless url is given.
        if (null != oWebResourceRequest) {
            o = oWebResourceRequest.getUrl() ;
            mh = oWebResourceRequest.getMethod() ;
            ru = oWebResourceRequest.getRequestHeaders() ;
        }
        // an explicit url overrides the request and is loaded with GET
        if (!TextUtils.isEmpty(url)) {
            // The url replaces the URI and method but not the headers. For example, a POST request
            // with a non-empty url reports GET while keeping the POST request's headers.
            o = Uri.parse(url);
            mh = "GET" ;
        }
    }

    private Uri o ;
    private String mh ;
    private Map<String, String> ru ;

    public Uri o() {
        return o;
    }

    public String mh() {
        return mh;
    }

    public Map<String, String> ru() {
        return ru;
    }
}
