package com.ellavik.drm;

import com.ellavik.LicenseInfo;

/**
 * A stored rights object (licence record). Implemented by RightsObject and LicenseRecord.
 */
public interface LmROIntf extends LicenseInfo {

    public int getLicType();

    public int getLicDays();

    public long getSubsEDate();
}
