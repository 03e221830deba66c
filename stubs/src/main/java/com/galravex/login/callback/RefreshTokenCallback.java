// Stand-in for the sign-in SDK's callback (see SDKLoginManager).
package com.galravex.login.callback;

import com.galravex.login.bean.LoginBean;

public interface RefreshTokenCallback {
    void refreshCallback(LoginBean loginBean);
}
