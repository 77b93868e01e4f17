package org.ksoap2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for ksoap2's SoapEnvelope: a small working SOAP 1.1 envelope. It writes the
 * soap:Envelope around the body and reads a reply down to the first element in soap:Body.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The fault of the last reply, if it carried one. */
    protected SoapFault fault;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document as UTF-8 bytes. */
    public byte[] write() {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\"><soap:Body>" + writeBody() + "</soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
    }

    protected String writeBody() {
        return "";
    }

    /** Reads a reply document; throws the SoapFault it carries. */
    public void parse(byte[] reply) throws IOException {
        fault = null;
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            root = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Bad SOAP reply: " + e.getMessage(), e);
        }
        Element body = child(root, "Body");
        if (!"Envelope".equals(root.getLocalName()) || body == null) {
            throw new IOException("Bad SOAP reply: no soap:Body");
        }
        Element first = child(body, null);
        if (first != null && "Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
            Element s = child(first, "faultstring");
            fault = new SoapFault(s == null ? "" : s.getTextContent());
            throw fault;
        }
        readBody(first);
    }

    /** Takes the first element of the reply's body (null when empty). */
    protected void readBody(Element first) {
    }

    /** The first child element of e with that local name (any name when null). */
    protected static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
