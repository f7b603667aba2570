// Stand-in for the ksoap2 SOAP client: writes the request body and reads the reply into
// SoapObject/SoapPrimitive trees (an element with children is a SoapObject, text is a SoapPrimitive,
// an empty element is an empty SoapObject that reads as "anyType{}").
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * dotNet and implicitTypes are read nowhere in this stub, while ksoap2 changes how it writes
     * the request by them.
     */
    public boolean dotNet;
    public boolean implicitTypes;
    public String xsd = "http://www.w3.org/2001/XMLSchema";
    public Object bodyIn;
    Object bodyOut;
    final Map<Class, Marshal> marshals = new HashMap<Class, Marshal>();

    /**
     * The version is ignored and a SOAP 1.1 envelope is always written; ksoap2 picks the envelope
     * namespaces from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Namespace and name are ignored and the marshal only writes; ksoap2 also reads typed reply
     * values through it.
     */
    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        marshals.put(clazz, marshal);
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public void write(XmlSerializer xs) throws IOException {
        xs.startDocument("UTF-8", null);
        // Only the soap prefix is declared; ksoap2 also declares the xsi, xsd and encoding
        // namespaces.
        xs.setPrefix("soap", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Body");
        writeObject(xs, (SoapObject) bodyOut, ((SoapObject) bodyOut).namespace);
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.endDocument();
    }

    private void writeObject(XmlSerializer xs, SoapObject so, String ns) throws IOException {
        xs.startTag(ns, so.name);
        for (int i = 0; i < so.names.size(); i++) {
            Object value = so.values.get(i);
            if (value instanceof SoapObject) {
                writeObject(xs, (SoapObject) value, ns);
                continue;
            }
            xs.startTag(ns, so.names.get(i));
            Marshal marshal = value == null ? null : marshals.get(value.getClass());
            if (marshal != null) marshal.writeInstance(xs, value);
            else if (value != null) xs.text(value.toString());
            xs.endTag(ns, so.names.get(i));
        }
        xs.endTag(ns, so.name);
    }

    public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
        while (!(xp.next() == XmlPullParser.START_TAG && "Body".equals(xp.getName()))) {
            if (xp.getEventType() == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("no soap Body");
        }
        xp.nextTag();
        Object body = readElement(xp);
        if (body instanceof SoapObject && "Fault".equals(((SoapObject) body).name)) {
            SoapObject fault = (SoapObject) body;
            bodyIn = new SoapFault(fault.hasProperty("faultstring") ? fault.getPropertyAsString("faultstring") : "soap fault");
        } else {
            bodyIn = body instanceof SoapObject ? body : new SoapObject(xp.getNamespace(), xp.getName()).addProperty(xp.getName(), body);
        }
    }

    private Object readElement(XmlPullParser xp) throws IOException, XmlPullParserException {
        String ns = xp.getNamespace(), name = xp.getName();
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < xp.getAttributeCount(); i++) attributes.put(xp.getAttributeName(i), xp.getAttributeValue(i));
        SoapObject so = new SoapObject(ns, name);
        StringBuilder text = new StringBuilder();
        while (xp.next() != XmlPullParser.END_TAG) {
            if (xp.getEventType() == XmlPullParser.START_TAG) {
                String child = xp.getName();
                so.addProperty(child, readElement(xp));
            } else if (xp.getEventType() == XmlPullParser.TEXT) {
                text.append(xp.getText());
            }
        }
        if (so.getPropertyCount() > 0 || text.length() == 0) return so;
        SoapPrimitive primitive = new SoapPrimitive(ns, name, text.toString());
        primitive.attributes.putAll(attributes);
        return primitive;
    }
}
