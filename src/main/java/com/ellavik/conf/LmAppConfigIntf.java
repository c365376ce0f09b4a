package com.ellavik.conf;

import com.ellavik.PurchaseItem;

import java.io.IOException;

/**
 * Read access to the parsed application configuration: licence types, country, currencies and
 * the server URLs. Implemented by the licence manager's configuration class.
 */
public interface LmAppConfigIntf {

    public LicenseTypeBasicInfo getLicenseTypeBasicInfo();

    /** The licence types offered to the user, in display order. */
    public PurchaseItem[] getPurchaseItems();

    /** All licence types, sorted by display order. */
    public LicenseType[] getLicenseTypes();

    /** The licence type at the given position, or null when there is none. */
    public LicenseType getLicenseType(int index);

    public String getExpiryDate();

    /** The configuration in its stored binary form. */
    public byte[] toByteArray() throws IOException;

    public String getUpdateUrl();

    public String getRID();

    public Country getCountry();

    public String getAgreementUrl();

    public boolean isCCMSelected();

    public boolean isCCMVisible();

    /** The currency in use. */
    public Currency getCurrency();

    /** The euro currency, the base of the conversion rates. */
    public Currency getEuroCurrency();

    public String getPGWUrl();

    public String getServerUrl();
}
