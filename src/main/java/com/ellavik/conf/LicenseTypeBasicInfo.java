package com.ellavik.conf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The settings common to all licence types: the AOTA flag (1 means payment is required when no
 * licence exists) and the number of launches allowed by the client trial (0 means unlimited).
 */
public class LicenseTypeBasicInfo {

    private int aota;

    private int attempts;

    public LicenseTypeBasicInfo() {
    }

    public int getAOTA() {
        return aota;
    }

    public void setAOTA(int aota) {
        this.aota = aota;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public static LicenseTypeBasicInfo fromDataStream(DataInputStream dis)
            throws IOException {
        LicenseTypeBasicInfo info = new LicenseTypeBasicInfo();
        info.aota = dis.readInt();
        info.attempts = dis.readInt();
        return info;
    }

    public void toDataStream(DataOutputStream dos) throws IOException {
        dos.writeInt(aota);
        dos.writeInt(attempts);
    }
}
