/*
 * Describes the request for the logstore shards path on the current HttpConstant.apmUrl.
 */
package app.apm.request;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

/**
 * describe: 日志项目 Shards 地址获取
 */
public class LogShardRequest extends AbsBaseRequest {

    /**
     * Built once at class initialization, so it keeps the logstore name present then; later
     * changes to the APM logstore do not alter it.
     */
    public static final String LOGSTORE_SHARD_PATH = "/logstores/" + SDKConstant.INSTANCE.getALIYUN_LOGSTORE_APM() + "/shards/lb";

    @Override
    public String setUrl() {
        return LOGSTORE_SHARD_PATH;
    }

    @Override
    public String setBaseUrl() {
        return HttpConstant.apmUrl;
    }
}
