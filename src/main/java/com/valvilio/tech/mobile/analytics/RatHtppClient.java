/*
 * Sends asynchronous POST and GET requests through OkHttp to one fixed URL and routes each outcome
 * to a success or failure callback. The client is either supplied by the caller or built here with
 * a retry setting, a cookie jar backed by the default java.net CookieHandler, and an optional
 * connect timeout. RatHttpCallback adapts OkHttp's Callback to the two small interfaces. Because
 * callbacks run on OkHttp's dispatcher threads, handlers must not assume the caller's thread.
 */
package com.valvilio.tech.mobile.analytics;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RatHtppClient {
    private String url;
    private OkHttpClient client;

    RatHtppClient(String url) {
        // Passing -1 skips the connectTimeout call, so OkHttp's own default applies; retries on
        // connection failure are turned off.
        this(url, false, -1 /* default okhttp value */);
    }

    RatHtppClient(OkHttpClient client, String url) {
        this.client = client;
        this.url = url;
    }

    RatHtppClient(String url, final boolean retryOnConnectionFailure, final int connectTimeoutMillis) {
        this.url = url;
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()));
        // A value of 0 is passed through, which OkHttp treats as no connect timeout.
        if (connectTimeoutMillis >= 0)
            okHttpBuilder.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
        this.client = okHttpBuilder.build();
    }

    interface RatClientSuccess {
        void onSuccess(Response response);
    }

    interface RatClientFailure {
        void onFailure(Exception e);
    }

    static class RatHttpCallback implements Callback {
        private final RatClientSuccess success;
        private final RatClientFailure failure;

        RatHttpCallback(RatClientSuccess success, RatClientFailure failure) {
            this.success = success;
            this.failure = failure;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Only transport-level IOExceptions reach the failure handler.
            failure.onFailure(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Non-2xx responses also arrive here, so success handlers must check the status
            // themselves.
            success.onSuccess(response);
        }
    }

    void post(byte[] payload, final RatClientSuccess success, final RatClientFailure failure) {
        // The payload bytes are sent unchanged, labelled as UTF-8 plain text.
        RequestBody body = RequestBody.create(payload, MediaType.parse("text/plain; charset=UTF-8"));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // enqueue returns at once; the result arrives later through the callback.
        client.newCall(request).enqueue(new RatHttpCallback(success, failure));
    }

    void get(final RatClientSuccess success, final RatClientFailure failure) {
        // The builder defaults to GET when no method is set.
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new RatHttpCallback(success, failure));
    }
}
