package com.ellavik;

/**
 * One entry of the licence-options list.
 */
public interface PurchaseItem {

    public String getItemDescription();

    public String getItemPrice();

    /** Index of the entry in the configured licence types. */
    public int getItemId();

    public boolean isSelected();
}
