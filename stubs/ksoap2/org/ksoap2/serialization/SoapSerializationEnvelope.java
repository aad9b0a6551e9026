// Stand-in for ksoap2-android's SoapSerializationEnvelope (not served by Maven Central).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** The service is .NET: parameters take the operation's namespace (always so here). */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    public Object getResponse() {
        return bodyIn;
    }
}
