/*
 * Checks that HttpRequest.get hands onSuccess an empty string when the response's data field is
 * JSON null, the string "null" or an empty object. A JDK HttpServer on a loopback port answers
 * path "/i" with an envelope whose data is bodies[i]. Requests are sent one at a time, and each
 * waits until the list of callback results has grown by one. That keeps received in the same order
 * as bodies.
 */
package com.dradevo.find;

import com.dradevo.find.host.Host;
import com.dradevo.find.network.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    /** A JSON null, the string "null" and an empty object all reach callers as "". */
    @Test
    public void emptyDataReachesCallersAsEmptyText() throws IOException {
        Host.server();
        final String[] bodies = {"null", "\"null\"", "{}"};
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request path picks the body: "/1" gives index 1, the quoted string "null".
                int index = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
                // For index 2 the answer is {"result":"200","data":{},"message":""}.
                byte[] out = ("{\"result\":\"200\",\"data\":" + bodies[index] + ",\"message\":\"\"}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        server.start();
        final List<String> received = new ArrayList<>();
        try {
            for (int i = 0; i < bodies.length; i++) {
                HttpRequest.get("http://127.0.0.1:" + server.getAddress().getPort() + "/" + i, null, null,
                        new HttpRequest.HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                received.add(result);
                            }

                            @Override
                            public void onError(String error) {
                                received.add("error");
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onHttpError(String error) {
                                received.add("http error");
                            }
                        });
                // Copied into a final local so the anonymous Callable can read it. An error
                // callback also adds an entry, so the wait ends whichever callback fires.
                final int count = i + 1;
                Host.waitUntil(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return received.size() == count;
                    }
                }, 5000);
            }
        } finally {
            // Stopped in finally so the port is released even when a wait or assertion fails.
            server.stop(0);
        }
        // List.toString joins three empty strings as "[, , ]"; any "error" or "http error" entry
        // would show in the failure message.
        assertEquals("[, , ]", received.toString());
    }
}
