package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Map;

/**
 * Stands in for the app's OSS bucket (FileUploader uploads through the aliyun OSS SDK): the SDK's
 * PutObject request, which for an endpoint given as an IP address comes as PUT /bucket/key, stores
 * the bytes, and GET at the same path (the address FileUploader.getFileUrl gives) serves them.
 * getConfig hands out the endpoint, bucket and host.
 */
class Uploads {

    static final String BUCKET = "uploads";

    /**
     * Adds the OSS settings to the system config.
     */
    static Map<String, Object> config(Backend backend, Map<String, Object> config) {
        config.put("oss_endpoint", backend.baseUrl());
        config.put("oss_bucket", BUCKET);
        config.put("oss_host", backend.baseUrl() + "/" + BUCKET);
        return config;
    }

    static void serve(Backend backend, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, byte[]> files = backend.store.files;
        // Any PUT is stored without a check of its signature; OSS refuses an unsigned write unless
        // the bucket is public-write.
        if ("PUT".equals(exchange.getRequestMethod())) {
            byte[] bytes = Backend.readAll(exchange.getRequestBody());
            synchronized (backend.store) {
                files.put(path, bytes);
            }
            backend.log("PUT " + path + " " + bytes.length + " bytes");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        byte[] bytes;
        synchronized (backend.store) {
            bytes = files.get(path);
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
