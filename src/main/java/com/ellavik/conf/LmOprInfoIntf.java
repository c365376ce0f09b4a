package com.ellavik.conf;

/**
 * Read access to the information of the device's operator (circle), taken from the operator
 * section of the configuration.
 */
public interface LmOprInfoIntf {

    /** Whether the operator supports OXI payments. */
    public boolean isOxiEnable();
}
