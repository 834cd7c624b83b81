/*
 * Serves fixed response bodies from the loopback interface on a port the system picks, and builds
 * URLs to them. Each serve() call registers one path, and HttpServer refuses a second registration
 * for the same path.
 */
package com.mivorio.dev245803.app275428;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

/** Serves fixed bodies from 127.0.0.1 on a free port. */
final class TestHttpServer {
    /**
     * Exposed so tests can remove a context before serving new content on the same path.
     */
    final HttpServer server;

    TestHttpServer() throws IOException {
        // Port 0 lets the system choose a free port; url() reads back the port that was actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    TestHttpServer serve(String path, String type, byte[] body, boolean gzip) {
        server.createContext(path, exchange -> {
            byte[] data = body;
            // The body is compressed again on every request, and the Content-Encoding header tells
            // the client to decompress it.
            if (gzip) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                    out.write(body);
                }
                data = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().add("Content-Type", type);
            // The declared length is that of the bytes actually sent, the compressed ones when
            // gzip is on.
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        // Returns itself so serve() calls can be chained.
        return this;
    }

    void stop() {
        server.stop(0);
    }
}
