package com.ellavik;

/**
 * Snapshot of the licence held by the application, as returned to the MIDlet. Licence type 15
 * means no licence.
 */
public interface LicenseInfo {

    public String getAID();

    public String getDeveloperID();

    public String getResellerID();

    public long getCreatedDate();

    public long getExpiryDate();

    public String getLicenseCode();

    public boolean getSubscription();

    public int getLicenseType();

    public boolean isExpired();
}
