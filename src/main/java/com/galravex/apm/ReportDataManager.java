package com.galravex.apm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.urlhttp.json.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.apm.core.ApmStatus;
import app.apm.core.Logger;
import app.apm.request.ApmLogRequest;
import app.apm.request.CrashUploader;
import app.apm.request.LogShardRequest;

/**
 * 数据上报: posts one record as JSON ({"type":..., record fields}) to the log service of the
 * report platform. What cannot be sent yet (before the STS token, or on failure) is kept in the
 * table "report" and sent by reportDataFromDB().
 */
public class ReportDataManager {

    private static final ReportDataManager INSTANCE = new ReportDataManager();

    /** "tencent" (ApmLogRequest) or "aliyun" (LogShardRequest), set from the STS token. */
    public String mReportPlatform = SDKConstant.INSTANCE.getREPORT_PLATFORM();

    private volatile SQLiteOpenHelper mDbHelper;

    public static ReportDataManager get() {
        return INSTANCE;
    }

    void init(Context context) {
        mDbHelper = new SQLiteOpenHelper(context, "apm_report.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE report (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, data TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** True for the log endpoints themselves, whose requests are not reported. */
    public boolean reportFilter(String url) {
        String apmUrl = HttpConstant.apmUrl;
        return !TextUtils.isEmpty(apmUrl) && url != null
                && (url.startsWith(apmUrl + "/structuredlog") || url.startsWith(apmUrl + "/logstores/"));
    }

    public void reportSingleData(final String type, Map<String, Object> data, final CrashUploader.UploadCallback callback) {
        final String json = JsonConverter.objectToJson(data);
        if (ApmManager.initStatus() != ApmStatus.DONE) {
            // Kept in the table until the token comes, so the caller may drop it.
            save(type, json);
            callback.onUploaded();
            return;
        }
        send(type, json, new CrashUploader.UploadCallback() {
            @Override
            public void onUploaded() {
                callback.onUploaded();
            }

            @Override
            public void onFailed() {
                save(type, json);
                callback.onFailed();
            }
        });
    }

    /** Sends every stored record; a sent record leaves the table, a failed one stays. */
    public void reportDataFromDB() {
        Cursor cursor = mDbHelper.getReadableDatabase().query("report",
                new String[]{"id", "type", "data"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                final String id = cursor.getString(0);
                send(cursor.getString(1), cursor.getString(2), new CrashUploader.UploadCallback() {
                    @Override
                    public void onUploaded() {
                        mDbHelper.getWritableDatabase().delete("report", "id = ?", new String[]{id});
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        } finally {
            cursor.close();
        }
    }

    private void save(String type, String json) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", json);
        mDbHelper.getWritableDatabase().insert("report", null, values);
        Logger.debug("report kept:" + type);
    }

    private void send(String type, String json, final CrashUploader.UploadCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", type);
        try {
            JSONObject record = new JSONObject(json);
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, record.get(key));
            }
        } catch (JSONException e) {
            Logger.debug("report dropped:" + e);
            return;
        }
        AbsBaseRequest request = "aliyun".equals(mReportPlatform) ? new LogShardRequest() : new ApmLogRequest();
        request.setCallBack(new AbsBaseRequest.CallBack() {
            @Override
            public void onRequestSuccess(Object o) {
                callback.onUploaded();
            }

            @Override
            public void onRequestDefeat(ResponseBean data) {
                callback.onFailed();
            }
        });
        request.sendPostJsonRequest(params);
    }
}
