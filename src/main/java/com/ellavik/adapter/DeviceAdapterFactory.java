/*
 * Lazily builds one shared device adapter. A base adapter is created first so that its getPlatform
 * can read the platform string, which is lower-cased and trimmed. The first matching vendor
 * substring then replaces it with a specialised adapter, and with no match the base stays. The
 * result is cached in detector, so later calls return the same instance.
 */
package com.ellavik.adapter;

public class DeviceAdapterFactory {
    public static final String SAMSUNG="samsung";
    public static final String NOKIA="nokia";
    public static final String LG="lg";
    public static final String MOTOROLA="moto";
    public static final String SONYERIC="sonyericsson";
    public static final String BLACKBERRY="rim";
    private static String platform = null;

    private static DeviceCapabilityIntf detector = null;

    public static DeviceCapabilityIntf getDeviceCapabilityDetector() {
        if (detector != null) {
            return detector;
        }
        detector = new BaseDeviceAdapter();
        if (platform == null) {
            platform = detector.getPlatform();
            if (platform != null)
                platform = platform.toLowerCase().trim();
        }
        // Matching is by substring in this fixed order, so a platform string containing two vendor
        // constants gets the adapter of the earlier check.
        if (platform != null && platform.length() > 0) {
            if (platform.indexOf(SAMSUNG) >= 0) {
                detector = new SamsungAdapter();
            } else if (platform.indexOf(NOKIA) >= 0) {
                detector = new NokiaAdapter();
            } else if (platform.indexOf(LG) >= 0) {
                detector = new LgAdapter();
            } else if (platform.indexOf(MOTOROLA) >= 0) {
                detector = new MotorolaAdapter();
            } else if (platform.indexOf(SONYERIC) >= 0) {
                detector = new SonyEricssonAdapter();
            } else if (platform.indexOf(BLACKBERRY) >= 0) {
                detector = new BlackberryAdapter();
            }
        }
        return detector;
    }
}
