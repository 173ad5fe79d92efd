/*
 * Exercises HttpClientHelper's static GET and POST calls against LocalHttpServer, which records
 * the last request, and against raw sockets that play a server by hand. Failures come out as
 * FrameException codes: 99000300002 for a 500 status or a 204 answer, and 99000300001 when nothing
 * listens. The raw-socket test changes the helper's shared timeout settings through init and
 * restores them in a finally block, so later calls get the 10000 setting back.
 */
package com.syrera.common.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrera.common.exception.FrameException;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpClientHelperTest {

    @BeforeClass
    public static void startServers() throws Exception {
        LocalHttpServer.start();
    }

    @Test
    public void getPostJsonAndPostFormReachTheServer() throws Exception {
        assertEquals("ok:GET", HttpClientHelper.httpGetMethod(LocalHttpServer.http + "/get?name=a b&city=x"));
        // The space in the query arrives encoded as "+".
        assertEquals("/get?name=a+b&city=x", LocalHttpServer.last.uri);
        assertEquals("ok:POST", HttpClientHelper.httpPostMethod(Collections.singletonMap("token", "t1"),
                LocalHttpServer.https + "/json", "{\"a\":1}"));
        assertEquals("{\"a\":1}", LocalHttpServer.last.body());
        // Header map entries are sent as request headers.
        assertEquals("t1", LocalHttpServer.last.headers.getFirst("token"));
        assertEquals("ok:POST", HttpClientHelper.httpPostMethod(Collections.singletonMap("k", "v 1"), LocalHttpServer.http + "/form"));
        // The two-argument POST form-encodes the map, so "v 1" becomes "v+1".
        assertEquals("k=v+1", LocalHttpServer.last.body());
    }

    @Test
    public void errorStatusAndUnreachableServerGiveTheirCodes() throws Exception {
        try {
            HttpClientHelper.httpPostMethod(Collections.<String, String>emptyMap(), LocalHttpServer.http + "/status/500");
            fail();
        } catch (FrameException e) {
            assertEquals(99000300002L, e.getErrorCode());
        }
        int closedPort;
        // Takes a free port and closes it, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            HttpClientHelper.httpPostMethod(null, "http://127.0.0.1:" + closedPort + "/", "{}");
            fail();
        } catch (FrameException e) {
            assertEquals(99000300001L, e.getErrorCode());
        }
    }

    /**
     * Takes one connection on the server socket and writes the response, if any, once the request
     * has arrived; then tells whether the client closed the connection within two seconds.
     */
    private static Future<Boolean> answerOnce(ServerSocket server, String response) {
        return Executors.newSingleThreadExecutor().submit(() -> {
            try (Socket socket = server.accept()) {
                // The two-second timeout ends the wait with false if the client never closes.
                socket.setSoTimeout(2000);
                InputStream in = socket.getInputStream();
                // Blocks until the first request byte arrives, so any response is written only
                // after the request has started.
                in.read();
                if (null != response) {
                    socket.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
                }
                // Drains until -1, which comes only when the client closes its side.
                while (in.read() != -1) {
                    // rest of the request
                }
                return true;
            } catch (SocketTimeoutException e) {
                return false;
            }
        });
    }

    /**
     * The timeout ends the test if a hung exchange would otherwise block it.
     */
    @Test(timeout = 20000)
    public void silentServerEmptyAnswerAndFinishedPostsEndCleanly() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // A null response means the server never answers.
            Future<Boolean> closed = answerOnce(server, null);
            // The 300 setting makes the silent server time out quickly.
            HttpClientHelper.init(3000, 300);
            try {
                HttpClientHelper.httpGetMethod(url);
                fail();
            } catch (SocketTimeoutException e) {
                // read timed out
            } finally {
                // Restored in finally, so a failure here does not leave the short setting for
                // later calls.
                HttpClientHelper.init(3000, 10000);
            }
            // Waits for the first exchange to end before the next accept; its result is not
            // checked.
            closed.get();
            // A 204 with no body counts as an error answer.
            closed = answerOnce(server, "HTTP/1.1 204 No Content\r\n\r\n");
            try {
                HttpClientHelper.httpPostMethod(null, url, "{}");
                fail();
            } catch (FrameException e) {
                assertEquals(99000300002L, e.getErrorCode());
            }
            closed.get();
            closed = answerOnce(server, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok");
            assertEquals("ok", HttpClientHelper.httpPostMethod(null, url, "{}"));
            // True means the client closed the connection within two seconds of the answer.
            assertTrue(closed.get());
            closed = answerOnce(server, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok");
            // The same check for the form POST.
            assertEquals("ok", HttpClientHelper.httpPostMethod(Collections.singletonMap("k", "v"), url));
            assertTrue(closed.get());
        }
    }
}
