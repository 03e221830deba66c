// Stand-in for the billing SDK (its pay page, payment providers and order service are not here).
// An order is placed at once and answered with a new order number; the payment then answers
// unpaid, unless a test's own call to payNextOrder(payType) made the next order paid.
package com.galravex.pay;

import android.app.Activity;

import com.galravex.pay.bean.PayBean;
import com.galravex.pay.callback.IPaySuccessCallback;

import java.util.concurrent.atomic.AtomicInteger;

public final class GMPayManager {
    private static final AtomicInteger orders = new AtomicInteger();
    /** Payment channel of the next order's payment; 0: unpaid. */
    private static volatile int paidType;

    /** For tests only: the next order is paid through the payment channel payType. */
    public static void payNextOrder(int payType) {
        paidType = payType;
    }

    public static void getPayGame(Activity activity, PayBean payBean, IPaySuccessCallback callback) {
        int payType = paidType;
        paidType = 0;
        String orderNo = "SDK" + payBean.getTrade_no() + "-" + orders.incrementAndGet();
        callback.orderResultSuccess(orderNo, payType);
        if (payType == 0) {
            callback.payResultError("unpaid");
        } else {
            callback.payResultSuccess(payType, orderNo);
        }
    }
}
