// Stand-in for ksoap2-android's SoapEnvelope (not served by Maven Central): only what the app uses.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public final int version;
    /** The request sent and the answer read by the transport. */
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
