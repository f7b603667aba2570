// Stand-in for the ksoap2 SOAP client (not served by Maven Central): SOAP 1.1 envelope constants.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
