/*
 * Stand-in for the payment provider's PayTask (a billing service, not rebuilt here): it intercepts
 * no URL and never reports a payment, so the pay page loads the URL itself.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public interface ResultCallback {
        void onPayResult(String result);
    }

    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, ResultCallback callback) {
        return false;
    }
}
