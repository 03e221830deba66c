package app.apm.request;

import com.galravex.apm.bean.StsToken;
import com.urlhttp.json.TypeRef;

/**
 * Names StsToken for JsonConverter.
 */
public class StsTokenTypeRef extends TypeRef<StsToken> {
}
