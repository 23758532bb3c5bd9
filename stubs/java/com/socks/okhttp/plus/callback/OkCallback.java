package com.socks.okhttp.plus.callback;

import android.os.Handler;
import android.os.Looper;

import com.socks.okhttp.plus.parser.OkJsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Stand-in for okhttp-plus's callback: parses the response with its parser and calls onSuccess
 * or onFailure on the main thread. An HTTP error status, an I/O error and a body that does not
 * parse end in onFailure.
 */
public abstract class OkCallback<T> implements Callback {

    private final OkJsonParser<T> parser;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkCallback(OkJsonParser<T> parser) {
        this.parser = parser;
    }

    public abstract void onSuccess(int code, T t);

    public abstract void onFailure(Throwable e);

    @Override
    public void onResponse(Call call, final Response response) {
        try {
            final T result = parser.parse(response);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(response.code(), result);
                }
            });
        } catch (IOException | RuntimeException e) {
            fail(e);
        } finally {
            response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(e);
    }

    private void fail(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }
}
