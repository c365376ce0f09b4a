/*
 * Runs the wrapper license manager's payServiceFee for one content id and app name on its own
 * thread, so the starting thread does not wait.
 */
package com.ellavik;

final class PaymentThread extends java.lang.Thread
{
    private final LmWrapper wrapper;
    private final int contentId;
    private final String appName;

    PaymentThread(LmWrapper wrapper, int contentId, String appName)
    {
        this.wrapper = wrapper;
        this.contentId = contentId;
        this.appName = appName;
    }

    public final void run()
    {
        wrapper.licenseManager.payServiceFee(contentId, appName);
    }

}
