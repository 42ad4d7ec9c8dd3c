package com.solvilix.watch.http.service.base;

import android.content.Context;

import com.solvilix.watch.http.ApiClient;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the API clients: builds the Retrofit service named by the subclass's type argument
 * (e.g. BookRepository extends BaseApi&lt;BookApi&gt;).
 */
public abstract class BaseApi<T> {

    protected T api;

    /**
     * The server is the system property watch.api.server (runs and tests set it), read on each
     * construction; Retrofit needs it to end with "/".
     */
    @SuppressWarnings("unchecked")
    protected BaseApi(Context ctx) {
        String server = System.getProperty("watch.api.server", "https://apiv3.vocabapp.example/");
        Class<T> apiClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        api = ApiClient.getInstance(ctx, server).getRetrofit().create(apiClass);
    }
}
