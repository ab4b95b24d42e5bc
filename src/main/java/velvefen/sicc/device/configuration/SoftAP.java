/*
 * Holds the SoftAP SSID decoded from a configuration record.
 */
package velvefen.sicc.device.configuration;

public class SoftAP {

    String ssid;

    public SoftAP(String ssid) {
        this.ssid = ssid;
    }

    public String getSSID() {
        return ssid;
    }
}
