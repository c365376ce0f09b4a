package com.ellavik;

/**
 * Runs payServiceFee on its own thread so the caller does not wait for the payment to finish.
 */
final class PaymentThread extends java.lang.Thread
{
    private final LmWrapper wrapper;
    private final int feeIndex;
    private final String feeCode;

    PaymentThread(LmWrapper wrapper, int feeIndex, String feeCode)
    {
        this.wrapper = wrapper;
        this.feeIndex = feeIndex;
        this.feeCode = feeCode;
    }

    public final void run()
    {
        wrapper.licenseManager.payServiceFee(feeIndex, feeCode);
    }

}
