package one.widebox.smartimemo.entity;

/**
 * A saved company Wi-Fi point: its MAC address (BSSID) and name.
 */
public class WiFiBean {
    /**
     * The BSSID as text. A match against a Wi-Fi scan compares strings, so letter case and
     * separators must agree.
     */
    private String macAddress;
    private String macName;

    public WiFiBean(String macAddress, String macName) {
        this.macAddress = macAddress;
        this.macName = macName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMacName() {
        return macName;
    }
}
