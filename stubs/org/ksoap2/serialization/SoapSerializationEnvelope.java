/*
 * Writes the request body with no xsi:type attributes, so every parameter goes as plain text,
 * while ksoap2 writes xsi:type on each parameter unless implicitTypes is set.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request object as the body and
 * gives the result value of the reply.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters are in the method's namespace. */
    public boolean dotNet;
    private Object bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The result: the first element in the method's response element, or null. */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        return response;
    }

    @Override
    protected String writeBody() {
        SoapObject o = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        String tag = dotNet ? o.name : "n0:" + o.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(o.namespace)).append("\">");
        for (PropertyInfo p : o.properties) {
            sb.append('<').append(p.name).append('>');
            sb.append(p.value == null ? "" : escape(p.value.toString()));
            sb.append("</").append(p.name).append('>');
        }
        return sb.append("</").append(tag).append('>').toString();
    }

    @Override
    protected void readBody(Element first) {
        Element result = first == null ? null : child(first, null);
        response = result == null ? null : value(result);
    }

    private static Object value(Element e) {
        if (child(e, null) == null) {
            return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
        }
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                PropertyInfo p = new PropertyInfo();
                p.setName(n.getLocalName());
                p.setValue(value((Element) n));
                o.addProperty(p);
            }
        }
        return o;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
