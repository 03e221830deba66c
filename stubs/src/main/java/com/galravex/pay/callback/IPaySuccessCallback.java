// Stand-in for the billing SDK's callback (see GMPayManager). payType: the payment channel.
package com.galravex.pay.callback;

public interface IPaySuccessCallback {
    void payResultSuccess(int payType, String orderNo);

    void orderResultSuccess(String orderNo, int payType);

    void orderResultError(String msg);

    void payResultError(String msg);
}
