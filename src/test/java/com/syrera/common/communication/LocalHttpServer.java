/*
 * start builds one TLS context from a PKCS12 store and publishes three servers on ports chosen by
 * the system, storing their base URLs in static fields. Every request, whatever the server, goes
 * through handle. handle records the request in last, bumps count, then picks a status and body
 * from the path.
 */
package com.syrera.common.communication;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: an http server, a one-way https server and an https server that demands a client
 * certificate, all on 127.0.0.1. One PKCS12 store, test.p12 (key for 127.0.0.1/localhost), serves
 * as every key store and trust store; surefire points the JVM's default trust store at it.
 * Paths answer: /status/N with status N, /cookie with a JSESSIONID, /file with file bytes, others
 * with "ok:METHOD". The last request is kept in {@link #last}.
 */
public final class LocalHttpServer {

    /**
     * Opens both the store and its private key; tests also pass it to the helper as the
     * certificate and trust password.
     */
    public static final String PASSWORD = "changeit";

    public static String storePath;

    public static String http;

    public static String https;

    public static String httpsClientAuth;

    /**
     * Written by server handler threads and read by the test thread, hence volatile; only the most
     * recent request is kept.
     */
    public static volatile Received last;

    public static volatile int count;

    /**
     * What the server received.
     */
    public static final class Received {
        public String method;
        public String uri;
        public com.sun.net.httpserver.Headers headers;
        public byte[] body;

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private LocalHttpServer() {
    }

    public static synchronized void start() throws Exception {
        // A non-null http means the servers are up; since the method is synchronized, concurrent
        // callers still start them only once.
        if (null != http) {
            return;
        }
        // The store is read from the JVM trust-store property, so that property must name the
        // PKCS12 file for start to succeed.
        storePath = System.getProperty("javax.net.ssl.trustStore");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(storePath)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is used as the trust store, so the server accepts a client certificate
        // taken from that very file.
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http = serve(plain, "http");
        HttpsServer oneWay = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oneWay.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https = serve(oneWay, "https");
        HttpsServer twoWay = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this server overrides configure to require a client certificate; the one-way server
        // keeps the default parameters.
        twoWay.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                params.setNeedClientAuth(true);
            }
        });
        httpsClientAuth = serve(twoWay, "https");
    }

    private static String serve(HttpServer server, String scheme) {
        // A context at "/" catches every path, so all routing happens inside handle.
        server.createContext("/", LocalHttpServer::handle);
        server.start();
        return scheme + "://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        Received received = new Received();
        received.method = exchange.getRequestMethod();
        received.uri = exchange.getRequestURI().toString();
        received.headers = exchange.getRequestHeaders();
        // The body is read in full before replying, so assertions can inspect it after the
        // exchange closes.
        received.body = exchange.getRequestBody().readAllBytes();
        last = received;
        count++;
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = "ok:" + received.method;
        if (path.startsWith("/status/")) {
            // The status is the number after "/status/": /status/404 answers 404 with "failed with
            // 404". A non-numeric suffix makes parseInt throw inside the handler.
            status = Integer.parseInt(path.substring("/status/".length()));
            body = "failed with " + status;
        } else if (path.equals("/cookie")) {
            // /cookie keeps status 200 and the "ok:METHOD" body, adding only the session cookie.
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc123; Path=/");
        } else if (path.equals("/file")) {
            body = "file-bytes";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length is the UTF-8 byte count, matching what is written next.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
