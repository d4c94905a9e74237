// Stand-in for ksoap2-android (not served by Maven Central), written from its callers
// (SoapWebService). Only the members the app uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    // .NET 服务：参数不带类型；这里只是记下
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
