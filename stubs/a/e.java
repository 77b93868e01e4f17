package a;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for the HTTP client's Call: runs a GET over HttpURLConnection. */
public class e {
    private final x request;

    e(x request) {
        this.request = request;
    }

    /** Runs the request and reads the whole reply. */
    public z a() throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            int code = con.getResponseCode();
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            return new z(code, request.url, new ab(body));
        } finally {
            con.disconnect();
        }
    }
}
