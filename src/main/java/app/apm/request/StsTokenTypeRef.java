package app.apm.request;

import com.galravex.apm.bean.StsToken;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.urlhttp.json.TypeRef;

/**
 * Names StsToken for JsonConverter; the callback that asks is handed in and not needed.
 */
public class StsTokenTypeRef extends TypeRef<StsToken> {

    public StsTokenTypeRef(AbsBaseRequest.CallBack callBack) {
    }
}
