/*
 * Sends name/value pairs to a URL over HttpURLConnection and returns the whole reply body as a
 * UTF-8 string. The pairs are form-encoded once. Method 1 appends them to the URL as a query,
 * method 2 writes them as a form-encoded POST body, and any other method value sends no pairs and
 * keeps the default GET. A non-2xx status or any exception yields null, and the connection is
 * disconnected on every path.
 */
package com.pelneno.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Sends name/value pairs to a JSON service: method 1 as a GET query, 2 as a POST form. Gives the
 * reply's body, or null when the call fails.
 */
public class ApiClient {

    public String request(String url, int method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            // A null list gives an empty query, so method 1 leaves the URL unchanged and method 2
            // posts an empty body.
            String query = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
            if (method == 1 && !query.isEmpty()) {
                // Joins with & when the URL already carries a query, so .../x?a=1 with b=2 becomes
                // .../x?a=1&b=2.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (method == 2) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Integer division keeps only the hundreds digit: 200 and 204 give 2 and pass, while
            // 301, 404 or 500 give null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
