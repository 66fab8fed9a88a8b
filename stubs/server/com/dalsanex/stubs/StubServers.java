/*
 * Stand-in servers for this machine (the real ones can't be reached): the sorting web service
 * (http://sorting-service.example, port 80) and the push backend (https://push-backend.example,
 * port 443). The JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts) points both names at
 * 127.0.0.1. Data: -Dstubs.data (folder of sorting.json and push-backend.json); the backend's key
 * store: -Dstubs.keystore (PKCS12, password "changeit", made by the build).
 */
package com.dalsanex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    private static HttpServer sorting;
    private static HttpsServer push;
    private static ExecutorService executor;

    /** Starts both servers (once). */
    public static synchronized void start() throws Exception {
        if (sorting != null) {
            return;
        }
        Path data = Path.of(System.getProperty("stubs.data", "stubs/data"));
        executor = Executors.newCachedThreadPool();

        sorting = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        sorting.createContext("/", new SortingService(Files.readString(data.resolve("sorting.json")))::handle);
        sorting.setExecutor(executor);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs/push-backend.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        push = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        push.setHttpsConfigurator(new HttpsConfigurator(ssl));
        push.createContext("/api/", new PushBackend(Files.readString(data.resolve("push-backend.json")))::handle);
        push.setExecutor(executor);

        sorting.start();
        push.start();
    }

    /** Stops both servers; they may be started again. */
    public static synchronized void stop() {
        if (sorting != null) {
            sorting.stop(0);
            push.stop(0);
            executor.shutdownNow();
            sorting = null;
            push = null;
        }
    }

    /** Runs the servers alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("sorting service on http://127.0.0.1:80, push backend on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        // no kept-alive connections: a client never resends a request on a connection gone stale
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
