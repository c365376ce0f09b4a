package com.ellavik.conf;

import java.util.Hashtable;

/**
 * The fixed prices of the configuration, keyed by fixed-price id. Only the price in the chosen
 * country's currency is kept for each id. It is used while parsing and never stored.
 */
public class FixedPrice {

    private Hashtable prices = new Hashtable();

    public FixedPrice() {
    }

    /**
     * Stores the price text for a fixed-price id.
     */
    public void setPrice(String fpId, String price) {
        prices.put(fpId, price);
    }

    /**
     * Returns the price text stored for the id, or null when the id is unknown.
     */
    public String getPrice(String fpId) {
        return (String) prices.get(fpId);
    }
}
