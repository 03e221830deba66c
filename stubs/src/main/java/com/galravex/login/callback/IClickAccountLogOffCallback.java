// Stand-in for the sign-in SDK's callback (see SDKLoginManager).
package com.galravex.login.callback;

public interface IClickAccountLogOffCallback {
    void clickAccountLogOff();
}
