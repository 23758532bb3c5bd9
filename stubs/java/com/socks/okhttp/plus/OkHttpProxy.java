package com.socks.okhttp.plus;

import com.socks.okhttp.plus.callback.OkCallback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the okhttp-plus library (not served by any registry here): the members the app
 * calls, handing the work on to OkHttp.
 */
public class OkHttpProxy {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static PostRequestBuilder post() {
        return new PostRequestBuilder();
    }

    /**
     * Builds a form POST and sends it asynchronously.
     */
    public static class PostRequestBuilder {
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder url(String url) {
            request.url(url);
            return this;
        }

        public PostRequestBuilder tag(Object tag) {
            request.tag(tag);
            return this;
        }

        public PostRequestBuilder addParams(String key, String value) {
            form.add(key, value);
            return this;
        }

        public <T> void enqueue(OkCallback<T> callback) {
            CLIENT.newCall(request.post(form.build()).build()).enqueue(callback);
        }
    }
}
