// Stand-in for ksoap2-android's HttpTransportSE (not served by Maven Central), written from its
// caller SoapWebService: a small SOAP 1.1 client over HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        // The envelope's version and the dotNet flag of SoapSerializationEnvelope are never read
        // here, so the request always uses the SOAP 1.1 envelope namespace. In ksoap2, the
        // envelope version chooses that namespace.
        SoapObject out = (SoapObject) envelope.bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>")
                .append('<').append(out.getName()).append(" xmlns=\"").append(escape(out.getNamespace())).append("\">");
        for (int i = 0; i < out.getPropertyCount(); i++) {
            String n = out.getPropertyName(i);
            Object v = out.getProperty(i);
            if (v == null) sb.append('<').append(n).append(" xsi:nil=\"true\"/>");
            else sb.append('<').append(n).append('>').append(escape(v.toString())).append("</").append(n).append('>');
        }
        sb.append("</").append(out.getName()).append("></soap:Body></soap:Envelope>");

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
        con.setFixedLengthStreamingMode(body.length);
        try (OutputStream os = con.getOutputStream()) {
            os.write(body);
        }
        int status = con.getResponseCode();
        InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
        byte[] reply = in == null ? new byte[0] : readAll(in);
        con.disconnect();

        Element resp = null;
        try {
            resp = parseBody(reply);
        } catch (Exception e) {
            if (status >= 400) throw new IOException("HTTP " + status);
            throw new XmlPullParserException("bad SOAP reply: " + e.getMessage());
        }
        if (resp != null && "Fault".equals(resp.getLocalName())) {
            Node fs = resp.getElementsByTagName("faultstring").item(0);
            throw new IOException("SoapFault: " + (fs == null ? "" : fs.getTextContent()));
        }
        if (status >= 400) throw new IOException("HTTP " + status);
        if (resp == null) throw new XmlPullParserException("SOAP Body is empty");

        SoapObject bodyIn = new SoapObject(resp.getNamespaceURI(), resp.getLocalName());
        // Each child element of the reply becomes a plain String property holding its text
        // content, so any nested elements are flattened into one string. ksoap2 instead gives
        // SoapPrimitive values for simple elements and SoapObject values for complex ones.
        for (Node c = resp.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) bodyIn.addProperty(c.getLocalName(), c.getTextContent());
        }
        envelope.bodyIn = bodyIn;
    }

    // soap:Body 的第一个子元素
    private static Element parseBody(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        javax.xml.parsers.DocumentBuilder db = f.newDocumentBuilder();
        db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
        Document doc = db.parse(new InputSource(new java.io.ByteArrayInputStream(xml)));
        for (Node b = doc.getDocumentElement().getFirstChild(); b != null; b = b.getNextSibling()) {
            if (b instanceof Element && "Body".equals(b.getLocalName()) && SOAP_NS.equals(b.getNamespaceURI())) {
                for (Node c = b.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) return (Element) c;
                }
                return null;
            }
        }
        throw new Exception("no soap:Body");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
