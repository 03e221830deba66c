/*
 * Connects a game engine to several Android SDKs: account login and real-name checks, payment,
 * statistics reporting, a cloud-phone service and a trading bank. The game calls the GN_ methods
 * with JSON text. Results and events go back through NativeHelper.sendNGMethod under NG_ names,
 * often from a worker thread that waits until the activity has window focus. All state lives in
 * static fields shared by these paths: login flags, the current user, server and role, and the
 * trading SDK's init result. Call order matters: appActivity must be set first, GN_sendGameInfo
 * leads through the permission request to initSDK, and login only goes ahead after that init
 * succeeds.
 */
package com.unity3d.rjengineb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.hy.trading.TradingSDKManager;
import com.hy.trading.TradingSDKViewManager;
import com.hy.trading.callback.BackToSelectRoleCallback;
import com.hy.trading.callback.BackToSelectServerCallback;
import com.hy.trading.callback.BaseCallback;
import com.hy.trading.callback.InitCallback;
import com.hy.trading.callback.ReceiverDataCallback;
import com.hy.trading.callback.ScreenshotCallback;
import com.hy.trading.callback.SecurityZoneCallback;
import com.hy.trading.callback.SendSmsCallback;
import com.hy.trading.user.bean.LoginDataBean;
import com.hy.trading.user.bean.UserDataBean;
import com.hy.trading.user.callback.CheckAuthenticationCallback;
import com.hy.trading.user.callback.LoginCallback;
import com.hy.trading.user.callback.LoginOutCallback;
import com.hy.trading.user.callback.UserAuthenticationCallback;
import com.hy.trading.user.callback.UserInfoCallback;
import com.galravex.cloudphone.SDKCloudPhoneManager;
import com.galravex.cloudphone.bean.SDKLoginResultBean;
import com.galravex.cloudphone.callback.CloudPhoneInitCallback;
import com.galravex.cloudphone.callback.SendDataToSDKCallback;
import com.galravex.lib.util.GMToastUtils;
import com.galravex.login.R;
import com.galravex.login.SDKLoginManager;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.callback.IClickAccountLogOffCallback;
import com.galravex.login.callback.IExitGameRequestLogOffCallback;
import com.galravex.login.callback.IIdentificationCallback;
import com.galravex.login.callback.ILoginCallback;
import com.galravex.login.callback.ILogoutCallback;
import com.galravex.login.callback.RefreshTokenCallback;
import com.galravex.pay.GMPayManager;
import com.galravex.pay.bean.PayBean;
import com.galravex.pay.callback.IPaySuccessCallback;
import com.galravex.security.SDKSecurityManager;
import com.galravex.statistics.SDKConfigure;
import com.galravex.statistics.StatisManager;
import com.galravex.statistics.bean.ExpandInfoBean;
import com.galravex.statistics.bean.PayStatisBean;
import com.galravex.statistics.bean.RoleStatisBean;
import com.galravex.statistics.listener.IInitCallback;
import com.galravex.tripartite.TripartiteSdkManager;
import com.galravex.update.UpdateSdkManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through static members; there is no instance state, so every caller sees the same
 * fields.
 */
public class SDKUtil {
    /**
     * Must be assigned before onCreate or any GN_ call, because every resource lookup, SDK call
     * and UI post in this class goes through it.
     */
    static MainActivity appActivity;
    static String TAG = "SDKUtil";
    /**
     * Session token from the login SDK. It is set on login success and on token refresh, and
     * passed to the cloud-phone init.
     */
    static String token = "";
    private static String envData = "";

    /**
     * Game and channel ids passed to autoLogin. They stay "1" until GN_sendGameInfo overwrites
     * them from the game's message.
     */
    private static String info_ChannleID = "1";
    private static String info_GameID = "1";


    /**
     * Set by GN_onSelectServer, GN_onNewRole and GN_onEnterGame. GN_onEnterGame and
     * GN_SendIntValue parse it with Integer.valueOf, so by then it must hold a decimal integer.
     */
    static String serverID = "";
    static String roleId = "";
    static String roleName = "";
    /**
     * Account id. The SDK logout callback clears it, and it is set from the login result and again
     * from GN_onSelectServer. requestUserInfo parses it as an integer; initCloudPhoneSdk passes it
     * on as text.
     */
    static String userId = "";
    static String channelId = "";
    static String gameId = "";
    static String srvlist = "";
    /**
     * appid, appkey and initJsonStr keep the credentials from the last trading initSDK action. Any
     * later action that arrives before a successful init retries initTradingSDK with them.
     */
    static String appid = "";
    private static String packageName = "";
    static String appkey = "";
    static String initJsonStr = "";

    /**
     * These three are read from the initSDK action's exJsonStr, with an empty string for a missing
     * key, and handed to initTradingSDK as extra init parameters. They stay null until that action
     * arrives.
     */
    static String initChannelId;
    static String initDeviceType;
    static String initServerId;

//    Init
    static boolean initSdkSucceed;
    /**
     * Set by the first GN_LoadGameInfo that parses, so the privacy dialog is shown at most once
     * per process.
     */
    private static boolean isShowPrivacy;
    /**
     * True after a login success and false after GN_accountLogout. The SDK logout callback
     * hot-restarts the game only while this is true, so a logout the game itself asked for does
     * not also restart it.
     */
    private static boolean needRestart;
    static boolean isinitUM;
    /**
     * Guards GN_sendGameInfo so the permission request, and through it initSDK, runs at most once
     * per process.
     */
    private static boolean bRquestPermission;
    /**
     * Set at the start of initSDK, which only runs from the permission callback; read through
     * isHasPermission.
     */
    static boolean hasPermission;

    /**
     * Counts retries of SDKConfigure.init after an initError. It starts at 0 and retrying stops
     * once it passes 3.
     */
    static int sdkInitCount;

    // 登录成功后获取token，uid
    private static boolean isLoginSuccess;
    /**
     * True only between a cloud-phone initSuccess and the next onSDKLogout or onDestroy.
     * GN_showTipsView and GN_sendDataToSDK drop their calls while it is false.
     */
    private static boolean isInitCloudSuccess;

    /**
     * Records that the game asked to log in. If that request came before initSDK finished,
     * initSuccess replays GN_accountLogin. onSDKLogout clears it.
     */
    private static boolean gameisRequestLogin;
    /**
     * One-shot skip flag. exitGameRequestLogOff sets it false, and the next GN_accountLogin then
     * returns without logging in and sets it back to true.
     */
    private static boolean needLogin = true;

//   自定义事件参数
    static String serverId = "";
    static String serverName = "";
    static String promoteId = "";
    static String mainServerId = "";
    static String roleGuild = "";
    static String roleGuildId = "";
    static String roleGuildName = "";

    static String roleJobId = "";
    static String roleJobName = "";
    static String roleCreateTime ="";

    static long roleCTime;
    static String roleSexId = "";
    static String roleSexName = "";
    /**
     * Role level as text, "0" until a role message arrives. It is copied into the pay and
     * statistics beans, and GN_SendIntValue parses it as an int.
     */
    static String roleLevel = "0";
    /**
     * Sent as roleAtt in ExpandInfoBean by GN_onNewRole and GN_onEnterGame. It keeps its previous
     * value when a message lacks the key.
     */
    private static String roleAtt = "0";
    private static String info_AllGameID ="";
    /**
     * Set to the game id by GN_sendGameInfo and cleared by onSDKLogout.
     */
    private static String info_lastGameID = "";

    static String roleVIP = "";
    static String roleBalance = "";

    /**
     * Game id chosen through GN_selectGameMod and passed to the security SDK in GN_onEnterGame;
     * empty until that call.
     */
    private static String realGameId = "";

    /**
     * Transformation used by decryptAES. ECB needs no IV, and the key's byte length (16, 24 or 32)
     * selects AES-128, 192 or 256.
     */
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final String AES = "AES";

    static String platformID = "";
//    Trading
static TradingSDKManager _TradingSDKManager;
static TradingSDKViewManager _TradingSDKViewManager;
/**
 * Set only by initTradingSDK's onSuccess. Until then most trading actions are refused with the
 * stored error.
 */
static boolean _TradingSDKInitSucc;
/**
 * Code returned to the game for actions that arrive before trading init succeeded. It starts at -1
 * and takes the SDK's code after an init error.
 */
static Integer _TradingSDKInitErrCode;
/**
 * Params of a setLoginSuccessTimes action that arrived before trading init. initTradingSDK's
 * onSuccess replays them and clears the field; only the latest such message is kept.
 */
static JSONObject _GameLoginSuccessParam;

/**
 * Message paired with _TradingSDKInitErrCode. It starts as a fixed text and takes the SDK's
 * message after an init error.
 */
static String _TradingSDKInitErrMsg;
    /**
     * Resets the trading SDK state for a new activity. It must run after appActivity is assigned,
     * because it reads the package name from it. The cloud-phone SDK is started here only when a
     * login already succeeded earlier in the process, which covers an activity recreated after
     * login.
     */
    public static void onCreate(Bundle savedInstanceState) {
        _TradingSDKInitSucc = false;
        _TradingSDKInitErrCode = -1;
        _GameLoginSuccessParam = null;
        _TradingSDKInitErrMsg = "sdk还未初始化成功,请稍后再试";
        //TradingSDK-Begin
        _TradingSDKManager = TradingSDKManager.INSTANCE;
        // A fresh view manager is created for each activity, while the trading manager is a shared
        // INSTANCE.
        _TradingSDKViewManager = new TradingSDKViewManager();
        packageName = appActivity.getPackageName();

        if (isLoginSuccess) {
            initCloudPhoneSdk();
        }
    }

    /**
     * Starts the cloud-phone SDK with the current userId and token, so it must run after login has
     * set both. Only initSuccess has an effect: it sets isInitCloudSuccess, which GN_showTipsView
     * and GN_sendDataToSDK check. payment and initError do nothing, so after a failed init the
     * flag stays false.
     */
    private  static void initCloudPhoneSdk() {
        Log.d(TAG, "initCloudPhoneSdk: userId  " + userId);
        SDKCloudPhoneManager.INSTANCE.init(appActivity, userId, token, "996sdk", 3, new CloudPhoneInitCallback() {
            @Override
            public void initSuccess(SDKLoginResultBean sdkLoginResultBean) {
                isInitCloudSuccess = true;
            }

            @Override
            public void payment(String s) {

            }

            @Override
            public void initError(int i, String s) {

            }
        });
    }

    /**
     * Reads the game id, app id, app key and channel id from string resources and initializes the
     * statistics SDK with them. It then registers the login SDK's logout, token refresh,
     * real-name, account log-off and exit log-off callbacks. It is reached only from the
     * permission callback in GN_sendGameInfo, which runs once per process, so these callbacks are
     * registered once.
     */
    private static void initSDK() {
            String gameId = appActivity.getResources().getString(R.string.game_id);
            String appId = appActivity.getResources().getString(com.fgcq.a4500482.R.string.app_id);
            String appKey = appActivity.getResources().getString(com.fgcq.a4500482.R.string.app_key);
            Log.d(TAG, "initSDK: gameid = "+gameId + "appid = " + appId);
            String channelId = appActivity.getResources().getString(com.fgcq.a4500482.R.string.channel_id);
            // Set here because this method runs only after the permission request has returned.
            hasPermission = true;

            SDKConfigure.init(appActivity,appId, appKey, channelId, new IInitCallback() {
                @Override
                public void initSuccess() {
                    initSdkSucceed = true;

                    // A login the game asked for before init finished was only recorded in
                    // gameisRequestLogin. It is replayed here so that request is not lost.
                    UpdateSdkManager.initSdkUpdate(appActivity);
                    if (gameisRequestLogin) {
                        GN_accountLogin(null);
                    }
                }

                @Override
                public void initError(int code, String message) {
                    // Retries while the counter is at most 3, and the counter is raised after each
                    // retry. Starting from 0, errors at counts 0, 1, 2 and 3 each retry, giving
                    // four retries. The error at count 4 gives up.
                    if (sdkInitCount <=  3) {
                        SDKConfigure.init(appActivity, appId, appKey, channelId, this);
                        sdkInitCount += 1;
                    } else {
                        if (!TextUtils.isEmpty(message)) {
                            // After the last retry, the SDK's message, if it has one, is shown as
                            // a toast and init stays failed. GN_accountLogin then keeps returning
                            // early.
                            GMToastUtils.showLength(message);
                        }
                        Log.d(TAG, "initError: sdk init count > 3");
                    }
                    Log.d(TAG, "initError: 66666666");
                }
            });

            SDKLoginManager.INSTANCE.addLogoutCallback(new ILogoutCallback() {
                @Override
                public void logout() {
                    // userId is cleared and the session torn down before the restart decision. The
                    // hot restart runs on the UI thread and only while needRestart is true, that
                    // is, after a login success and not after GN_accountLogout.
                    userId = "";
                    onSDKLogout();
                    appActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (needRestart) {
                                restartGame("{\"restartMode\":\"hot\"}");
                            }
                        }
                    });
                }
            });

            SDKLoginManager.INSTANCE.refreshToken(new RefreshTokenCallback() {
                @Override
                public void refreshCallback(LoginBean loginBean) {
                    // Keeps the refreshed token so a later cloud-phone init uses it.
                    token = loginBean.getToken();
                    JSONObject sendData = new JSONObject();
                    try {
                        sendData.put("restartMode",token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Reports the real-name status to the game as a string. A worker thread polls every
            // 250 ms until the activity has window focus, then sends NG_RealNameInfo once and
            // ends. While a dialog or another screen holds focus, the message waits.
            SDKLoginManager.INSTANCE.setIdentificationCallback(new IIdentificationCallback() {
                @Override
                public void identificationSuccess(int ageStatus) {
                    JSONObject sendData = new JSONObject();
                    try {
                        Log.d(TAG, "identificationSuccess: i = "+ ageStatus);
                        sendData.put("RealNameStatus",Integer.toString(ageStatus));

                        new Thread(new Runnable(){
                            @Override
                            public void run() {
                                try {
                                    for(;;){
                                        Thread.sleep(250);
                                        synchronized(this) {
                                            if(appActivity.hasWindowFocus()) {
                                                Log.d("OK", "Delay login");
                                                Log.d(TAG, "run: 88888888888888888888888new ");


                                                NativeHelper.sendNGMethod("NG_RealNameInfo", sendData);
                                                break;
                                            }
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

//          点击账号注销回调
            SDKLoginManager.INSTANCE.setClickAccountLogOffCallback(new IClickAccountLogOffCallback() {
                @Override
                public void clickAccountLogOff() {
                    // Before the log-off goes ahead, requestUserInfo asks the server whether the
                    // user has goods on sale. The answer comes back through setLogOffCode and
                    // checkAccountLogOff.
                    requestUserInfo();
                }
            });

//          退出游戏请求账号注销回调
            SDKLoginManager.INSTANCE.setExitGameRequestLogOffCallback(new IExitGameRequestLogOffCallback() {
                @Override
                public void exitGameRequestLogOff() {
                    Log.d(TAG, "exitGameRequestLogOff: ");
                    // Clearing needLogin makes the first GN_accountLogin after the hot restart
                    // below skip logging in once. The session is torn down and the SDK's log-off
                    // flow is started before the restart.
                    needLogin = false;
                    onSDKLogout();
                    SDKLoginManager.INSTANCE.startAccountLogOff(appActivity);
                    appActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            restartGame("{\"restartMode\":\"hot\"}");
                        }
                    });
                }
            });

    }

    /**
     * Runs a blocking HTTP request on a new thread, writing user_id built from userId as
     * form-style text, and passes a 200 response body to readMessage. An IOException reports
     * log-off code -1 to the login SDK and re-runs its log-off check, so a network failure still
     * gets an answer. A non-200 status is only logged.
     */
    public static void requestUserInfo(){
        Log.d(TAG, "requestUserInfo: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                try {
                    HttpURLConnection connection;
                    String urlPath = "http://openapi-dev.service.example/api/UserInfo/getUserBaseInfo?";
                    url = new URL(urlPath);
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("GET");
                    // Ten-second connect and read timeouts. A timeout surfaces as an IOException
                    // and takes the -1 path below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    //建立连接
                    connection.connect();
                    Log.d(TAG, "run: connection");
                    Map<String, Object> params = new HashMap<>();
                    // userId must hold a decimal integer here, as it does after login. Otherwise
                    // Integer.valueOf throws NumberFormatException, which the IOException handler
                    // below does not catch.
                    params.put("user_id", Integer.valueOf(userId));
                    // TreeMap keeps keys sorted, and '&' goes only between pairs. With the single
                    // user_id key and userId "123", the text is user_id=123.
                    TreeMap<String, Object> treeMap = new TreeMap<>(params);
                    int size = treeMap.size();
                    String paramStr = "";
                    int count = 0;
                    for (String key: treeMap.keySet()) {
                        paramStr += String.format("%s=%s", key,  treeMap.get(key));
                        if (++count < size) {
                            paramStr += "&";
                        }
                    }
                    Log.d(TAG, "run: paramStr = "+ paramStr);
                    BufferedWriter bw = new BufferedWriter(
                            new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
                    bw.write(paramStr);
                    bw.close();
                    int responseCode = connection.getResponseCode();
                    Log.d("***!!!  responseCode: ", String.valueOf(responseCode));
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        Log.d(TAG, "run: connection.getResponseMessage = " + response.toString());
                        // The response lines are joined without separators before parsing, which
                        // is harmless for JSON.
                        readMessage(response.toString());
                    }else{
                        Log.d(TAG, "run: responseCode = " + responseCode);
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Log.d(TAG, "run: SDKLoginManager.INSTANCE.setLogOffCode(-1)");
                    SDKLoginManager.INSTANCE.setLogOffCode(-1);
                    SDKLoginManager.INSTANCE.checkAccountLogOff();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Expects a data member whose text parses as JSON with a boolean has_sell_goods. true maps to
     * log-off code 1 and false to 0; for example {"data":{"has_sell_goods":false}} gives code 0.
     * The code goes to the login SDK before its log-off check re-runs. A missing data or
     * has_sell_goods key, or unparsable text, reports nothing.
     */
    public static void readMessage(String params_json){
        try {
            JSONObject response = new JSONObject(params_json);
            if (response.has("data")) {
                try {
                    JSONObject data = new JSONObject(response.getString("data"));
                    if (data.has("has_sell_goods")) {
                        boolean hasTradeing = data.getBoolean("has_sell_goods");
                        Log.d(TAG, "readMessage: hasTradeing = " + hasTradeing);
                        int code = hasTradeing ? 1 : 0;
                        Log.d(TAG, "readMessage: code = " + code);
                        SDKLoginManager.INSTANCE.setLogOffCode(code);
                        SDKLoginManager.INSTANCE.checkAccountLogOff();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is not read. This only opens the login SDK's real-name screen, whose result
     * arrives through the identification callback set in initSDK.
     */
    public static void requestRealName(JSONObject jsonData) {
        Log.d(TAG, "requestRealName: ");
        SDKLoginManager.INSTANCE.openIdentification(appActivity);
    }

    /**
     * Both ignore their arguments and store nothing.
     */
    public static void GN_SendFloatValue(int key,float value) {}
    public static void GN_SendStrValue(int key, String value) {}

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    public static void onNewIntent(Intent intent)  {}
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {}
    /**
     * Only the first down event of a back press opens the exit dialog. Key repeats (repeat count
     * above 0) and the up event are ignored, so one press shows one dialog.
     */
    public static void dispatchKeyEvent(KeyEvent keyEvent)  {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0){
            exitGame();
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus)  {}

    /**
     * Forwards resume to the statistics and third-party SDKs. 2000 ms later, on a Timer thread, it
     * calls getPastData(true) on the activity. Each resume creates a new Timer.
     */
    public static void onResume() {
        Log.d("test","onResume: ");
        SDKConfigure.onResume(appActivity);
        Log.d(TAG, "run: public static void onResume()1");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "isBoxGame resume");
                appActivity.getPastData(true);
                // The timer cancels itself after its single run so its thread does not linger.
                timer.cancel();
            }
        }, 2000);
        TripartiteSdkManager.onResume(appActivity);
    }


    /**
     * Acts only when the JSON has both env and lastcopy. It then clears envData, tears down the
     * session and hot-restarts the game on the UI thread. Any other payload, or invalid JSON,
     * leaves state unchanged.
     */
    public static void isBoxGame(String pMes) {
        Log.d(TAG, "isBoxGame: pMes = " + pMes);
        try {
            JSONObject param1 = new JSONObject(pMes);
            if (param1.has("env") && param1.has("lastcopy")) {
                Log.d(TAG, "isBoxGame: isBoxGameisBoxGame");
                envData = "";
                onSDKLogout();
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartGame("{\"restartMode\":\"hot\"}");
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static void onStart()  {
        Log.d(TAG, "onStart: ");
    }
    public static void onRestart()  {
        Log.d(TAG, "onRestart: ");

    }
    /**
     * Mirrors onResume for the statistics and third-party SDKs.
     */
    public static void onPause()  {
        SDKConfigure.onPause(appActivity);
        TripartiteSdkManager.onPause(appActivity);
    }
    public static void onStop()  {
        Log.d(TAG, "onStop: ");

    }
    /**
     * Stops the cloud-phone SDK and clears its flag, so tips and data calls are dropped until a
     * new init.
     */
    public static void onDestroy()  {
        SDKCloudPhoneManager.INSTANCE.finishCloudSDK(appActivity);
        isInitCloudSuccess = false;
        Log.d(TAG, "onDestroy: ");
    }
    public static void onSaveInstanceState(Bundle outState)  {}
    public static void onConfigurationChanged(Configuration newConfig)  {}

    public static boolean getIsInitSdkSucceed() {
        return initSdkSucceed;
    }
    public static boolean isHasPermission(){return hasPermission;}
    /**
     * Teardown shared by every logout path. It marks the player as not playing, reports exit to
     * statistics, logs out of the security SDK, stops the cloud-phone SDK, and clears the pending
     * login request and last game id. userId and token are not touched here.
     */
    public static void onSDKLogout(){
        SDKLoginManager.INSTANCE.setPlaying(false);
        StatisManager.exitGame();
        SDKSecurityManager.INSTANCE.logOutForYiDun();
        SDKCloudPhoneManager.INSTANCE.finishCloudSDK(appActivity);
        isInitCloudSuccess = false;
        gameisRequestLogin = false;
        info_lastGameID = "";
    }

    /**
     * restartMode chooses the path. "cold" finishes the activity, relaunches the app's launch
     * intent in a new task and ends the process. Any other value, such as "hot", keeps the process
     * and tells the game to log out. A missing restartMode throws a JSONException, which is
     * caught, so nothing restarts.
     */
    public static void restartGame(String pMes) {
        Log.d(TAG, "restartGame - begin");
        try {
            JSONObject param1 = new JSONObject(pMes);
            String restartMode = param1.getString("restartMode");
            if (null != restartMode && restartMode.equals("cold")) {
                appActivity.finish();
                // The relaunch intent is started before System.exit(0) ends the current process.
                Intent intent = appActivity.getBaseContext().getPackageManager().
                        getLaunchIntentForPackage(appActivity.getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appActivity.startActivity(intent);
                System.exit(0);
            } else {

            // A hot restart is left to the game. A worker thread checks every millisecond for
            // window focus and sends NG_Logout once, so the message waits while a dialog still
            // holds focus.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        for(;;){
                            Thread.sleep(1);

                            synchronized(this) {
                                if(appActivity.hasWindowFocus()) {
                                    Log.d(TAG, "Delay Logout");
                                    NativeHelper.sendNGMethod("NG_Logout", new JSONObject());
                                    break;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            }
        } catch (JSONException e) {
          e.printStackTrace();
        }

    }

    /**
     * Shows a cancelable exit dialog. The positive button, back and touch-outside only close it.
     * Only the neutral button reports exit to the statistics and third-party SDKs and then ends
     * the process.
     */
    public static void exitGame() {
        AlertDialog.Builder exitConfirm = new AlertDialog.Builder(appActivity);
        exitConfirm.setTitle("确定退出游戏吗");
        exitConfirm.setCancelable(true);
        exitConfirm.setPositiveButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        exitConfirm.setNeutralButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                StatisManager.exitGame();
                TripartiteSdkManager.onExit();
                //exit game
                System.exit(0);
            }
        });
        exitConfirm.show();
    }
//选择游戏服
    public static void GN_selectGameMod(String pMes) {
        try {
            JSONObject json = new JSONObject(pMes);
            // gameId is required. Its value replaces realGameId even when empty, and
            // GN_onEnterGame later passes realGameId to the security SDK. Only a non-empty id is
            // sent to the login SDK.
            realGameId = json.getString("gameId");
            if(realGameId != null && !realGameId.isEmpty()){
                Log.i("test", "gameid: "+realGameId);
                SDKLoginManager.INSTANCE.updateGameId(realGameId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //自定义事件上报
    public static Map<String, Object> jsonToMap(JSONObject json) {

        // Copies only top-level keys. Nested objects and arrays stay as JSONObject and JSONArray
        // values. A key that fails to read is skipped after its stack trace is printed.
        Map<String, Object> retMap = new HashMap<>();

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                retMap.put(key, json.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retMap;

    }
    /**
     * Stores the game and channel ids used by autoLogin. On the first call it also requests
     * permissions, and their callback runs initSDK; later calls only update the ids. A missing
     * gameId or channelId throws a RuntimeException that wraps the JSONException.
     */
    public static void GN_sendGameInfo(String pMes) {
        Log.d(TAG, "GN_SendGameInfo: parameters = " + pMes);
        try {
            JSONObject param1 = new JSONObject(pMes);
            info_GameID = param1.getString("gameId");
            info_ChannleID = param1.getString("channelId");
            // Remembered until onSDKLogout clears it.
            info_lastGameID = info_GameID;

            if (!bRquestPermission) {
                bRquestPermission = true;
                SDKSecurityManager.INSTANCE.requestSDKPermission(appActivity, new SDKSecurityManager.PermissionCallback() {
                    @Override
                    public void afterRequestPermission() {
                        initSDK();
                    }
                });
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects event_name plus a map member holding JSON text for the event properties; without map
     * nothing is reported. A missing event_name is only logged. A map that is not valid JSON
     * escapes as a RuntimeException, because the outer handler catches only JSONException.
     */
    public static void GN_ReportCustomEvent(String pMes) {
        JSONObject param;
        try {
            param = new JSONObject(pMes);
            String event_name = param.getString("event_name");

            try {
                if (param.has("map")) {
                    Map<String, Object> map = jsonToMap(new JSONObject(param.getString("map")));
                    StatisManager.setOnEvent(event_name, map);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Agreeing does nothing further here. Refusing finishes the activity and ends the process, so
     * the game cannot continue without consent.
     */
    public static void  showPrivacy(){
        SDKSecurityManager.INSTANCE.initPrivacy(appActivity , new SDKSecurityManager.PrivacyCallback() {
            @Override
            public void agreePrivacy() {

            }

            @Override
            public void refusePrivacy() {
                appActivity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * The first call with valid JSON shows the privacy dialog and sets isShowPrivacy, so later
     * calls are ignored; the payload itself is only logged. Invalid JSON throws a RuntimeException
     * before the flag is set, so the next call tries again.
     */
    public static void GN_LoadGameInfo(String pMes) {
        if(!isShowPrivacy) {
            JSONObject param;
            try {
                param = new JSONObject(pMes);
                Log.d(TAG, "GN_LoadGameInfo: param213 = " + param.toString());

                isShowPrivacy = true;
                showPrivacy();

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    //游戏数据上传
    public static void GN_customRePortData(String pMes){
        JSONObject parameters;
        Map<String, Object> map = new HashMap<String, Object>();

        // Requires a game_event object. Its name defaults to an empty string. game_properities,
        // when present, becomes the flat property map through jsonToMap; otherwise an empty map is
        // sent. GN_SDKCustomPostEx builds exactly this shape. Any JSON error is rethrown as a
        // RuntimeException.
        try {
            parameters = new JSONObject(pMes);
            JSONObject game_event  = parameters.getJSONObject("game_event");
            String eventName =  "";
            if (game_event.has("name")) {
                eventName = game_event.getString("name");
            }
            if (parameters.has("game_properities")) {
                JSONObject game_properities = parameters.getJSONObject("game_properities");
                map = jsonToMap(game_properities);
            }
            StatisManager.setOnEvent(eventName, map);


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 将设备信息回传给lua
     */
    public static void sendDeviceInfoToLua(Map<String, Object> deviceInfo) {
        // Sends the device info map to the game under NG_SDKLoginCB, the same name the login
        // result uses. The sending thread polls every 100 ms until the activity has window focus.
        final JSONObject message = new JSONObject(deviceInfo);
        Log.d(TAG, "sendDeviceInfoToLua: message = " + message.toString());
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    for(;;){
                        Thread.sleep(100);
                        synchronized(this) {
                            if(appActivity.hasWindowFocus()) {
                                Log.d(TAG, "Delay login");
                                NativeHelper.sendNGMethod("NG_SDKLoginCB", message);
                                break;
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * The request is recorded first so initSDK can replay it if init has not finished; without a
     * successful init the call returns at once. If an exit log-off cleared needLogin, this call is
     * used up resetting it. Otherwise autoLogin runs with the ids from GN_sendGameInfo, or "1" for
     * both. loginDefeat is empty, so a failed login sends nothing to the game.
     */
    public static void GN_accountLogin(String pMes) {
        gameisRequestLogin = true;
        if (!initSdkSucceed) {
            Log.d(TAG, "GN_accountLogin: sdk init not succeed");
            return;
        }
        if (!needLogin) {
            needLogin = true;
            return;
        }
        SDKLoginManager.INSTANCE.autoLogin(appActivity,info_GameID, info_ChannleID, new ILoginCallback() {
            @Override
            public void loginSuccess(LoginBean loginBean) {
                Log.d("fuck!!!", "loginSuccess uid:"+loginBean.getUid());

                Log.d("login", "loginSuccess: loginBean = " + loginBean.toString());
                // From now on, a logout started by the SDK triggers a hot restart through the
                // callback set in initSDK.
                needRestart = true;
                String appId = appActivity.getResources().getString(com.fgcq.a4500482.R.string.app_id);
                String channel = appActivity.getResources().getString(com.fgcq.a4500482.R.string.channel_id);
                JSONObject sdkinfo = new JSONObject();
                try {
                    sdkinfo.put("sdkver",SDKConfigure.getSDKVersionName());
                    sdkinfo.put("channel",channel);
                    sdkinfo.put("appid",appId);
                    sdkinfo.put("appver",appActivity.getVersionName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject message = new JSONObject();
                try {
                    // Token and userId are stored for the cloud-phone SDK, which starts right
                    // after. The message sends uid as userName and the token as sessionId, with
                    // device and SDK info as JSON text.
                    token = loginBean.getToken();
                    JSONObject deviceInfoJson = new JSONObject(StatisManager.printDeviceInfo());
                    message.put("userName" , loginBean.getUid());
                    message.put("sessionId" , loginBean.getToken());
                    message.put("state" , 1);
                    message.put("deviceInfo", deviceInfoJson.toString());
                    message.put("sdkInfo", sdkinfo.toString());

                    int ageStatus = loginBean.getAgeStatus();
                    Log.d("ageStatus", "loginSuccess: ageStatus" + ageStatus);
                    // ageStatus 0 means not certified. Any positive value means certified, and
                    // only 2 also means adult. For example, 1 gives isCertification true and
                    // isAdult false.
                    boolean isCertification = false;
                    boolean isAdult = false;
                    if(ageStatus > 0){
                        isCertification = true;
                    }
                    if(ageStatus == 2){
                        isAdult = true;
                    }
                    Log.d("testgame", "loginSuccess: isCertification = " + isCertification + "adult = " + isAdult);
                    message.put("isCertification", isCertification);
                    message.put("isAdult", isAdult);
                    userId = loginBean.getUid();
                    Log.d("login success:",message.toString());
                    BuglyUtil.setUserID(loginBean.getUid());
                    // Recorded so that onCreate of a recreated activity starts the cloud-phone SDK
                    // again.
                    isLoginSuccess = true;
                    initCloudPhoneSdk();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("loginsucceed", "loginSuccess: loginBean.isReigster() = " + loginBean.isReigster() + "loginBean.is_first_login() = " + loginBean.is_first_login());
                // Registration is reported when isReigster() is 1 or is_first_login() is true; a
                // null is_first_login counts as false. Login is reported in every case afterwards.
                if(loginBean.isReigster() == 1 || (loginBean.is_first_login() != null && loginBean.is_first_login())) {
                    Log.d("adff", "loginSuccess: loginBean.isReigster() == 1");
                    TripartiteSdkManager.onRegister("phone", userId);
                    StatisManager.setRegister(loginBean.getUid());
                }

                TripartiteSdkManager.onLogin("phone", userId);
                StatisManager.setLogin(loginBean.getUid());
                // NG_SDKLoginCB is sent from a worker thread once the activity has window focus,
                // polling every 100 ms, so it waits while the login UI still covers the game.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            for(;;){
                                Thread.sleep(100);
                                synchronized(this) {
                                    if(appActivity.hasWindowFocus()) {
                                        Log.d("OK", "Delay login");
                                        NativeHelper.sendNGMethod("NG_SDKLoginCB", message);
                                        break;
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void loginDefeat(int i, String s) {

            }

        });
    }
    /**
     * needRestart is cleared before logging out, so the logout callback registered in initSDK does
     * not also hot-restart. The SDK logout and the teardown then run on the UI thread.
     */
    public static void GN_accountLogout(String pMes) {
        needRestart = false;
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKLoginManager.INSTANCE.logout();
                onSDKLogout();
            }
        });
    }

    /**
     * Tears down the session and hot-restarts without calling the login SDK's logout, so the
     * logout callback and its userId reset do not run.
     */
    public static void GN_deleteAccount(String pMes) {

        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSDKLogout();
                restartGame("{\"restartMode\":\"hot\"}");
            }
        });
    }

    public static void GN_onLaunchGame(String pMes) {}
    /**
     * Builds the payment request and its statistics record from the game's order JSON, then opens
     * the payment flow. Values are read in a fixed order, and the first missing key stops parsing;
     * later values keep the placeholder defaults above. Payment still starts in that case. Order
     * creation and payment success each report to statistics and the third-party SDK.
     */
    public static void GN_onCallOF(String pMes) {
        String productName = "nullProductName";
        String productId = "nullProductId";
        String productPrice = "nullProductPrice";
        String roleName = "NoName";
        String roleId = "";
        String server_id = "NoSrvID";
        String server_name = "NoSrvName";
        String GM_OrderID="";
        String game_id="";
        String main_servid = "";
        String job_id ="";

        Log.d("OK", "rechargeMoney parameters:" + pMes);
        JSONObject param;
        try {
            param = new JSONObject(pMes);
            productName = param.getString("productName");
            productId = param.getString("productId");
            productPrice = param.getString("productPrice");
            roleName = param.getString("roleName");
            roleId = param.getString("roleId");
            server_id = param.getString("serverId");
            server_name = param.getString("serverName");
            // userId, srvDomain and ext are read only to require them, and their values are
            // discarded. A missing one still stops parsing before orderId, gameId and mainServerId
            // are read.
            param.getString("userId");
            param.getString("srvDomain");
            param.getString("ext");
            GM_OrderID = param.getString("orderId");
            game_id = param.getString("gameId");
            main_servid = param.getString("mainServerId");
            if (param.has("roleJobId")) {
                // roleJobId arrives as a number and is sent as text; when absent, job_id stays
                // empty. Job name and level come from the fields set by earlier role messages, not
                // from this payload.
                job_id = Integer.toString(param.getInt("roleJobId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayBean payBean = new PayBean();
        payBean.setGame_id(game_id);
        payBean.setRole_id(roleId);
        payBean.setRole_name(roleName);
        payBean.setServer_id(server_id);
        payBean.setServer_name(server_name);
        payBean.setTrade_no(GM_OrderID);
        payBean.setPrice(productPrice);
        payBean.setProps_name(productName);
        payBean.setPayplatform2cp(productId);
        payBean.setMain_servid(main_servid);
        payBean.setUserId(userId);
        payBean.setProdid(productId);
        payBean.setJob_id(job_id);
        payBean.setJob_name(roleJobName);
        payBean.setRole_level(roleLevel);

        PayStatisBean payStatisBean = new PayStatisBean();
        try {
            // The price text is rounded to a whole amount: "6.5" gives 7 and "6.00" gives 6. A
            // non-numeric price, including the placeholder, leaves the amount unset.
            payStatisBean.setAmount((int) Math.round(Double.parseDouble(productPrice)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        payStatisBean.setRole_id(roleId);
        payStatisBean.setProdid(productId);
        payStatisBean.setOrder_id(GM_OrderID);
        payStatisBean.setServer_id(server_id);
        payStatisBean.setServer_name(server_name);
        payStatisBean.setRole_name(roleName);
        payStatisBean.setRole_level(roleLevel);
        payStatisBean.setJob_id(job_id);
        payStatisBean.setProd_name(productName);

        GMPayManager.getPayGame(appActivity, payBean, new IPaySuccessCallback() {
            @Override
            public void payResultSuccess(int payType, String orderNo) {
                // payType codes map to channel labels: 2, 6 and 24 to one label, 1, 5 and 22 to
                // another, and 12 to a third. Any other code leaves the label empty.
                // orderResultSuccess repeats the same mapping.
                String channel_name = "";
                switch (payType) {
                    case 2:
                    case 6:
                    case 24:
                        channel_name = "微信";
                        break;
                    case 1:
                    case 5:
                    case 22:
                        channel_name = "支付宝";
                        break;
                    case 12:
                        channel_name = "花呗";
                        break;
                    default:
                        break;

                }
                // payStatisBean is shared with the order callback, so the channel set here
                // replaces the one set when the order was created.
                payStatisBean.setChannel(channel_name);
                StatisManager.setPayFinish(payStatisBean);
                TripartiteSdkManager.onPay("道具", payBean.getProps_name(), payBean.getProdid(), orderNo, channel_name, payStatisBean.getAmount());
            }

            @Override
            public void orderResultSuccess(String orderNo, int payType) {

                String channel_name = "";
                switch (payType) {
                    case 2:
                    case 6:
                    case 24:
                        channel_name = "微信";
                        break;
                    case 1:
                    case 5:
                    case 22:
                        channel_name = "支付宝";
                        break;
                    case 12:
                        channel_name = "花呗";
                        break;
                    default:
                        break;
                }

                payStatisBean.setChannel(channel_name);
                Log.d("order", "success--------------" + orderNo);
                // Order creation is reported as a pre-pay event, with the channel known at that
                // point.
                StatisManager.setPrePay(payStatisBean);
                TripartiteSdkManager.onOrderSubmit("道具", payBean.getProps_name(), orderNo, payStatisBean.getAmount());
            }

            @Override
            public void orderResultError(String s) {
                Log.d("order", "error--------------");
            }

            @Override
            public void payResultError(String msg) {
                Log.d("pay", msg);
            }
        });
    }

    /**
     * Shows an alert with no dismiss listener.
     */
    private static void showAlert(Context context, String message) {
        showAlert(context, message, null);
    }

    /**
     * Shows nothing below API 17 (JELLY_BEAN_MR1), the level that added setOnDismissListener to
     * AlertDialog.Builder. On newer devices it shows the message with a single confirm button.
     */
    private static void showAlert(Context context, String message, DialogInterface.OnDismissListener dismissListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("确认", null)
                    .setOnDismissListener(dismissListener)
                    .show();
        }
    }

    public static void GN_onSelectServer(String pMes) {
        Log.d("OK", "onSelectServer: " + pMes);
        // The player is marked as playing before parsing, so this happens even for a bad payload.
        SDKLoginManager.INSTANCE.setPlaying(true);
        try {
            JSONObject json = new JSONObject(pMes);
            // userId, serverId and serverName are required and stored in that order. A missing key
            // returns with the earlier values already stored. promoteId is optional and only
            // logged.
            userId = json.getString("userId");
            serverID = json.getString("serverId");
            serverName = json.getString("serverName");

            String promoteId = "";
            if (json.has("promoteId")) {
                promoteId = json.getString("promoteId");
            }
            Log.d("OK", "onSelectServer: " + serverID + "," + serverName);
            Log.d(TAG, "GN_onSelectServer: promoteId = " + promoteId);

        } catch (JSONException jsonException) {
            return;
        }
    }

    /**
     * Stores the server and role fields, reports role creation to statistics and the third-party
     * SDK, and sends level and roleAtt as expand info. Every key up to roleGuildId is required. A
     * missing one returns silently, with the values before it already stored and nothing reported.
     */
    public static void GN_onNewRole(String pMes) {
        Log.d(TAG, "GN_onNewRole: str = " + pMes);

        try {
            JSONObject json = new JSONObject(pMes);
            serverID = json.getString("serverId");
            serverName = json.getString("serverName");
            roleId = json.getString("roleId");
            roleName = json.getString("roleName");
            // roleCreateTime arrives as text and must fit in an int.
            roleCTime = Integer.valueOf(json.getString("roleCreateTime"));
            roleLevel = json.getString("roleLevel");
            roleGuild = json.getString("roleGuildId");

            String promoteId = "";
            if (json.has("promoteId")) {
                promoteId = json.getString("promoteId");
            }
            // roleJobName and roleJobId here are locals, so the static roleJobName used by
            // payments is not updated by this message. roleAtt, in contrast, is stored in its
            // field.
            String roleJobName = "";
            if(json.has("roleJobName")) {
                roleJobName = json.getString("roleJobName");
            }
            String roleJobId = "";
            if (json.has("roleAtt")) {
                roleAtt = json.getString("roleAtt");
            }
            if (json.has("roleJobId")) {
                roleJobId = Integer.toString(json.getInt("roleJobId"));
            }
            Log.d("OK", "onSelectServer: " + serverID + "," + serverName);
            Log.d(TAG, "GN_onNewRole: promoteId = " + promoteId);

            RoleStatisBean roleStatisBean = new RoleStatisBean();
            roleStatisBean.setRole_id(roleId);
            roleStatisBean.setRole_level(roleLevel);
            roleStatisBean.setRole_name(roleName);
            roleStatisBean.setServer_id(serverID);
            roleStatisBean.setServer_name(serverName);
            roleStatisBean.setJob_id(roleJobId);
            roleStatisBean.setJob_name(roleJobName);
            StatisManager.setCreateRole(roleStatisBean);
            Log.d("OK", "onNewRole: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," + roleCTime + "," + roleLevel + "," + roleBalance + "," + roleGuild);


            TripartiteSdkManager.onCreateRole(roleId, roleName);

            ExpandInfoBean expandInfoBean = new ExpandInfoBean();
            expandInfoBean.setRoleLevel(roleLevel);
            expandInfoBean.setRoleAtt(roleAtt);

            StatisManager.setExpandInfo(expandInfoBean);
            Log.d(TAG, "GN_onNewRole: succeed");

        } catch (JSONException jsonException) {
            return;
        }
    }

    /**
     * Stores role state, reports entering the game to statistics, passes the role to the security
     * SDK, then sends expand info. serverId must be a decimal integer, since the security calls
     * parse it with Integer.valueOf. A NumberFormatException there is not caught by the
     * JSONException handler.
     */
    public static void GN_onEnterGame(String pMes) {
        Log.d("OK", "onEnterGame: " + pMes);
        try {
            JSONObject json = new JSONObject(pMes);
            serverID = json.getString("serverId");
            serverName = json.getString("serverName");
            roleId = json.getString("roleId");
            roleName = json.getString("roleName");
            // Unlike GN_onNewRole, the creation time comes from roleCTime and is read as a number.
            roleCTime = json.getInt("roleCTime");
            roleLevel = json.getString("roleLevel");
            roleVIP = json.getString("vip");
            roleBalance = json.getString("roleBalance");
            roleGuild = json.getString("roleGuild");
            // Stored in the field here, so payments made after entering the game carry this job
            // name.
            if (json.has("roleJobName")) {
                roleJobName = json.getString("roleJobName");
            }
            if (json.has("roleAtt")) {
                roleAtt = json.getString("roleAtt");
            }
            String roleJobId = "";
            if (json.has("roleJobId")) {
                roleJobId = Integer.toString(json.getInt("roleJobId"));
            }

            RoleStatisBean roleStatisBean = new RoleStatisBean();

            roleStatisBean.setRole_id(roleId);
            roleStatisBean.setRole_level(roleLevel);
            roleStatisBean.setRole_name(roleName);
            roleStatisBean.setServer_id(serverID);
            roleStatisBean.setServer_name(serverName);
            roleStatisBean.setJob_id(roleJobId);
            roleStatisBean.setJob_name(roleJobName);
            StatisManager.enterGame(roleStatisBean);

            Log.d("OK", "onEnterGame: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," +  roleCTime + "," + roleLevel + "," + roleBalance + "," + roleGuild);

            //安全区数据上报
            SDKSecurityManager.INSTANCE.setRoleInfo(roleId, roleName, userId, serverID, Integer.valueOf(serverID), realGameId);
            // The same parsed server id is used for both security calls, and realGameId comes from
            // GN_selectGameMod.
            SDKSecurityManager.INSTANCE.enterGameReportData(roleId, roleName, Integer.valueOf(serverID));
            ExpandInfoBean expandInfoBean = new ExpandInfoBean();
            expandInfoBean.setRoleLevel(roleLevel);
            expandInfoBean.setRoleAtt(roleAtt);

            StatisManager.setExpandInfo(expandInfoBean);
            Log.d(TAG, "GN_onEnterGame: succeed");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only type 1, a level change, is handled; other types are ignored. The level is stored as
     * text, so value 45 stores "45", and then reported to the third-party and security SDKs. The
     * value must fit in an int, and serverID must already hold a decimal integer from an earlier
     * role message.
     */
    public static void GN_SendIntValue(int type, long value) {
        if (type == 1) {
            roleLevel = String.valueOf(value);
            Log.d("OK", "onLevelChanged: " + serverID + "," + serverName + "," + roleId + "," + roleName + "," +  roleCTime + "," + roleLevel + "," + roleBalance + "," + roleGuild);

            TripartiteSdkManager.onUpdateLevel(Integer.valueOf(roleLevel));

            SDKSecurityManager.INSTANCE.postSceneDataCheck(roleId, roleName, Integer.valueOf(serverID));

            Log.d(TAG, "GN_SendIntValue: succeed");
        }
    }

    // 自定义上报数据SDKCustomPost
    public static void GN_SDKCustomPostEx(String pMes) {
        // Wraps a flat event JSON into the game_event / game_properities shape that
        // GN_customRePortData expects. Fields are read with optString, so missing ones become
        // empty strings. Any JSONException is swallowed and nothing is reported.
        try {
            JSONObject json = new JSONObject(pMes);

            String eventName = json.optString("name");
            String mainServerID = json.optString("mainServerID");
            String mainServerName = json.optString("mainServerName");
            // The static serverId and serverName are overwritten even when the message lacks these
            // keys, in which case they become empty.
            serverId = json.optString("serverId");
            serverName = json.optString("serverName");

            // 时间戳
            long timeStamp = System.currentTimeMillis()/1000;
            // Event time is whole Unix seconds as text; for example 12345678 ms gives "12345".
            String ts = String.valueOf(timeStamp);


            // Server keys are rewritten only when the game already included them. pservid and
            // pservname get the serverId and serverName; servid and server_name get the main
            // server id and name.
            if (json.has("pservid"))
                json.put("pservid", serverId);
            if (json.has("pservname"))
                json.put("pservname", serverName);
            if (json.has("servid"))
                json.put("servid", mainServerID);
            if (json.has("server_name"))
                json.put("server_name", mainServerName);

            JSONObject game_event = new JSONObject();
            game_event.put("time", ts);
            game_event.put("name",eventName);
            game_event.put("type","track");

            JSONObject user_id = new JSONObject();
            // The account id goes into game_event under id, and user_id is sent as an empty
            // object.
            game_event.put("id",userId);


            JSONObject data = new JSONObject();
            data.put("game_event",game_event);
            data.put("user_id",user_id);
            data.put("game_properities",json);

            Log.d(TAG, "GN_SDKCustomPostEx: " + data.toString());

            // Sent as text and parsed again by GN_customRePortData, which rethrows any JSON error
            // as a RuntimeException.
            GN_customRePortData(data.toString());

        } catch (JSONException e) {

        }
    }

    /*
    *GN_showTipsView
    * 云手机：显示提示文本
    */
    public static void GN_showTipsView(JSONObject jsonData) {
        // Missing keys give empty text and false. The call is dropped unless the cloud-phone SDK
        // has initialized.
        String tipsStr = jsonData.optString("tipsStr");
        Boolean isFollowFloatDismiss = jsonData.optBoolean("isFollowFloatDismiss");
        if (isInitCloudSuccess) {
            SDKCloudPhoneManager.INSTANCE.showTipsView(tipsStr,isFollowFloatDismiss);
        }
    }

    /*
     *GN_sendDataToSDK
     * 云手机：发送信息到SDK
     */
    public static void GN_sendDataToSDK(JSONObject jsonData) {
        // Forwarded only after a cloud-phone init succeeded. The SDK's success and error replies
        // are ignored.
        String jsonStr = jsonData.optString("jsonStr");

        if (isInitCloudSuccess) {
            SDKCloudPhoneManager.INSTANCE.sendDataToSDK(jsonStr, new SendDataToSDKCallback() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(String s) {

                }
            });
        }
    }

    /*
    *GN_Mission
    * 任务数据上报
    */
    public static void GN_Mission(String pMes) {
        // Reports task events with flag 0, 2 or 3; any other flag, or none, is ignored. Once the
        // flag matches, taskid is required. A missing taskid or bad head JSON throws a
        // RuntimeException.
        try {
            JSONObject json = new JSONObject(pMes);
            Log.d(TAG, "GN_Mission parameters:" + json.toString());

            String flag = json.has("flag") ? json.getString("flag") : "";
            if (flag.equals("0") || flag.equals("2") || flag.equals("3")) {
                Log.d(TAG, "GN_Mission: flag = " + flag);
                String task_name = "";
                if (json.has("head")) {
                    JSONObject head = new JSONObject(json.getString("head"));
                    // head is JSON text. Its content becomes the task name after stripHtml.
                    task_name = stripHtml(head.getString("content"));
                }

                if (flag.equals("3")) {
                    if (json.has("oldHead")){
                        // For flag 3, oldHead's content replaces the name taken from head, when
                        // present.
                        JSONObject head = new JSONObject(json.getString("oldHead"));
                        task_name = stripHtml(head.getString("content"));
                    }
                }

                String main_servid = json.has("main_servid") ? json.getString("main_servid") : "";
                String main_server_name = json.has("main_server_name") ? json.getString("main_server_name") : "";
                int taskid = json.getInt("taskid");
                Log.d(TAG, "GN_Mission: task_name = " + task_name);
                RoleStatisBean roleStatisBean = new RoleStatisBean();
                roleStatisBean.setServer_id(serverID);
                roleStatisBean.setServer_name(serverName);
                roleStatisBean.setRole_id(roleId);
                roleStatisBean.setRole_name(roleName);
                roleStatisBean.setRole_level(roleLevel);

                roleStatisBean.setTask_id(String.valueOf(taskid));
                roleStatisBean.setTask_name(task_name);
                roleStatisBean.setMain_server_name(main_server_name);
                roleStatisBean.setMain_servid(main_servid);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("flag", flag);
                Log.d(TAG, "GN_Mission: map = " + map.toString());
                // The flag goes along as the only custom property, so the receiver can tell the
                // three event kinds apart.
                StatisManager.setRoleTask(roleStatisBean, map);
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes tags, then every whitespace character, then &nbsp; entities. For example, "<b>Kill
     * 5</b>&nbsp;wolves" becomes "Kill5wolves"; spaces between words are removed too.
     */
    public static String stripHtml(String source) {
        return source.replaceAll("<[^>]*>", "").replaceAll("\\s*|\t|\r|\n", "").replaceAll("&nbsp;", "");
    }

    /**
     * Decrypts Base64 ciphertext with AES/ECB/PKCS5, using the secret's bytes in the platform
     * default charset as the key; the key must be 16, 24 or 32 bytes. Any failure, such as a bad
     * key, bad Base64 or bad padding, prints a trace and returns null.
     */
    public static String decryptAES(String secret, String encryptIn) {
        try {
            SecretKeySpec keyspec = new SecretKeySpec(secret.getBytes(), AES);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keyspec);

            byte[] originBytes = cipher.doFinal(decodeLikeJava(encryptIn));

            // 去掉末尾的0x00填充，至少保留第一个字节
            int validLength = originBytes.length;
            // After padding removal, trailing zero bytes are trimmed too, but at least one byte is
            // always kept. For example, bytes 61 62 00 00 give "ab", and a single 00 stays as it
            // is.
            while (validLength > 1 && originBytes[validLength - 1] == 0x00) {
                validLength--;
            }
            return new String(Arrays.copyOf(originBytes, validLength), StandardCharsets.UTF_8);



        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Rejects null and any input containing CR or LF with IllegalArgumentException. It then
     * decodes with android.util.Base64 DEFAULT flags, which also throws IllegalArgumentException
     * on bad input; decryptAES catches both.
     */
    public static byte[] decodeLikeJava(String encoded) {
        if (encoded == null) {
            throw new IllegalArgumentException("Input string is null");
        }
        if (encoded.contains("\n") || encoded.contains("\r")) {
            throw new IllegalArgumentException("Illegal base64 character: \\n or \\r");
        }
        return Base64.decode(encoded, Base64.DEFAULT);
    }


    /**
     * Single entry point for trading actions. Each request has action, params and index. Replies
     * go back through successCallBack or failCallBack with that index; SDK events use index -1 and
     * init results use -2. The first chain handles setup actions that work before init. The second
     * maps each remaining action to one SDK call. A missing required param throws a
     * RuntimeException, and an unknown action gets no reply.
     */
    public static void GN_TradingBank_Interface(String pMes) {
        try {
            JSONObject jsonObject = new JSONObject(pMes);
            String action = jsonObject.getString("action");
            JSONObject params = jsonObject.getJSONObject("params");
            // index is required; without it a RuntimeException is thrown before any action runs.
            Integer index = jsonObject.getInt("index");

            if (action.equals("initSDK")) {
                String tradingAppId = params.getString("appid");
                String tradingAppKey = params.getString("secret");
                String aes256key = params.getString("aes256key");
                // The secret arrives encrypted and is decrypted with aes256key. If decryption
                // fails, null is stored and passed to the SDK.
                tradingAppKey = decryptAES(aes256key, tradingAppKey);
                String exJsonStr = params.getString("exJsonStr");
                appid = tradingAppId;
                appkey = tradingAppKey;
                initJsonStr = exJsonStr;
                JSONObject exJson = new JSONObject(exJsonStr);
                // Missing keys become empty strings, which initTradingSDK sends as extra init
                // parameters.
                initChannelId = exJson.optString("channel", "");
                initDeviceType = exJson.optString("deviceType", "");
                initServerId = exJson.optString("serverId", "");
                Log.d(TAG, "initChannelId: " +  initChannelId);
                Log.d(TAG, "initDeviceType: " + initDeviceType);
                Log.d(TAG, "initServerId: " +  initServerId);


                // Before a successful init this starts init. Afterwards it only refreshes the app
                // params and answers with index -2, the same index an init success uses.
                if (!_TradingSDKInitSucc) {
                    initTradingSDK(tradingAppId, tradingAppKey, exJsonStr);
                } else {
                    _TradingSDKManager.getAppParams(tradingAppId, tradingAppKey, packageName, new InitCallback() {
                        @Override
                        public void onError(Integer code, String msg) {
                            Log.d(TAG, "getAppParams  onError: " + msg);
                        }
                        @Override
                        public void onSuccess(String msg) {
                            Log.d(TAG, "getAppParams  onSuccess: " + msg);
                            successCallBack(msg, -2);
                        }
                    });
                }

            } else if (action.equals("setLoginSuccessTimes")) {
                if (!_TradingSDKInitSucc) {
                    // Buffered until initTradingSDK succeeds, which replays and clears it.
                    _GameLoginSuccessParam = params;
                } else {
                    long time = params.getLong("time");
                    long gameId = params.getLong("gameId");
                    String uid = params.getString("uid");
                    Log.d(TAG, "setLoginSuccessTimes: " + time);
                    _TradingSDKManager.setLoginSuccessTimes(time, gameId, uid);
                }
            } else if (action.equals("initReportParam")) {
                String exJsonStr = params.getString("exJsonStr");
                // Passed straight to the SDK even before init succeeded, with no reply.
                _TradingSDKManager.setSDKReportDataJson(exJsonStr);
            } else if (!_TradingSDKInitSucc) {
                // Any other action is refused until init succeeds. Init is retried with the
                // credentials from the last initSDK action (null if none came), and the stored
                // code and message are returned at once. The retry's own result arrives later with
                // index -2.
                initTradingSDK(appid, appkey, initJsonStr);
                failCallBack(_TradingSDKInitErrCode, _TradingSDKInitErrMsg, index);
                return;
            }

            // initSDK, setLoginSuccessTimes and initReportParam also reach this chain, but they
            // match none of its actions, so they send no further reply.
            if (action.equals("chargeState")) {
                _TradingSDKManager.getAppParams(appid, appkey, packageName, new InitCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d(TAG, "getAppParams  onSuccess: " + msg);
                        successCallBack(msg, index);
                    }

                    @Override
                    public void onError(Integer code, String msg) {
                        Log.d(TAG, "getAppParams  onSuccess: " + msg);
                        failCallBack(code, msg, index);
                    }
                });
            } else if (action.equals("login")) {
                String gameToken = params.getString("gameToken");
                String serverId = params.getString("server_id");
                Long gameId = params.getLong("game_id");
                // gameTokenLogin's loginSuccess is empty; only onSuccess and onError answer the
                // game.
                _TradingSDKManager.gameTokenLogin(gameId, gameToken, serverId, new LoginCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d(TAG, "gameTokenLogin  onSuccess: " + msg);
                        successCallBack(msg, index);
                    }

                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void loginSuccess(LoginDataBean bean) {

                    }
                });
            } else if (action.equals("login_get_phone_code")) {
                String phone = params.getString("phone");
                _TradingSDKManager.sendSmsForPhoneLogin(phone, new SendSmsCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        Log.d(TAG, "sendSms  onError: " + msg);
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        Log.d(TAG, "sendSms  onSuccess: " + msg);
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("get_phone_code")) {
                String phone = params.getString("phone");
                _TradingSDKManager.sendSmsForVerifyCode(phone, new SendSmsCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        Log.d(TAG, "sendSms  onError: " + msg);
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        Log.d(TAG, "sendSms  onSuccess: " + msg);
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("PhoneLogin")) {
                Long gameId = params.getLong("game_id");
                String phone = params.getString("phone");
                String code = params.getString("code");
                String gameToken = params.getString("gameToken");
                String serverId = params.getString("server_id");
                _TradingSDKManager.gamePhoneLoginWithGameToken(gameId, phone, code, gameToken, serverId, new LoginCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }

                    @Override
                    public void loginSuccess(LoginDataBean bean) {

                    }
                });
            } else if (action.equals("checkAuthentication")) {
                _TradingSDKManager.checkAuthentication(new CheckAuthenticationCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }

                    @Override
                    public void checkSuccess(boolean isVerify) {

                    }
                });
            } else if (action.equals("selectFromPhotoAlbum") || action.equals("selectFromCamera")) {


            } else if (action.equals("userAuthentication")) {
                // path2 goes first and path1 second in the SDK call.
                String secondSideImg = params.getString("path1");
                String frontImg = params.getString("path2");
                _TradingSDKManager.userAuthentication(frontImg, secondSideImg, new UserAuthenticationCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }

                    @Override
                    public void authenticationSuccess(boolean isSuccess) {

                    }
                });
            } else if (action.equals("userInfo")) {
                _TradingSDKManager.getUserInfo(new UserInfoCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }

                    @Override
                    public void userInfoSuccess(UserDataBean bean) {

                    }
                });
            } else if (action.equals("commodityList")) {
                Long gameId = params.getLong("game_id");
                Integer type = params.getInt("type");
                String roleId = params.getString("role_id");
                Long serverId = params.getLong("server_id");
                // role_type and coin_config_id default to -1, which is sent as null. page defaults
                // to 1 and pagenum to 10. Missing sort keys and role_name are sent as empty
                // strings.
                Integer roletype = -1;
                Long configId = -1L;
                Integer page = 1;
                Integer pagenum = 10;
                if (params.has("role_type")) {
                    roletype = params.getInt("role_type");
                }
                if(params.has("coin_config_id")) {
                    configId = params.getLong("coin_config_id");
                }
                if(params.has("page")){
                    page = params.getInt("page");
                }
                if (params.has("pagenum")){
                    pagenum = params.getInt("pagenum");
                }
                String orderPrice = "";
                if (params.has("order_price")) {
                     orderPrice = params.getString("order_price");
                }
                String orderLevel = "";
                if (params.has("order_level")) {
                    orderLevel = params.getString("order_level");
                }
                String orderCoinNum = "";
                if (params.has("order_coin_num")) {
                    orderCoinNum = params.getString("order_coin_num");
                }
                String roleName = "";
                if (params.has("role_name")) {
                    roleName = params.getString("role_name");
                }
                _TradingSDKManager.getCommodityList(gameId, type, roleId,
                        (roletype == -1)? null : roletype,
                        (configId == -1) ? null : configId,
                        page,
                        pagenum,
                        orderPrice,
                        orderLevel,
                        orderCoinNum,
                        serverId,
                        roleName,
                        new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("commodityInfo")) {
                Long commodityId = params.getLong("commodity_id");
                _TradingSDKManager.getCommodityInfo(commodityId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("orderPlace")) {
                Long commodityId = params.getLong("commodity_id");
                Long gameId = params.getLong("game_id");
                String roleId = params.getString("role_id");
                String roleName = params.getString("role");
                String roleLevel = params.getString("level");
                String serverName = params.getString("server_name");
                Long serverId = params.getLong("server_id");
                _TradingSDKManager.placeOrder(commodityId, gameId, roleId, roleName, roleLevel, serverName, serverId, new BaseCallback(){
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("targetCommodity")) {
                String userId = params.getString("uid");

                Integer page = 1;
                Integer pagenum = 10;
                // A type of -1 is sent as null. A missing order_price is sent as null here, unlike
                // commodityList, which sends an empty string.
                Integer type = -1;

                String roleId = params.getString("role_id");
                Long serverId = params.getLong("server_id");
                Long gameId = params.getLong("game_id");
                if(params.has("type")){
                    type = params.getInt("type");
                }
                if(params.has("page")){
                    page = params.getInt("page");
                }
                if (params.has("pagenum")){
                    pagenum = params.getInt("pagenum");
                }
                String orderPrice = null;
                if (params.has("order_price")) {
                    orderPrice = params.getString("order_price");
                }

                _TradingSDKManager.targetMineCommodity(gameId, userId, page, pagenum,roleId,serverId, (type == -1)? null : type, orderPrice, new BaseCallback(){

                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("cancelPay")) {
                String orderId = params.getString("order_id");
                _TradingSDKManager.cancelOrder(orderId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("coinType")) {
                _TradingSDKManager.saleCurrencyList(new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("checkConsignmentSwitch")) {
                Long gameId = params.getLong("game_id");
                Long serverId = params.getLong("server_id");
                _TradingSDKManager.checkConsignmentSwitch(gameId, serverId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("sellConfig")) {
                _TradingSDKManager.sellConfig(new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("checkUser")) {
                Long account = params.getLong("account");
                _TradingSDKManager.checkUser(account, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("roleInfo")) {
                String roleName = params.getString("role_name");
                Long serverId = params.getLong("server_id");
                Long gameId = params.getLong("game_id");
                _TradingSDKManager.roleInfo(roleName, serverId, gameId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("sellCoin")) {
                Long gameId = params.getLong("game_id");
                // The trade type is fixed at 1, and the call also passes two empty strings and a 0
                // in fixed positions. target_rolename is null when absent.
                Integer tradeType = 1;
                Long serverId = params.getLong("server_id");
                String serverName = params.getString("server_name");
                String price =params.getString("price");
                String roleId= params.getString("role_id");
                String roleName = params.getString("role");
                Long roleLevel = params.getLong("role_level");
                String targetRoleName = params.has("target_rolename") ? params.getString("target_rolename") : null;
                Long coinNum = params.getLong("coin_num");
                Long coinID = params.getLong("coin_id");
                _TradingSDKManager.gameCurrencyGrounding(gameId,tradeType,serverId, serverName, "", "", price, roleId, roleName, 0, roleLevel, targetRoleName, coinNum, coinID, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("sellAccount")) {
                Integer ablity = params.getInt("ablity");
                Integer tradeType = 1;
                Long gameId = params.getLong("game_id");
                Long serverId = params.getLong("server_id");
                String serverName = params.getString("server_name");
                String price = params.getString("price");
                Log.d(TAG, "GN_TradingBank_Interface: " + price);
                String roleId= params.getString("role_id");
                String roleName = params.getString("role");
                Integer roleSex = params.getInt("sex");
                Integer vip = params.getInt("vip");
                Long roleLevel = params.getLong("role_level");
                // target_account defaults to -1, which is sent as null. The eight base item arrays
                // are required; each hero_ array is null when absent.
                Long targetAccount = -1L;
                if (params.has("target_account")) {
                    targetAccount = params.getLong("target_account");
                }
                Integer roleType= params.getInt("role_type");
                Integer newVersion = params.getInt("new_version");
                String[] equipArr = JSONArrayToArray(params.getJSONArray("equip"));
                String[] clothesArr = JSONArrayToArray(params.getJSONArray("clothes"));
                String[]bagArr = JSONArrayToArray(params.getJSONArray("bag"));
                String[]statusArr = JSONArrayToArray(params.getJSONArray("status"));
                String[]attributeArr = JSONArrayToArray(params.getJSONArray("attribute"));
                String[]skillArr = JSONArrayToArray(params.getJSONArray("skill"));
                String[]titleArr = JSONArrayToArray(params.getJSONArray("title"));
                String[]warehouseArr = JSONArrayToArray(params.getJSONArray("warehouse"));
                String[] heroAttributeArr =  params.has("hero_attribute") ? JSONArrayToArray(params.getJSONArray("hero_attribute")) : null;
                String[] heroClothesArr = params.has("hero_clothes")? JSONArrayToArray(params.getJSONArray("hero_clothes")) : null;
                String[] heroBagArr = params.has("hero_bag")? JSONArrayToArray(params.getJSONArray("hero_bag")) : null;
                String[] heroStatusArr = params.has("hero_status")? JSONArrayToArray(params.getJSONArray("hero_status")) : null;
                String[] heroEquipArr = params.has("hero_equip")? JSONArrayToArray(params.getJSONArray("hero_equip")) : null;
                String[] heroSkillArr = params.has("hero_skill")? JSONArrayToArray(params.getJSONArray("hero_skill")) : null;
                String[] heroTitleArr = params.has("hero_title")? JSONArrayToArray(params.getJSONArray("hero_title")) : null;
                // The long argument order must match the SDK signature exactly. The two empty
                // strings sit between roleType and newVersion.
                _TradingSDKManager.gameRoleGrounding(ablity, gameId, tradeType, serverId, serverName,
                        price, roleId, roleName, roleSex, vip, roleLevel, targetAccount == -1 ? null : targetAccount,
                        roleType, "", "", newVersion,
                        equipArr, clothesArr, bagArr, statusArr, attributeArr, skillArr, titleArr, warehouseArr,
                        heroAttributeArr, heroClothesArr, heroBagArr, heroStatusArr, heroEquipArr, heroSkillArr, heroTitleArr, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("publishAccountCheck")) {
                // Same role fields as sellAccount but without any item arrays, passed to
                // publishAccountCheck.
                String roleId= params.getString("role_id");
                Integer ablity = params.getInt("ablity");
                Integer tradeType = 1;
                Long gameId = params.getLong("game_id");
                Long serverId = params.getLong("server_id");
                String serverName = params.getString("server_name");
                String price = params.getString("price");
                Log.d(TAG, "GN_TradingBank_Interface: " + price);
                String roleName = params.getString("role");
                Integer roleSex = params.getInt("sex");
                Integer vip = params.getInt("vip");
                Long roleLevel = params.getLong("role_level");
                Long targetAccount = -1L;
                if (params.has("target_account")) {
                    targetAccount = params.getLong("target_account");
                }
                Integer roleType= params.getInt("role_type");
                Integer newVersion = params.getInt("new_version");
                _TradingSDKManager.publishAccountCheck(ablity, gameId, tradeType, serverId, serverName,
                        price, roleId, roleName, roleSex, vip, roleLevel, targetAccount == -1 ? null : targetAccount,
                        roleType, "", "", newVersion,  new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("uploadImg")) {
                String position = params.getString("position");
                String roleId= params.getString("role_id");
                String path = params.getString("path");
                _TradingSDKManager.uploadFile(position, roleId, path, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("myCommodity")) {
                String uid = params.getString("uid");
                Integer page = 1;
                Integer pagenum = 10;
                String roleId = params.getString("role_id");
                Long serverId = params.getLong("server_id");
                if (params.has("page")) {
                    page = params.getInt("page");
                }
                if (params.has("pagenum")) {
                    pagenum = params.getInt("pagenum");
                }
                Long gameId = params.getLong("game_id");
                _TradingSDKManager.commodityList(uid, gameId, page, pagenum, serverId, roleId, new BaseCallback(){

                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("onShelf")) {
                Long id = params.getLong("commodity_id");
                _TradingSDKManager.onShelf(id,new BaseCallback(){
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("downShelf")) {
                Long id = params.getLong("commodity_id");
                _TradingSDKManager.offShelf(id,new BaseCallback(){
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("modifyPrice")) {
                Long id = params.getLong("commodity_id");
                // price is read as an int here, while the sell actions send it as text.
                Integer price = params.getInt("price");
                _TradingSDKManager.modifyPrice(id, price, new BaseCallback(){
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("takeBack")) {
                Long commodityId = params.getLong("commodity_id");
                _TradingSDKManager.takeBackCommodity(commodityId, new BaseCallback(){
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("takeBackRole")) {
                String roleId = params.getString("role_id");
                _TradingSDKManager.takeBackRole(roleId, new BaseCallback(){
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("onShelfLimit")) {
                _TradingSDKManager.onShelfTimeLimit(new BaseCallback(){
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("verifyCodeOpenConsignmentSwitch")) {
                Long gameId = params.getLong("game_id");
                String code = params.getString("code");
                String gameToken = params.getString("gameToken");
                Long serverId = params.getLong("server_id");
                _TradingSDKManager.verifyCodeOpenConsignmentSwitch(code, gameId, gameToken, serverId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("userMoneyBalance")) {
                _TradingSDKManager.userMoneyBalance(new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("getTradeId")) {
                _TradingSDKManager.getTradeId(new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("extractAccountInfo")) {
                _TradingSDKManager.extractAccountInfo(new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("extractConfig")) {
                _TradingSDKManager.extractConfig(new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("extractRedPoint")) {
                _TradingSDKManager.extractRedPoint(new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("extractApplyFor")) {
                String account = params.getString("account");
                Double amount = params.getDouble("money");
                Long gameId = params.getLong("game_id");
                Long serverId = params.getLong("server_id");
                // 金额转换为分
                Long amountInCents = Math.round(amount * 100);
                // money is a decimal amount rounded to whole cents, so 12.5 becomes 1250. The
                // platform argument is fixed to android.
                _TradingSDKManager.extractApplyFor(account, "android", amountInCents, gameId, serverId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("extractRecordList")) {
                Integer page = 1;
                Integer pagenum = 10;
                if(params.has("page")){
                    page = params.getInt("page");
                }
                if (params.has("pagenum")){
                    pagenum = params.getInt("pagenum");
                }
                _TradingSDKManager.extractRecordList(page, pagenum, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("extractRecordDetails")) {
                Integer orderId = params.getInt("id");
                _TradingSDKManager.extractRecordDetails(orderId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("cancelExtractApplyFor")) {
                Long orderId = params.getLong("id");
                _TradingSDKManager.cancelExtractApplyFor(orderId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("getFinishOrderList")) {
                Integer page = 1;
                Integer pagenum = 10;
                String roleId = params.getString("role_id");
                Integer role_type = params.getInt("type");
                if(params.has("page")){
                    page = params.getInt("page");
                }
                if (params.has("pagenum")){
                    pagenum = params.getInt("pagenum");
                }
                String orderLevel = null;
                if(params.has("orderPrice")){
                    // The orderPrice key, when present, is passed in the SDK's fifth argument;
                    // otherwise null is passed.
                    orderLevel = params.getString("orderPrice");
                }

                _TradingSDKManager.getFinishOrderList(page, pagenum, roleId, role_type, orderLevel, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("payOrder")) {
                String orderId = params.getString("order_id");
                // The price param is passed as the SDK's second argument.
                String sdkTradeId = params.getString("price");
                _TradingSDKManager.payOrder(orderId, sdkTradeId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("orderStatus")) {
                Long orderId = params.getLong("order_id");
                _TradingSDKManager.orderStatus(orderId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("userFeedBackTypeList")) {
                _TradingSDKManager.userFeedBackTypeList(new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("userFeedBack")) {
                String id = params.getString("id");
                String content = params.getString("content");
                _TradingSDKManager.userFeedBack(id, content, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("faqList")) {
                String keyword = params.getString("keyword");
                _TradingSDKManager.faqList(keyword, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                });
            } else if (action.equals("loginOut")) {
                // All three replies are empty, so the game gets no answer under its index.
                _TradingSDKManager.loginOut(new LoginOutCallback() {
                    @Override
                    public void loginOutSuccess(boolean isSuccess) {

                    }

                    @Override
                    public void onError(Integer code, String msg) {

                    }

                    @Override
                    public void onSuccess(String msg) {

                    }
                });
            } else if (action.equals("captureResult")) {
                String res = params.getString("res");
                // captureResult and setGameToken only hand their text to the view manager and send
                // no reply.
                _TradingSDKViewManager.setGameScreenshot(res);
            } else if (action.equals("setGameToken")) {
                String info = params.getString("info");
                _TradingSDKViewManager.setGameInfoJson(info);
            } else if (action.equals("showTradingView")) {
                // The three view actions are posted to the UI thread because they show or dismiss
                // views.
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _TradingSDKViewManager.showTradingView(appActivity);
                    }
                });
            } else if (action.equals("showBackToView")) {
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _TradingSDKViewManager.showBackToView(appActivity);
                    }
                });
            } else if (action.equals("dismissBackToView")) {
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _TradingSDKViewManager.dismissBackToView();
                    }
                });
            } else if (action.equals("IsInSafeArea")) {
                String res = params.getString("res");
                // Only "1" marks the game as inside a safe zone; any other text clears it.
                _TradingSDKViewManager.setIsGameSecurityZone(res.equals("1"));
            } else if (action.equals("sendDataToH5")) {
                // When aesEncrypt is true, the content object is replaced by the SDK's encrypted
                // text before sending; otherwise jsonStr is sent unchanged. In the encrypted case
                // content must be an object, or the JSONException is caught and nothing is sent.
                // No reply goes to the game.
                String jsonStr = params.getString("jsonStr");
                JSONObject tempJsonObject = null;
                try {
                    tempJsonObject = new JSONObject(jsonStr);
                    boolean aesEncrypt = tempJsonObject.optBoolean("aesEncrypt", false);
                    if (aesEncrypt) {
                        String content = tempJsonObject.getJSONObject("content").toString();
                        String encryptAESStr = _TradingSDKManager.encryptAES(content);
                        JSONObject resultObject = new JSONObject(tempJsonObject.toString());
                        resultObject.put("content", encryptAESStr);
                        jsonStr =  resultObject.toString();
                    }
                    _TradingSDKViewManager.sendDataToH5(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (action.equals("itemConfirm")) {
                String operationCode = params.getString("operationCode");
                // orderId arrives as text and must parse as an int. emailId travels in the extra
                // map passed after the callback.
                int orderId = Integer.parseInt(params.getString("orderId"));
                String emailId = params.getString("emailId");
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("emailId", emailId);
                _TradingSDKManager.itemConfirm(operationCode, orderId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                }, paramsMap);
            } else if (action.equals("itemReject")) {
                String operationCode = params.getString("operationCode");
                int orderId = Integer.parseInt(params.getString("orderId"));
                String emailId = params.getString("emailId");
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("emailId", emailId);
                _TradingSDKManager.itemReject(operationCode, orderId, new BaseCallback() {
                    @Override
                    public void onError(Integer code, String msg) {
                        failCallBack(code, msg, index);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        successCallBack(msg, index);
                    }
                }, paramsMap);
            }
        } catch (JSONException e) {
            // A JSON error in any branch, including a missing required param, surfaces as a
            // RuntimeException, so the game gets no fail reply for it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts trading SDK init with the given credentials plus serverId, deviceType and channelId
     * from the last initSDK action. On success it marks init done and answers with index -2. It
     * then connects the SDK's screenshot, back-to-role, back-to-server, safe-zone and H5 data
     * callbacks to messages for the game, and replays a buffered setLoginSuccessTimes. On error it
     * stores the code and message used for later pre-init replies.
     */
    public static void initTradingSDK(String appid, String appKey, String exJsonStr) {
        Log.d(TAG, "initTradingSDK name: " + packageName);
        Log.d(TAG, "initTradingSDK appid: " + appid);
        Log.d(TAG, "initTradingSDK appkey: " + exJsonStr);
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("serverId", SDKUtil.initServerId);
        initParams.put("deviceType", SDKUtil.initDeviceType);
        initParams.put("channelId", SDKUtil.initChannelId);
        _TradingSDKManager.initSDK(appid, appKey, packageName, appActivity, exJsonStr, new InitCallback() {
            @Override
            public void onSuccess(String msg) {
                Log.d(TAG, "initSDK  onSuccess: " + msg);
                _TradingSDKInitSucc = true;
                successCallBack(msg, -2);
                // These callbacks are registered only after a successful init, so SDK events
                // before that are not forwarded.
                _TradingSDKManager.setScreenshotCallback(new ScreenshotCallback() {
                    @Override
                    public void screenshotSuccess() {
                        gameCapture();
                    }
                });

                _TradingSDKManager.setBackToSelectRoleCallback(new BackToSelectRoleCallback() {
                    @Override
                    public void selectGameRole(String s) {
                        gameGoToRole();
                    }
                });

                _TradingSDKManager.setBackToSelectServerCallback(new BackToSelectServerCallback() {
                    @Override
                    public void selectGameServer(String s) {
                        gameGoToServer();
                    }
                });

                _TradingSDKManager.setSecurityZoneCallback(new SecurityZoneCallback() {
                    @Override
                    public void isSecurityZone() {
                        Log.d(TAG, "isSecurityZone: 1111111111111111111111111");

                        gameIsInSafeArea();
                    }
                });

                _TradingSDKManager.setReceiverDataCallback(new ReceiverDataCallback() {
                    @Override
                    public void onHandleReceiverData(String dataJson) {
                        gameRecvDataFromH5(dataJson);
                    }                });

                if(_GameLoginSuccessParam != null) {
                    try {
                        long time = _GameLoginSuccessParam.getLong("time");
                        long gameId = _GameLoginSuccessParam.getLong("gameId");
                        String uid = _GameLoginSuccessParam.getString("uid");
                        _TradingSDKManager.setLoginSuccessTimes(time, gameId, uid);
                        // Cleared after the replay so the buffered login time is sent once.
                        _GameLoginSuccessParam = null;
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                }
            }

            @Override
            public void onError(Integer code, String msg) {
                Log.d(TAG, "initSDK  onError: " + msg);
                // Only the error is stored. _TradingSDKInitSucc stays false, so the next non-setup
                // action retries init.
                _TradingSDKInitErrCode = code;
                _TradingSDKInitErrMsg = msg;
            }
        }, initParams);
    }

    /**
     * Wraps the SDK's reply text under jsonString with code 200 and the request index. For
     * example, index 7 and msg "{}" give members jsonString "{}", index 7 and code 200.
     */
    static  void successCallBack(String jsonString, Integer index) {
        JSONObject sendData = new JSONObject();

        try {
            sendData.put("jsonString",jsonString);
            sendData.put("index",index);
            sendData.put("code", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeHelper.sendNGMethod("NG_TradingBank_Interface", sendData);
    }

    /**
     * The error code is sent at the top level. jsonString holds JSON text with code and msg, the
     * same member that carries the reply text on success.
     */
    static void failCallBack(Integer errCode, String errMsg, Integer index) {
        JSONObject sendData = new JSONObject();
        JSONObject jsonString = new JSONObject();

        try {
            sendData.put("code",errCode);
            jsonString.put("code", errCode);
            jsonString.put("msg",errMsg);
            sendData.put("jsonString", jsonString.toString());
            sendData.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeHelper.sendNGMethod("NG_TradingBank_Interface", sendData);
    }

     /**
      * Forwards data from the H5 page to the game as action gameRecvDataFromH5 with index "-1".
      * When aesEncrypt is true and content is present, content is first replaced by the SDK's
      * decrypted text. If the input is not valid JSON, the error is caught and an empty message is
      * still sent.
      */
     static void gameRecvDataFromH5(String jsonStr) {
        JSONObject sendData = new JSONObject();
        JSONObject jsonString = new JSONObject();
        try {
            JSONObject tempJsonObject = new JSONObject(jsonStr);
            boolean aesEncrypt = tempJsonObject.optBoolean("aesEncrypt", false);
            if (aesEncrypt && tempJsonObject.has("content")) {
                String encryptAESStr = tempJsonObject.getString("content");
                String decryptAESStr = _TradingSDKManager.decryptAES(encryptAESStr);
                JSONObject resultObject = new JSONObject(tempJsonObject.toString());
                resultObject.put("content", decryptAESStr);
                jsonStr =  resultObject.toString();
            }
            jsonString.put("action", "gameRecvDataFromH5");
            jsonString.put("jsonString",jsonStr);
            sendData.put("jsonString", jsonString.toString());
            sendData.put("index", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeHelper.sendNGMethod("NG_TradingBank_Interface", sendData);
     }

     /**
      * Pushed when the SDK's screenshot callback fires. The captureResult action later hands the
      * result to the view manager.
      */
     static void gameCapture() {
        JSONObject sendData = new JSONObject();
        JSONObject jsonString = new JSONObject();
        try {
            jsonString.put("action", "Capture");
            sendData.put("jsonString", jsonString.toString());
            sendData.put("index", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeHelper.sendNGMethod("NG_TradingBank_Interface", sendData);
     }

    /**
     * Sends a fixed sdkChannel action with param "test123" and index "-1".
     */
    static void gameSdkChannel() {
        JSONObject sendData = new JSONObject();
        JSONObject jsonString = new JSONObject();
        try {
            jsonString.put("action", "sdkChannel");
            jsonString.put("param","test123");
            sendData.put("jsonString", jsonString.toString());
            sendData.put("index", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeHelper.sendNGMethod("NG_TradingBank_Interface", sendData);
    }

    /**
     * Pushed when the SDK asks to go back to role selection.
     */
    static void gameGoToRole() {
        JSONObject sendData = new JSONObject();
        JSONObject jsonString = new JSONObject();
        try {
            jsonString.put("action", "GoToRole");
            sendData.put("jsonString", jsonString.toString());
            sendData.put("index", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeHelper.sendNGMethod("NG_TradingBank_Interface", sendData);
    }

    /**
     * Pushed when the SDK asks to go back to server selection.
     */
    static void gameGoToServer() {
        JSONObject sendData = new JSONObject();
        JSONObject jsonString = new JSONObject();
        try {
            jsonString.put("action", "GoToServer");
            sendData.put("jsonString", jsonString.toString());
            sendData.put("index", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeHelper.sendNGMethod("NG_TradingBank_Interface", sendData);
    }

    /**
     * Pushed when the SDK asks about the safe zone. The IsInSafeArea action carries the game's
     * answer back.
     */
    static void gameIsInSafeArea() {
        JSONObject sendData = new JSONObject();
        JSONObject jsonString = new JSONObject();
        try {
            jsonString.put("action", "IsInSafeArea");
            sendData.put("jsonString", jsonString.toString());
            sendData.put("index", "-1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NativeHelper.sendNGMethod("NG_TradingBank_Interface", sendData);
    }

    /**
     * Puts each element's string form at the same index; an element that cannot be read is left
     * null. An empty array gives an empty result.
     */
    static String[] JSONArrayToArray(JSONArray jsonArray) {
        String[] result = new String[jsonArray.length()];
        for (int i = 0 ; i < jsonArray.length(); i++) {
            try {
                result[i] = jsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
