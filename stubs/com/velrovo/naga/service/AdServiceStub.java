// Stand-in for the ad service (not part of the plug-in): a small HTTP server that answers from the files of
// a folder. GET /config gives config.json, GET /ads?slot=ID gives ads/ID.json, GET /reward/verify gives
// reward_verify.json, and any other path gives the file at that path (tracking urls, pages, images, APKs).
package com.velrovo.naga.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdServiceStub {

    public final File folder;
    public final HttpServer server;
    public final ExecutorService executor = Executors.newCachedThreadPool();

    private AdServiceStub(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(executor);
    }

    /**
     * Serves the folder on this machine at the port.
     */
    public static AdServiceStub start(File folder, int port) throws IOException {
        AdServiceStub stub = new AdServiceStub(folder, port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The file a request path names, or null when there is none.
     */
    public File fileFor(String path, String query) {
        String name;
        if (path.equals("/config")) {
            name = "config.json";
        } else if (path.equals("/ads") && query != null && query.startsWith("slot=")) {
            name = "ads/" + query.substring("slot=".length()) + ".json";
        } else if (path.equals("/reward/verify")) {
            name = "reward_verify.json";
        } else {
            name = path.substring(1);
        }
        File file = new File(folder, name);
        return file.isFile() ? file : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = fileFor(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery());
        byte[] body = file != null ? Files.readAllBytes(file.toPath()) : "Not found".getBytes("UTF-8");
        String type = file != null ? URLConnection.guessContentTypeFromName(file.getName()) : null;
        exchange.getResponseHeaders().set("Content-Type", type != null ? type
                : file != null && file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(file != null ? 200 : 404, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Usage: AdServiceStub FOLDER [PORT]; the port defaults to the one of the plug-in's
     * naga_ad_service_url setting.
     */
    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18480;
        start(folder, port);
        System.out.println("Ad service stand-in serving " + folder.getAbsolutePath() + " on port " + port);
    }
}
