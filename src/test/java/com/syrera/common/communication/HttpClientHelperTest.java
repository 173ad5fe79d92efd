package com.syrera.common.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.syrera.common.exception.FrameException;

import java.net.ServerSocket;
import java.util.Collections;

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
        assertEquals("/get?name=a+b&city=x", LocalHttpServer.last.uri);
        assertEquals("ok:POST", HttpClientHelper.httpPostMethod(Collections.singletonMap("token", "t1"),
                LocalHttpServer.https + "/json", "{\"a\":1}"));
        assertEquals("{\"a\":1}", LocalHttpServer.last.body());
        assertEquals("t1", LocalHttpServer.last.headers.getFirst("token"));
        assertEquals("ok:POST", HttpClientHelper.httpPostMethod(Collections.singletonMap("k", "v 1"), LocalHttpServer.http + "/form"));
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
}
