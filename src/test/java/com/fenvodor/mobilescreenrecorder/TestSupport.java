package com.fenvodor.mobilescreenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import com.fenvodor.mobilescreenrecorder.services.FloatingControlService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

/** Helpers shared by the tests. */
final class TestSupport {

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Only runs tasks already queued; the sleep gives other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        // Offline leaves no active network, which makes the stub ad loads fail.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Goes through the start screen's Start button with both permissions granted, as a user does,
     * and creates the floating recorder's service from the intent that the screen starts.
     */
    static FloatingControlService startFloatingRecorder() throws Exception {
        // This grants the overlay permission; the capture answer passed in below grants the other.
        ShadowSettings.setCanDrawOverlays(true);
        COM_IMPETUS_StartActivity start = Robolectric.buildActivity(COM_IMPETUS_StartActivity.class).setup().get();
        start.findViewById(R.id.start).performClick();
        // The capture request must be taken first, because the result is matched to it.
        Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(request, Activity.RESULT_OK, projectionGrant());
        Intent service = shadowOf(start).getNextStartedService();
        return Robolectric.buildService(FloatingControlService.class, service).create().startCommand(0, 1).get();
    }

    /** The answer of the screen-capture dialog, with a stand-in for the device's screen. */
    static Intent projectionGrant() throws ClassNotFoundException {
        // This interface is not in the public SDK, so it is loaded by name.
        Class<?> projection = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        Object screen = Proxy.newProxyInstance(projection.getClassLoader(), new Class<?>[]{projection}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            // Other methods give false, 0 or null; any other primitive return type would throw
            // when null is unboxed.
            return method.getName().equals("asBinder") ? binder : type == boolean.class ? false : type == int.class ? 0 : null;
        });
        // Local lookups with this descriptor then find the proxy, with no IPC.
        binder.attachInterface((IInterface) screen, projection.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** Serves stubs/server at the address that srv_link names, as the README's static server does. */
    static HttpServer serveConfig() throws IOException {
        return serve(null);
    }

    /** Answers every request with the text, or with stubs/server's files when it is null; nothing is a 404. */
    static HttpServer serve(String text) throws IOException {
        // The port is fixed, so binding fails while an earlier server is still running.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18765), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs/server", exchange.getRequestURI().getPath());
            byte[] body = text != null ? text.getBytes() : Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // Empty text or an empty file also gives 404, and -1 sends no body.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
