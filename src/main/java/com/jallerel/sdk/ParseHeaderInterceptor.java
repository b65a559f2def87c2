/*
 * Copies each request through OkHttp and sets the two Parse key headers from ParseCloud, replacing
 * any values already present, before passing it down the chain.
 */
package com.jallerel.sdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** 给每个请求加上 Parse 的 Application Id 和 REST Key */
public class ParseHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("X-Parse-Application-Id", ParseCloud.APP_ID)
                .header("X-Parse-REST-API-Key", ParseCloud.APP_KEY)
                .build();
        return chain.proceed(request);
    }
}
