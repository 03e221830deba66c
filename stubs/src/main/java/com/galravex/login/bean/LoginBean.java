// Stand-in for the sign-in SDK's answer to a sign-in (see SDKLoginManager).
package com.galravex.login.bean;

public class LoginBean {
    private final String uid;
    private final String token;
    private final int ageStatus;
    private final int isReigster;
    private final Boolean is_first_login;

    public LoginBean(String uid, String token, int ageStatus, int isReigster, Boolean is_first_login) {
        this.uid = uid;
        this.token = token;
        this.ageStatus = ageStatus;
        this.isReigster = isReigster;
        this.is_first_login = is_first_login;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /** 0 not identified, 1 identified minor, 2 identified adult. */
    public int getAgeStatus() {
        return ageStatus;
    }

    public int isReigster() {
        return isReigster;
    }

    public Boolean is_first_login() {
        return is_first_login;
    }

    @Override
    public String toString() {
        return "LoginBean{uid=" + uid + ", token=" + token + ", ageStatus=" + ageStatus
                + ", isReigster=" + isReigster + ", is_first_login=" + is_first_login + "}";
    }
}
