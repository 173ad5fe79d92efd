/*
 * Starts at most one redis-server per JVM for tests, with persistence off. It waits until the
 * server accepts connections before it publishes the port.
 */
package com.syrera.common.aop.cache.redis;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: a redis-server on a free loopback port for the JVM's lifetime; its port is set as
 * the system property redis.port.
 */
public final class LocalRedis {

    private static Process process;

    private LocalRedis() {
    }

    /**
     * Synchronized with the null check, so concurrent or repeated calls reuse the first process.
     */
    public static synchronized void start() throws Exception {
        if (null != process) {
            return;
        }
        int port;
        // Port 0 makes the OS pick a free port. The socket is closed before redis-server binds the
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // An empty --save and appendonly no keep redis from writing data files.
        process = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The shutdown hook kills the server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 100 times with 50 ms sleeps, about five seconds, until a connect succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                System.setProperty("redis.port", String.valueOf(port));
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("redis-server did not start");
    }
}
