package com.galravex.apm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;
import com.urlhttp.HttpUrl;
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
 * report platform. Records wait in the table "report" until sent: what cannot be sent yet (before
 * the STS token, or on failure) is sent by reportDataFromDB().
 */
public class ReportDataManager {

    private static final ReportDataManager INSTANCE = new ReportDataManager();

    /** "tencent" (ApmLogRequest) or "aliyun" (LogShardRequest), set from the STS token. */
    public volatile String mReportPlatform = "tencent";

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
        if (TextUtils.isEmpty(HttpConstant.apmUrl) || url == null) {
            return false;
        }
        // Compared as the client writes a request's URL.
        String apmUrl = HttpUrl.toHttpUrl(HttpConstant.apmUrl).url;
        return url.startsWith(apmUrl + "/structuredlog") || url.startsWith(apmUrl + "/logstores/");
    }

    /**
     * Keeps the record in the table, then sends it if the token is in; it leaves the table once
     * sent. The callback hears onUploaded as soon as the record is kept (the caller may drop it),
     * onFailed when it could not be kept.
     */
    public void reportSingleData(String type, Map<String, Object> data, CrashUploader.UploadCallback callback) {
        String json = JsonConverter.objectToJson(data);
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", json);
        long id = mDbHelper.getWritableDatabase().insert("report", null, values);
        if (id == -1) {
            callback.onFailed();
            return;
        }
        callback.onUploaded();
        if (ApmManager.initStatus() == ApmStatus.DONE) {
            send(String.valueOf(id), type, json);
        }
    }

    /** Sends every record of the table; a failed one stays. */
    public void reportDataFromDB() {
        Cursor cursor = mDbHelper.getReadableDatabase().query("report",
                new String[]{"id", "type", "data"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                send(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
        } finally {
            cursor.close();
        }
    }

    private void send(final String id, String type, String json) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("type", type);
        try {
            JSONObject record = new JSONObject(json);
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, record.get(key));
            }
        } catch (JSONException e) {
            Logger.debug("report unreadable:" + e);
            return;
        }
        AbsBaseRequest request = "aliyun".equals(mReportPlatform) ? new LogShardRequest() : new ApmLogRequest();
        request.setCallBack(new AbsBaseRequest.CallBack() {
            @Override
            public void onRequestSuccess(Object o) {
                mDbHelper.getWritableDatabase().delete("report", "id = ?", new String[]{id});
            }

            @Override
            public void onRequestDefeat(ResponseBean data) {
                Logger.debug("report kept:" + data);
            }
        });
        request.sendPostJsonRequest(params);
    }
}
