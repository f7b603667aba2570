// Stand-in for the ksoap2 SOAP client: posts a SOAP 1.1 request over HTTP and reads the reply.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
    /**
     * Never read in this stub; ksoap2 fills requestDump and responseDump when it is set.
     */
    public boolean debug;
    private final String url;
    private final int timeout;
    private HttpURLConnection connection;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer xs = Xml.newSerializer();
        xs.setOutput(request, "UTF-8");
        envelope.write(xs);
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        OutputStream os = connection.getOutputStream();
        os.write(request.toByteArray());
        os.close();
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) throw new IOException("HTTP " + connection.getResponseCode());
        XmlPullParser xp = Xml.newPullParser();
        xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        xp.setInput(in, "UTF-8");
        envelope.parse(xp);
        in.close();
    }

    public void reset() {
        if (connection != null) connection.disconnect();
        connection = null;
    }
}
