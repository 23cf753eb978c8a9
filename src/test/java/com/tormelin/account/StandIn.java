package com.tormelin.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.DateFormatter;
import com.tormelin.commonlib.net.UrlBuilder;

import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Starts the content-server stand-in on 127.0.0.1 and points the app at it. */
final class StandIn {
    private StandIn() {
    }

    static ContentServer start() throws Exception {
        // what ApplicationReader sets up, until the tests run with it
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        DateFormatter.init(AppConfig.appContext);
        ContentServer server = ContentServer.start(0);
        UrlBuilder.setBaseUrl(server.getApiUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (network answers come back on it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
