package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the network between the app and its servers: an HTTP proxy on 127.0.0.1 that
 * serves proxy-form requests itself, ends CONNECT tunnels in TLS with its own key, and takes
 * origin-form requests sent straight to it (host null). Every request goes to one handler.
 */
public class ProxyServer {

    public interface Handler {
        Resp handle(Req req) throws Exception;
    }

    /** One request: host is null for a request sent straight to this server. */
    public static class Req {
        public String method, host, path, query = "";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Resp {
        public int code = 200;
        public String type = "text/plain; charset=utf-8";
        public String location;
        public byte[] body = new byte[0];

        public Resp(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final Handler handler;
    private final SSLSocketFactory sslFactory;

    public ProxyServer(File keystore, Handler handler) throws Exception {
        this.handler = handler;
        char[] pass = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(keystore, pass), pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        sslFactory = ctx.getSocketFactory();
    }

    public void serve(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("backend listening on 127.0.0.1:" + port);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> connection(s)).start();
        }
    }

    private void connection(Socket s) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            Req req = read(in);
            if (req == null) return;
            if (req.method.equals("CONNECT")) {
                String target = req.path;
                int colon = target.lastIndexOf(':');
                String host = colon < 0 ? target : target.substring(0, colon);
                int port = colon < 0 ? 443 : Integer.parseInt(target.substring(colon + 1));
                OutputStream out = sock.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) sslFactory.createSocket(sock, host, port, true);
                tls.setUseClientMode(false);
                try (tls) {
                    Req inner = read(new BufferedInputStream(tls.getInputStream()));
                    if (inner != null) {
                        inner.host = host;
                        answer(inner, tls.getOutputStream());
                    }
                }
                return;
            }
            answer(req, sock.getOutputStream());
        } catch (Exception e) {
            System.out.println("connection error: " + e);
        }
    }

    private void answer(Req req, OutputStream out) throws IOException {
        Resp resp;
        try {
            resp = handler.handle(req);
        } catch (Exception e) {
            resp = new Resp(500, "text/plain", "error: " + e);
        }
        System.out.println(req.method + " " + (req.host == null ? "" : req.host) + req.path
                + (req.query.isEmpty() ? "" : "?" + req.query) + " -> " + resp.code);
        StringBuilder h = new StringBuilder("HTTP/1.1 " + resp.code + " " + reason(resp.code) + "\r\n");
        h.append("Content-Type: ").append(resp.type).append("\r\n");
        if (resp.location != null) h.append("Location: ").append(resp.location).append("\r\n");
        h.append("Content-Length: ").append(resp.body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(resp.body);
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 302: return "Found";
            case 404: return "Not Found";
            default: return code >= 500 ? "Internal Server Error" : "Status";
        }
    }

    /** Reads a request line, its headers and its body; null at end of stream. */
    private static Req read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        Req req = new Req();
        req.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        if (req.method.equals("CONNECT")) {
            req.path = target;
            return req;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI uri = URI.create(target.replace(" ", "%20"));
            req.host = uri.getHost();
            target = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) target += "?" + uri.getRawQuery();
        }
        int q = target.indexOf('?');
        req.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) req.query = target.substring(q + 1);
        if ("chunked".equalsIgnoreCase(req.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                body.write(in.readNBytes(n));
            }
            for (String t; (t = line(in)) != null && !t.isEmpty(); ) { }
            req.body = body.toByteArray();
        } else if (req.headers.containsKey("content-length")) {
            req.body = in.readNBytes(Integer.parseInt(req.headers.get("content-length")));
        }
        return req;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }
}
