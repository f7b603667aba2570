// Stand-in for the ksoap2 SOAP client: a soap:Fault read from a reply.
package org.ksoap2;

import java.io.IOException;

/**
 * Only the fault string is kept, as the message; ksoap2's SoapFault also has public faultcode,
 * faultactor and detail fields.
 */
public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
