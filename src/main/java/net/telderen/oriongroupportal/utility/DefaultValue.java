/*
 * Connection settings. The service and photo locations can be overridden by JVM system properties,
 * which are read once when the class loads.
 */
package net.telderen.oriongroupportal.utility;

public class DefaultValue {

    public static final String SERVICE_URL = System.getProperty("service.url", "http://203.0.113.66:8045/Services/DataServices.asmx");
    public static final String SERVER_IP_ADDRESS = "203.0.113.66";
    public static final String PHOTO_PATH = System.getProperty("photo.path", "http://203.0.113.69:8026");
}
