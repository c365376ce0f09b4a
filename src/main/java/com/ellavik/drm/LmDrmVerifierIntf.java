package com.ellavik.drm;

/**
 * Loads, checks, stores and removes the rights objects (licences) of the application.
 * Implemented by DrmVerifier.
 */
public interface LmDrmVerifierIntf {

    public void loadRO(boolean tmp);

    public int checkLicense();

    public LmROIntf getLicenseInfo();

    public void generateTempRO(int licType, int noDays, String frTime);

    public boolean setFinalRO(String iMax, String licType, byte[] signature);

    public void parseRO(byte[] data, byte[] signature);

    public void removeTempRO();

    public void deleteAllLicenses();
}
