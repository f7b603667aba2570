// Stand-in for the ksoap2 SOAP client: a text-only element of a reply, with its attributes.
package org.ksoap2.serialization;

import java.util.HashMap;
import java.util.Map;

public class SoapPrimitive {
    final String name;
    final String value;
    final Map<String, String> attributes = new HashMap<String, String>();

    /**
     * The namespace argument is dropped here; ksoap2's SoapPrimitive keeps it for getNamespace.
     */
    public SoapPrimitive(String namespace, String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    }

    public String getAttributeAsString(String name) {
        return attributes.get(name);
    }

    @Override
    public String toString() {
        return value;
    }
}
