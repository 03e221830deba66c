// Stand-in for the sign-in SDK (its sign-in service and screens are not here). A sign-in answers at
// once from the given ids, with no screen: one account per channel id on this device, made at its
// first sign-in (isReigster 1), its first sign-in to each game id flagged, a new token each time (a
// second sign-in of the signed-in account also reaches the refresh-token callback). Real-name
// identification marks the account adult and calls back. Account log-off goes on only when the
// log-off code that the game set is 0: the SDK then asks the game to exit, and startAccountLogOff
// deletes the account.
package com.galravex.login;

import android.app.Activity;

import com.galravex.login.bean.LoginBean;
import com.galravex.login.callback.IClickAccountLogOffCallback;
import com.galravex.login.callback.IExitGameRequestLogOffCallback;
import com.galravex.login.callback.IIdentificationCallback;
import com.galravex.login.callback.ILoginCallback;
import com.galravex.login.callback.ILogoutCallback;
import com.galravex.login.callback.RefreshTokenCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SDKLoginManager {
    public static final SDKLoginManager INSTANCE = new SDKLoginManager();

    private static class Account {
        String uid;
        int ageStatus;
        Set<String> games = new HashSet<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final List<ILogoutCallback> logoutCallbacks = new CopyOnWriteArrayList<>();
    private RefreshTokenCallback refreshTokenCallback;
    private IIdentificationCallback identificationCallback;
    private IClickAccountLogOffCallback clickAccountLogOffCallback;
    private IExitGameRequestLogOffCallback exitGameRequestLogOffCallback;
    private Activity activity;
    private int nextUid = 10001;
    /** Channel id of the signed-in account; null when signed out. */
    private String channelId;
    private String gameId;
    private int logOffCode;
    /** The log-off code of the last check; null before any. */
    public volatile Integer checkedLogOffCode;
    public volatile boolean playing;

    public synchronized void autoLogin(Activity activity, String gameId, String channelId, ILoginCallback callback) {
        this.activity = activity;
        Account account = accounts.get(channelId);
        boolean register = account == null;
        if (register) {
            account = new Account();
            account.uid = String.valueOf(nextUid++);
            accounts.put(channelId, account);
        }
        boolean again = channelId.equals(this.channelId);
        this.channelId = channelId;
        boolean firstInGame = account.games.add(this.gameId != null ? this.gameId : gameId);
        LoginBean bean = new LoginBean(account.uid, UUID.randomUUID().toString(), account.ageStatus,
                register ? 1 : 0, firstInGame);
        if (again && refreshTokenCallback != null) {
            refreshTokenCallback.refreshCallback(bean);
        }
        callback.loginSuccess(bean);
    }

    public void updateGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void logout() {
        channelId = null;
        for (ILogoutCallback callback : logoutCallbacks) {
            callback.logout();
        }
    }

    public void addLogoutCallback(ILogoutCallback callback) {
        logoutCallbacks.add(callback);
    }

    public void refreshToken(RefreshTokenCallback callback) {
        refreshTokenCallback = callback;
    }

    public void setIdentificationCallback(IIdentificationCallback callback) {
        identificationCallback = callback;
    }

    /** Identifies the signed-in account as an adult. */
    public synchronized void openIdentification(Activity activity) {
        Account account = channelId == null ? null : accounts.get(channelId);
        if (account != null) {
            account.ageStatus = 2;
            identificationCallback.identificationSuccess(account.ageStatus);
        }
    }

    public void setClickAccountLogOffCallback(IClickAccountLogOffCallback callback) {
        clickAccountLogOffCallback = callback;
    }

    public void setExitGameRequestLogOffCallback(IExitGameRequestLogOffCallback callback) {
        exitGameRequestLogOffCallback = callback;
    }

    /** 0: the account may be logged off; 1: it has goods on sale; -1: the check failed. */
    public void setLogOffCode(int code) {
        logOffCode = code;
    }

    public void checkAccountLogOff() {
        checkedLogOffCode = logOffCode;
        if (logOffCode == 0 && channelId != null) {
            activity.runOnUiThread(() -> exitGameRequestLogOffCallback.exitGameRequestLogOff());
        }
    }

    public synchronized void startAccountLogOff(Activity activity) {
        if (channelId != null) {
            accounts.remove(channelId);
            channelId = null;
        }
    }
}
