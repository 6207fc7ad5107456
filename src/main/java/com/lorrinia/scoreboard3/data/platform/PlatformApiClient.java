package com.lorrinia.scoreboard3.data.platform;

import b9.b0_2;
import b9.c0_2;
import b9.f0_2;
import b9.w_2;

import c9.b_2;

import g9.f_2;

import kotlin.jvm.internal.Intrinsics;

import p9.a_2;
import p9.c_2;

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
     * Retrofit requires a base URL ending in "/". The web URLs below are built by appending to it,
     * e.g. WEB_AUTH_URL is BASE_URL + "app.html?app=1".
     */
    public static final String BASE_URL = "https://platform.example/";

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

    /**
     * Each call builds a new client, whose interceptor keeps a reference to the given tokenStore.
     */
    public final PlatformApiService create(final DeviceTokenStore tokenStore) {
        w_2 tokenInterceptor = chain -> {
            Intrinsics.checkNotNullParameter(chain, "chain");
            f_2 realChain = (f_2) chain;
            f0_2 builder = realChain.e.a();
            builder.b("Accept", "application/json");
            // The token is read on every request, so setToken or clear takes effect on the next
            // call without rebuilding the client.
            String token = tokenStore.getToken();
            // getToken never returns a blank string, so no empty Bearer header is sent.
            if (token != null) {
                builder.b("Authorization", "Bearer " + token);
            }
            return realChain.b(builder.a());
        };

        c_2 loggingInterceptor = new c_2();
        loggingInterceptor.b = a_2.NONE;

        b0_2 clientBuilder = new b0_2();
        clientBuilder.c.add(tokenInterceptor);
        clientBuilder.c.add(loggingInterceptor);
        // Timeouts in seconds.
        clientBuilder.v = b_2.b("timeout", 15L);
        clientBuilder.w = b_2.b("timeout", 20L);
        c0_2 client = new c0_2(clientBuilder);

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PlatformApiService.class);
    }
}
