/*
 * Posts the envelope with HttpURLConnection and parses the reply into it, but ignores debug, where
 * ksoap2 keeps the raw request and reply XML in requestDump and responseDump.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

/** Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope over HttpURLConnection. */
public class HttpTransportSE {
    public boolean debug;
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        call(soapAction, envelope, null);
    }

    /** Posts the envelope and reads the reply into it; a fault throws SoapFault. */
    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException {
        byte[] request = envelope.write();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        byte[] reply;
        int code;
        try {
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            if (headers != null) {
                for (HeaderProperty h : headers) {
                    con.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            try (OutputStream out = con.getOutputStream()) {
                out.write(request);
            }
            code = con.getResponseCode();
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            reply = in == null ? new byte[0] : in.readAllBytes();
        } finally {
            con.disconnect();
        }
        if (code == 500) {
            try {
                envelope.parse(reply);
            } catch (SoapFault f) {
                throw f;
            } catch (IOException e) {
                // not a fault: reported below as an HTTP error
            }
        }
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP request failed, HTTP status: " + code);
        }
        envelope.parse(reply);
    }
}
