/*
 * Gives tests a request factory and a CallBack that remembers its answer. request() builds an
 * anonymous AbsBaseRequest from a base, a path, an appended query and headers. sent() registers
 * this object as the callback and sends by the chosen way. It then idles the main looper until
 * success or defeat is set, and both handlers also record whether they ran on the main looper.
 */
package com.galravex.lib.network.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.galravex.lib.network.net.bean.ResponseBean;
import java.util.Map;

/** A request whose CallBack keeps what it heard, and a wait for it on the main looper. */
class Heard extends AbsBaseRequest.CallBack {
    ResponseBean success;
    ResponseBean defeat;
    boolean onMain;

    static AbsBaseRequest request(String base, String url, String append, Map<String, String> headers) {
        return new AbsBaseRequest() {
            @Override public String setBaseUrl() { return base; }
            @Override public String setUrl() { return url; }
            @Override public String appendUrl() { return append; }
            @Override public Map<String, String> addRequestHeaders() { return headers; }
        };
    }

    @Override
    public void onRequestSuccess(Object data) {
        // The raw CallBack hands over Object, so the cast relies on the request delivering a
        // ResponseBean.
        success = (ResponseBean) data;
        onMain = Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void onRequestDefeat(ResponseBean data) {
        defeat = data;
        onMain = Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Any how other than GET, FORM or JSON falls through to sendFilePostRequest.
     */
    Heard sent(AbsBaseRequest request, String how, Map<String, Object> params) throws InterruptedException {
        request.setCallBack(this);
        if (how.equals("GET")) request.sendGetRequest(params);
        else if (how.equals("FORM")) request.sendPostRequest(params);
        else if (how.equals("JSON")) request.sendPostJsonRequest(params);
        else request.sendFilePostRequest(params);
        // The wait stops after 300 rounds of 20 ms even with no answer, and callers then find both
        // success and defeat null.
        for (int i = 0; i < 300 && success == null && defeat == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return this;
    }
}
