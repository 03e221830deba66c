// Stand-in for the sign-in SDK's callback (see SDKLoginManager).
package com.galravex.login.callback;

public interface ILogoutCallback {
    void logout();
}
