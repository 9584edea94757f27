package com.talmeno.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Form parameters go out; the JSON answer, or the failure, comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = body.contains("serial=42");
            byte[] out = (ok ? "{\"result\":0,\"form\":\"" + body + "\"}" : "not json").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postDeliversParsedJsonOnMainThread() {
        RequestParams params = new RequestParams();
        params.put("serial", "42");
        AtomicReference<JSONObject> got = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        HttpHelp.getInstance().post(base + "/echo", params, (code, json) -> {
            thread.set(Thread.currentThread());
            got.set(json);
        });
        await(got);
        assertEquals(0, got.get().optInt("result"));
        assertTrue(got.get().optString("form").contains("serial=42"));
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void serverErrorGoesToFailure() {
        AtomicReference<Integer> failed = new AtomicReference<>();
        AtomicReference<JSONObject> body = new AtomicReference<>(new JSONObject());
        HttpHelp.getInstance().post(base + "/echo", new RequestParams(), new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                throw new AssertionError("no success expected");
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                body.set(errorResponse);
                failed.set(statusCode);
            }
        });
        await(failed);
        assertEquals(500, (int) failed.get());
        assertNull(body.get());
    }

    private static void await(AtomicReference<?> ref) {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer in time", ref.get() != null);
    }
}
