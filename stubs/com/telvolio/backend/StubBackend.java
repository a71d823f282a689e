// Stand-in for the app's backend (not served): ad descriptor, filtered-host list, update info and static pages from stubs/backend/.
package com.telvolio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /api/adve            -> adve.json
 * GET /api/filter?vno=N    -> filter.json when its "vno" is greater than N, else {"vno":"<its vno>"}
 * GET /api/update          -> update.json
 * GET /anything-else       -> that file from the data directory (404 if missing)
 * Files are read on every request, so tests may rewrite them while the server runs.
 */
public class StubBackend {

    public static final int DEFAULT_PORT = 8090;

    private static final Pattern VNO = Pattern.compile("\"vno\"\\s*:\\s*\"?(\\d+)");

    private final HttpServer server;
    private final File dir;

    private StubBackend(int port, File dir) throws IOException {
        this.dir = dir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves stubs/backend (relative to the working directory) on 127.0.0.1:port. */
    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port, new File("stubs/backend"));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/adve")) {
                sendFile(ex, "adve.json");
            } else if (path.equals("/api/update")) {
                sendFile(ex, "update.json");
            } else if (path.equals("/api/filter")) {
                String json = read("filter.json");
                long current = vno(json);
                if (json != null && current > queryVno(ex.getRequestURI().getRawQuery())) {
                    send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8",
                            ("{\"vno\":\"" + current + "\"}").getBytes(StandardCharsets.UTF_8));
                }
            } else {
                sendFile(ex, path.equals("/") ? "index.html" : path.substring(1));
            }
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(dir, name).getCanonicalFile();
        if (!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    private String read(String name) throws IOException {
        File file = new File(dir, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static long vno(String json) {
        Matcher m = json == null ? null : VNO.matcher(json);
        return m != null && m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static long queryVno(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("vno=")) {
                    try {
                        return Long.parseLong(pair.substring(4));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
        if (name.endsWith(".css")) return "text/css; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("StubBackend serving stubs/backend on http://127.0.0.1:" + port + "/");
    }
}
