/*
 * Builds the Retrofit implementation of PlatformApiService on an OkHttp client with a token-adding
 * interceptor, a logging interceptor and fixed timeouts. The base URL comes from a system property
 * with a built-in default, and the web page constants are built from it. Each create call builds a
 * new client, but the interceptor reads the token on every request, so signing in or out takes
 * effect on the next call without rebuilding.
 */
package com.lorrinia.scoreboard3.data.platform;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.logging.HttpLoggingInterceptor.Level;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit client for the platform API.
 *
 * The token interceptor adds the per-device token stored in tokenStore to
 * every request when one is present.
 */
public final class PlatformApiClient {

    /**
     * Retrofit requires a base URL ending in a slash, and the page constants below append names
     * directly, which also depends on that trailing slash.
     */
    public static final String BASE_URL = System.getProperty("playcam.platform_url", "https://platform.example/");

    /** Web app page. */
    public static final String WEB_APP_URL = BASE_URL + "app.html";
    /** Web sign-in page for the installed app. */
    public static final String WEB_AUTH_URL = WEB_APP_URL + "?app=1";
    /** Web upgrade page. */
    public static final String WEB_UPGRADE_URL = WEB_APP_URL + "?upgrade=1";

    /** Privacy policy page. */
    public static final String WEB_PRIVACY_URL = BASE_URL + "privacy.html";

    /** Terms page. */
    public static final String WEB_TERMS_URL = BASE_URL + "terms.html";

    public static final PlatformApiClient INSTANCE = new PlatformApiClient();

    private PlatformApiClient() {}

    public static PlatformApiService create(final DeviceTokenStore tokenStore) {
        // Runs for every request and reads the token at send time, not when the client is built.
        Interceptor tokenInterceptor = chain -> {
            Intrinsics.checkNotNullParameter(chain, "chain");
            Request.Builder builder = chain.request().newBuilder();
            builder.header("Accept", "application/json");
            String token = tokenStore.getToken();
            // getToken returns null for blank values, so no Authorization header is sent then;
            // header() replaces any existing value of the same name.
            if (token != null) {
                builder.header("Authorization", "Bearer " + token);
            }
            return chain.proceed(builder.build());
        };

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE logs nothing, so request and response bodies are not written out.
        loggingInterceptor.setLevel(Level.NONE);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, so the logging interceptor sees the
        // headers this one sets.
        clientBuilder.interceptors().add(tokenInterceptor);
        clientBuilder.interceptors().add(loggingInterceptor);
        // Timeouts in seconds.
        clientBuilder.connectTimeout(15L, TimeUnit.SECONDS);
        // The connect timeout is 15 seconds and the read timeout 20 seconds.
        clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PlatformApiService.class);
    }
}
