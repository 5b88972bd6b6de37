package com.alipay.sdk.app;

/** Test code only: switches the Alipay stand-in (PayTask) to paid, or back to unpaid. */
public final class AlipayPaid {
    private AlipayPaid() {
    }

    public static void set(boolean paid) {
        PayTask.sPaid = paid;
    }
}
