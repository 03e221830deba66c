// Stand-in for the sign-in SDK's callback (see SDKLoginManager).
package com.galravex.login.callback;

import com.galravex.login.bean.LoginBean;

public interface ILoginCallback {
    void loginSuccess(LoginBean loginBean);

    void loginDefeat(int code, String msg);
}
