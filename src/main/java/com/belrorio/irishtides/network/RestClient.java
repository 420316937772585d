/*
 * Builds one Retrofit service for the tides API when the class is first loaded and hands it out
 * through get(). The static initializer runs setup before get() can be reached, so callers never
 * see an unset field unless setup throws.
 */
package com.belrorio.irishtides.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    /**
     * Written only by setupRestClient; every caller shares it and creates its own calls from it.
     */
    private static RestInterface REST_CLIENT;
    /**
     * Retrofit requires the base URL to end with "/", otherwise baseUrl() throws. The system
     * property tides.api.url points the app at another tides server.
     */
    private static final String API_BASE_URL =
            System.getProperty("tides.api.url", "http://tides-api.example/");

    static {
        setupRestClient();
    }

    private RestClient() {
    }

    public static RestInterface get() {
        return REST_CLIENT;
    }

    private static void setupRestClient() {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // With 60 seconds for reading and for connecting, a stalled server can hold a call for
            // up to a minute in each phase before it fails.
            httpClient.readTimeout(60, TimeUnit.SECONDS);
            httpClient.connectTimeout(60, TimeUnit.SECONDS);

            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create());

            Retrofit retrofit = builder.build();

            REST_CLIENT = retrofit.create(RestInterface.class);

    }
}
