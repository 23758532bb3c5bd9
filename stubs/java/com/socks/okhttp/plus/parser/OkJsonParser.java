package com.socks.okhttp.plus.parser;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Stand-in for okhttp-plus's JSON parser: turns a response body into T with Gson, T being the
 * type argument of the anonymous subclass, as in new OkJsonParser&lt;Bean&gt;() {}.
 */
public abstract class OkJsonParser<T> {

    private final Type type;

    protected OkJsonParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Throws for an error status and for a body that does not parse into T.
     */
    public T parse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        T result = new Gson().fromJson(response.body().string(), type);
        if (result == null) {
            throw new IOException("empty body");
        }
        return result;
    }
}
