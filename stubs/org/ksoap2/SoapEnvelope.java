// Stand-in for ksoap2-android (not served by Maven Central), written from its callers
// (SoapWebService). Only the members the app uses.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
